// Stand-in for the Mint crash reporter (com.splunk.mint), which no registry serves.
package com.splunk.mint;

/**
 * Hears about the reporter's sends and saves, and about a crash just before the process dies.
 */
public interface MintCallback {
    void netSenderResponse(NetSenderResponse netSenderResponse);

    void dataSaverResponse(DataSaverResponse dataSaverResponse);

    void lastBreath(Exception exception);
}
