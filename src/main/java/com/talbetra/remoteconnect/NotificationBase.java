/*
 * Declares an empty abstract class; subclasses inherit nothing beyond Object.
 */
package com.talbetra.remoteconnect;

public abstract class NotificationBase {
}
