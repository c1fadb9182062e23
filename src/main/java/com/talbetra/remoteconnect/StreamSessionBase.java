/*
 * Provides an empty abstract type that cannot be instantiated directly.
 */
package com.talbetra.remoteconnect;

public abstract class StreamSessionBase {
}
