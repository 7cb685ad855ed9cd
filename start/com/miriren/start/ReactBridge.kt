/*
 * Builds a ReactApplicationContext over the app and collects every native module from the app's
 * ReactNativeHost packages, keyed by getName(). It invokes a @ReactMethod by reflection, with JSON
 * arguments converted as the bridge would. When the method's last parameter is a Promise, a
 * Settlement is appended as the final argument and returned, and callers block on its await. The
 * application must implement ReactApplication, or the cast fails.
 */
package com.miriren.start

import android.app.Application

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

/**
 * Plays the JavaScript side, as React Native's bridge does: the native modules come from the
 * application's own ReactNativeHost packages, and a @ReactMethod is called by its module's
 * getName() with JSON arguments.
 */
class ReactBridge(application: Application) {
    private val context = ReactApplicationContext(application)

    /**
     * Modules are created once per ReactBridge. If two share a name, associateBy keeps the last.
     */
    val modules = (application as ReactApplication).reactNativeHost.getPackages()
        .flatMap { it.createNativeModules(context) }
        .associateBy { it.getName() }

    /** Returns the promise handed to the method, or null when it takes none. */
    fun call(module: String, method: String, args: JSONArray): Settlement? {
        // An unknown module name throws NoSuchElementException.
        val target = modules.getValue(module)
        // Only public methods, inherited ones included, are searched. single throws unless exactly
        // one annotated method has the name.
        val reactMethod = target.javaClass.methods
            .single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        val promise = if (reactMethod.parameterTypes.last() == Promise::class.java) Settlement() else null
        // The JSON arguments plus the promise must match the method's parameters in number and
        // type, or invoke throws. For example, ["x", 5] becomes "x", 5.0 and then the Settlement.
        val values = (0 until args.length()).map { toBridge(args.get(it)) } + listOfNotNull(promise)
        // Returns as soon as invoke does, while the method may settle the promise later on another
        // thread, hence the latch in Settlement.
        reactMethod.invoke(target, *values.toTypedArray())
        return promise
    }

    /** JSON as the bridge hands it over: objects and arrays as Readable ones, numbers as doubles. */
    private fun toBridge(value: Any?): Any? = when (value) {
        // A JSON null at any depth becomes Kotlin null, so ReadableMap.getString gives null for
        // it.
        JSONObject.NULL -> null
        is JSONObject -> ReadableMap(value.keys().asSequence().associateWith { toBridge(value.get(it)) })
        is JSONArray -> ReadableArray((0 until value.length()).map { toBridge(value.get(it)) })
        is Number -> value.toDouble()
        else -> value
    }
}

/** A Promise that records how it settled. */
class Settlement : Promise {
    /**
     * Count of one, opened by the first resolve or reject. A later one still overwrites outcome.
     */
    private val settled = CountDownLatch(1)

    /**
     * Written by whichever thread settles and read by the waiting test thread.
     */
    @Volatile
    var outcome = "pending"
        private set

    /**
     * For example, resolve(true) records resolved true.
     */
    override fun resolve(value: Any?) = settle("resolved $value")

    /**
     * The throwable is dropped, and a null message reads as null in the text.
     */
    override fun reject(code: String, message: String?, throwable: Throwable?) = settle("rejected $code: $message")

    private fun settle(text: String) {
        outcome = text
        settled.countDown()
    }

    fun await(): String {
        // The timeout result is ignored, so an unsettled promise returns pending after ten
        // seconds.
        settled.await(10, TimeUnit.SECONDS)
        return outcome
    }
}
