/*
 * Declares a memberless abstract class, so only subclasses can be instantiated.
 */
package com.talbetra.remoteconnect;

public abstract class CaptureConfigBase {
}
