// Stand-in for the Reservoir cache library (not served by any registry): a small disk cache
// in the app's cache directory. Objects are stored as Gson JSON, one file per key; the async
// calls work on a background thread and report on the main thread.
package com.anupcowkur.reservoir

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.Executors

interface ReservoirPutCallback {
    fun onSuccess()
    fun onFailure(e: Exception)
}

interface ReservoirGetCallback<T> {
    fun onSuccess(myObject: T)
    fun onFailure(e: Exception)
}

object Reservoir {
    private lateinit var dir: File
    private lateinit var gson: Gson
    private var maxSize = 0L
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun init(context: Context, size: Long, gson: Gson) {
        dir = File(context.cacheDir, "reservoir").apply { mkdirs() }
        this.gson = gson
        maxSize = size
    }

    private fun file(key: String): File {
        val digest = MessageDigest.getInstance("SHA-1").digest(key.toByteArray())
        return File(dir, digest.joinToString("") { "%02x".format(it) })
    }

    @Synchronized
    fun put(key: String, value: Any?) {
        val json = gson.toJson(value)
        if (json.length > maxSize) throw IOException("Object size exceeds cache size")
        // The oldest entries make room for the new one
        val used = dir.listFiles().orEmpty().sortedBy { it.lastModified() }.toMutableList()
        while (used.sumOf { it.length() } + json.length > maxSize) used.removeAt(0).delete()
        file(key).writeText(json)
    }

    @Synchronized
    fun <T> get(key: String, classOfT: Class<T>): T {
        val entry = file(key)
        if (!entry.exists()) throw NullPointerException("Key not found: $key")
        return gson.fromJson(entry.readText(), classOfT)
    }

    fun putAsync(key: String, value: Any?, callback: ReservoirPutCallback) {
        executor.execute {
            try {
                put(key, value)
                main.post { callback.onSuccess() }
            } catch (e: Exception) {
                main.post { callback.onFailure(e) }
            }
        }
    }

    fun <T> getAsync(key: String, classOfT: Class<T>, callback: ReservoirGetCallback<T>) {
        executor.execute {
            try {
                val value = get(key, classOfT)
                main.post { callback.onSuccess(value) }
            } catch (e: Exception) {
                main.post { callback.onFailure(e) }
            }
        }
    }
}
