/*
 * Declares an abstract class with no members for subclasses to inherit.
 */
package com.talbetra.remoteconnect;

public abstract class RecordingBase {
}
