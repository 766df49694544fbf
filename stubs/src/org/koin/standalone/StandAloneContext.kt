// Stand-in for Koin 1.x's StandAloneContext (only Koin 2+ is served, without this API): holds
// the started graph; each single is created once, when first requested. A later startKoin
// replaces the earlier graph.
package org.koin.standalone

import org.koin.dsl.module.Module

object StandAloneContext {
    private var definitions = HashMap<Class<*>, () -> Any>()
    private val instances = HashMap<Class<*>, Any>()

    @Synchronized
    fun startKoin(list: List<Module>) {
        definitions = HashMap()
        instances.clear()
        list.forEach { definitions.putAll(it().definitions) }
    }

    @Synchronized
    fun <T : Any> get(clazz: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return instances.getOrPut(clazz) {
            val definition = definitions[clazz] ?: error("No definition found for ${clazz.name}")
            definition()
        } as T
    }
}
