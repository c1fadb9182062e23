/*
 * Declares an empty abstract class; its body holds no members.
 */
package com.talbetra.remoteconnect;

public abstract class AbstractStubTwo {}
