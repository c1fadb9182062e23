/*
 * Declares an empty abstract type that cannot itself be instantiated.
 */
package com.talbetra.remoteconnect;

public abstract class CameraBase {
}
