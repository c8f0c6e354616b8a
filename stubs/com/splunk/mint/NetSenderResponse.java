// Stand-in for the Mint crash reporter (com.splunk.mint), which no registry serves.
package com.splunk.mint;

/**
 * Outcome of sending reports; this stand-in sends nothing, so none is ever made.
 */
public class NetSenderResponse {
}
