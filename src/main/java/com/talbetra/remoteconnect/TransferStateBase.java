/*
 * Declares an empty abstract class; instances exist only through subclasses.
 */
package com.talbetra.remoteconnect;

public abstract class TransferStateBase {
}
