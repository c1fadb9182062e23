/*
 * Defines an empty abstract class; only concrete subclasses can be created.
 */
package com.talbetra.remoteconnect;

public abstract class ProjectionBase { }
