/*
 * Stand-in for Expo modules core's CodedException (Expo's runtime needs React Native's, which
 * cannot run here): an error with a code JS can match on.
 */
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String?, cause: Throwable?) :
    Exception(message, cause)
