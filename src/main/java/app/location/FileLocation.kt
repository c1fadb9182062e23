/*
 * Represents a file location as either a filesystem path or nothing.
 */
package app.location

import expo.modules.filesystem.FileSystemPath

sealed class FileLocation {
    class PathLocation(val path: FileSystemPath) : FileLocation()
    object Empty : FileLocation()
}
