/*
 * Stand-in for Expo modules core's Module (Expo's runtime needs React Native's, which cannot run
 * here): a module describes itself with definition() and reaches the app through appContext.
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
    lateinit var appContext: AppContext
        internal set

    abstract fun definition(): ModuleDefinitionData
}
