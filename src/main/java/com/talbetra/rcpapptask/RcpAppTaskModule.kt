package com.talbetra.rcpapptask

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class RcpAppTaskModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("RcpAppTask")

        // Ramène l'app en arrière-plan QUEL QUE SOIT l'écran en cours.
        // moveTaskToBack n'efface pas les écrans de la pile JS :
        // l'état de navigation est conservé et l'app reprend au même écran
        // au prochain lancement.
        Function<Any>("moveTaskToBack") {
            // With no current activity, false goes back to JS instead of an error, so callers
            // always get a boolean.
            val activity = appContext.currentActivity ?: return@Function false
            // Passing true moves the task even from a non-root activity.
            return@Function activity.moveTaskToBack(true)
        }
    }
}
