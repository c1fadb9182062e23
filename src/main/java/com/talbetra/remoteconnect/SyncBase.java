/*
 * Defines an abstract class with no fields, constructors or methods declared.
 */
package com.talbetra.remoteconnect;

public abstract class SyncBase {
}
