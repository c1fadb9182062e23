/*
 * Stand-in for Expo modules core's ContextLostException (Expo's runtime needs React Native's,
 * which cannot run here): the app's context is gone.
 */
package exceptions

import expo.modules.kotlin.exception.CodedException

class ContextLostException : CodedException("ERR_CONTEXT_LOST", "The app context has been lost", null)
