// Stand-in for Koin 1.x's Android inject (only Koin 2+ is served, without this API).
package org.koin.android.ext.android

import android.content.ComponentCallbacks
import org.koin.standalone.StandAloneContext

inline fun <reified T : Any> ComponentCallbacks.inject(): Lazy<T> = lazy { StandAloneContext.get(T::class.java) }
