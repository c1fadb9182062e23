/*
 * Provides an abstract class with no fields or methods to inherit.
 */
package com.talbetra.remoteconnect;

public abstract class ConnectionBase {
}
