package com.norrario.drewandcole

import android.os.Handler
import android.os.Looper
import backend.Backend
import com.github.kittinunf.fuel.core.FuelManager
import com.norrario.drewandcole.enums.TabBarItem
import org.greenrobot.eventbus.EventBus
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.util.concurrent.Executor

/**
 * Runs before each test's Application is created, as a new process would start: the stand-in
 * backend is reset and Fuel pointed at it, and the tab fragments that TabBarItem keeps for the
 * life of the process are made anew.
 */
class FreshProcess : TestEnvironmentLifecyclePlugin {
    private companion object {
        var process = Any()
    }

    override fun onSetupApplicationState() {
        Backend.redirectFuel()
        Backend.reset()
        // Answers to requests of an earlier test are dropped, as its process is gone
        val current = Any().also { process = it }
        FuelManager.instance.callbackExecutor = Executor { Handler(Looper.getMainLooper()).post { if (process === current) it.run() } }
        // A new process has a new EventBus, without the subscribers of an earlier one.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        val field = TabBarItem::class.java.getDeclaredField("fragment").apply { isAccessible = true }
        TabBarItem.values().forEach { field.set(it, it.fragment.javaClass.getDeclaredConstructor().newInstance()) }
    }
}
