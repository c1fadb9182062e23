/*
 * Declares an abstract class without fields or methods, never directly instantiable.
 */
package com.talbetra.remoteconnect;

public abstract class PlaybackBase {
}
