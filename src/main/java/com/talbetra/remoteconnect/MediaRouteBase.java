/*
 * Defines an abstract class with no members, which cannot be instantiated directly.
 */
package com.talbetra.remoteconnect;

public abstract class MediaRouteBase {
}
