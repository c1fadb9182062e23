/*
 * Stand-in for Expo modules core's module definition DSL (Expo's runtime needs React Native's,
 * which cannot run here): Name, and Function / AsyncFunction with 0 to 3 typed arguments, each
 * run with the arguments the caller gives. Here an async function runs on the caller's thread.
 */
package expo.modules.kotlin.modules

typealias FunctionBody = (Array<out Any?>) -> Any?

class ModuleDefinitionData(val name: String, val functions: Map<String, FunctionBody>)

@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinitionBuilder {
    private var name: String? = null
    private val functions = LinkedHashMap<String, FunctionBody>()

    fun Name(name: String) {
        this.name = name
    }

    /** Without arguments; being not generic, it is the one a lambda without parameters picks. */
    @JvmName("FunctionWithoutArgs")
    fun Function(name: String, body: () -> Any?) {
        functions[name] = { body() }
    }

    /** Without arguments, for a call that names the result type, as Function<Any>("name") { }. */
    fun <R> Function(name: String, body: () -> R) {
        functions[name] = { body() }
    }

    fun <P0, R> Function(name: String, body: (P0) -> R) {
        functions[name] = { args -> body(args[0] as P0) }
    }

    fun <P0, P1, R> Function(name: String, body: (P0, P1) -> R) {
        functions[name] = { args -> body(args[0] as P0, args[1] as P1) }
    }

    fun <P0, P1, P2, R> Function(name: String, body: (P0, P1, P2) -> R) {
        functions[name] = { args -> body(args[0] as P0, args[1] as P1, args[2] as P2) }
    }

    fun AsyncFunction(name: String, body: () -> Any?) = Function(name, body)

    fun <P0, R> AsyncFunction(name: String, body: (P0) -> R) = Function(name, body)

    fun <P0, P1, R> AsyncFunction(name: String, body: (P0, P1) -> R) = Function(name, body)

    fun <P0, P1, P2, R> AsyncFunction(name: String, body: (P0, P1, P2) -> R) = Function(name, body)

    fun build() = ModuleDefinitionData(requireNotNull(name) { "Module without Name" }, functions)
}

@Suppress("FunctionName")
fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()
