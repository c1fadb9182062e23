/*
 * Declares an abstract class whose static initialize method has an empty body.
 */
package com.talbetra.remoteconnect;

public abstract class RemoteConnectInit {

    public static void initialize() {
    }
}
