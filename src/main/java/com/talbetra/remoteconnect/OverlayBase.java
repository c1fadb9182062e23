/*
 * Provides a memberless abstract class that cannot be constructed on its own.
 */
package com.talbetra.remoteconnect;

public abstract class OverlayBase {
}
