/*
 * Intent extras are stored and read under the name of a SerializableKey constant, so intentFor and
 * both getters agree on each key string.
 */
package com.norrario.drewandcole.extensions

import android.content.Context
import android.content.Intent
import com.norrario.drewandcole.enums.SerializableKey
import java.io.Serializable
import org.jetbrains.anko.internals.AnkoInternals

fun <T : Serializable?> Intent.getSerializable(key: SerializableKey): T {
    return this.getSerializableExtra(key.name) as T
}

/**
 * An absent extra reads as 0.
 */
fun Intent.getInt(key: SerializableKey) = this.getIntExtra(key.name, 0)

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<SerializableKey, Any>): Intent
        = AnkoInternals.createIntent(this, T::class.java, params.map { p -> Pair(p.first.name, p.second) }
        .toTypedArray())
