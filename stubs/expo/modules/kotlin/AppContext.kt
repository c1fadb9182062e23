/*
 * Stand-in for Expo modules core's AppContext (Expo's runtime needs React Native's, which cannot
 * run here): the React context, the current activity, and the Expo modules registered in
 * expo-module.config.json, whose functions the host calls by name as JS does.
 */
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import org.json.JSONObject
import java.lang.ref.WeakReference

class AppContext(reactContext: ReactApplicationContext?) {
    private val reactContextHolder = WeakReference(reactContext)

    val reactContext: Context?
        get() = reactContextHolder.get()

    val currentActivity: Activity?
        get() = reactContextHolder.get()?.currentActivity

    /** The resumed activity, else the React context; null once the context is lost. */
    val currentContext: Context?
        get() = currentActivity ?: reactContext

    /** Each module of expo-module.config.json, created once and keyed by its definition's name. */
    val registry: Map<String, ModuleDefinitionData> by lazy {
        val config = AppContext::class.java.classLoader!!.getResourceAsStream("expo-module.config.json")
            .use { JSONObject(it.reader().readText()) }
        val classNames = config.getJSONObject("android").getJSONArray("modules")
        (0 until classNames.length()).associate { index ->
            val module = Class.forName(classNames.getString(index))
                .getDeclaredConstructor().newInstance() as Module
            module.appContext = this
            val definition = module.definition()
            definition.name to definition
        }
    }

    fun callFunction(moduleName: String, functionName: String, vararg args: Any?): Any? {
        val function = registry[moduleName]?.functions?.get(functionName)
            ?: throw IllegalArgumentException("No function $moduleName.$functionName")
        return function(args)
    }
}
