/*
 * Declares a memberless abstract class that adds nothing to its subclasses.
 */
package com.talbetra.remoteconnect;

public abstract class SurfaceBase {
}
