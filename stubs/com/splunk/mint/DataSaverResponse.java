// Stand-in for the Mint crash reporter (com.splunk.mint), which no registry serves.
package com.splunk.mint;

/**
 * Outcome of saving reports; this stand-in saves nothing, so none is ever made.
 */
public class DataSaverResponse {
}
