/*
 * Declares a final class with no members; its private constructor prevents any instance from being
 * created.
 */
package com.talbetra.rcpfileio;

public final class FileIoResources {
    private FileIoResources() {}
}
