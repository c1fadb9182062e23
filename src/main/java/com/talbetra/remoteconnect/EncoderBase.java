/*
 * Declares an empty abstract class that subclasses extend without gaining members.
 */
package com.talbetra.remoteconnect;

public abstract class EncoderBase {
}
