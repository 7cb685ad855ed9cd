/*
 * Runs the app rather than asserting anything. It boots the app under Robolectric and places both
 * widgets. It then replays each bridge call from a JSON file, updates the widgets and prints what
 * each shows. Each entry needs module and method strings and may have an args array. A call that
 * takes a promise prints its settled outcome, and any other prints called.
 */
package com.miriren.start

import android.app.Application

import java.io.File

import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app in its host here, Robolectric, as a phone would, and plays the JavaScript calls
 * of the JSON file named by -Dcalls=FILE (see README.md). Run with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun play() {
        val app: Application = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        val home = HomeScreen(app)
        val bridge = ReactBridge(app)
        // Without -Dcalls the file is example-calls.json, resolved against the working directory.
        val calls = JSONArray(File(System.getProperty("calls", "example-calls.json")).readText())
        for (i in 0 until calls.length()) {
            val call = calls.getJSONObject(i)
            val module = call.getString("module")
            val method = call.getString("method")
            val promise = bridge.call(module, method, call.optJSONArray("args") ?: JSONArray())
            println("$module.$method: ${promise?.await() ?: "called"}")
        }
        // The widgets are updated only after every call has run, then given one second of looper
        // time.
        home.update()
        home.idle(java.time.Duration.ofSeconds(1))
        println("ParkingCurrentSessionsWidget shows: ${home.shows(home.sessionsWidget)}")
        println("ParkingWidget shows: ${home.shows(home.parkingWidget)}")
    }
}
