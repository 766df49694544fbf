// Stand-in for Koin 1.x's module DSL (only Koin 2+ is served, without this API): a module is
// a set of single definitions keyed by their class, resolved by type with get().
package org.koin.dsl.module

import org.koin.standalone.StandAloneContext

typealias Module = () -> ModuleDefinition

class ModuleDefinition {
    val definitions = HashMap<Class<*>, () -> Any>()

    inline fun <reified T : Any> single(noinline definition: () -> T) {
        definitions[T::class.java] = definition
    }

    inline fun <reified T : Any> get(): T = StandAloneContext.get(T::class.java)
}

fun module(body: ModuleDefinition.() -> Unit): Module = { ModuleDefinition().apply(body) }
