// Stand-in for the TSM SDK's ITransApduInterface: the app's channel to the SE (no registry serves it).
package com.laser.tsm.sdk.tsm;

public interface ITransApduInterface {

    /**
     * Sends one command APDU to the SE and returns its reply (data + status word).
     */
    byte[] transiveAPDU(byte[] apdu);

    void closeSEChannel();
}
