/*
 * Stand-in for expo-file-system's FileSystemPath (Expo's runtime needs React Native's, which cannot
 * run here): a path that FileLocation wraps; nothing reads its members here.
 */
package expo.modules.filesystem

open class FileSystemPath
