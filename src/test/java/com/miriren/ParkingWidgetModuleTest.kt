/*
 * Checks, through the bridge that plays JavaScript, that ParkingWidgetModule's saveAuthData and
 * saveParkingSessions store what userManager then emits, and that each rejects input with a
 * missing field. Each test calls a method with a JSON argument list and blocks on the promise's
 * outcome string. It then reads the first value of a userManager flow under runBlocking and
 * compares it field by field.
 */
package com.miriren

import com.miriren.start.ReactBridge

import dagger.hilt.android.EntryPointAccessors

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import parking.di.ParkingEntryPoint

@RunWith(RobolectricTestRunner::class)
class ParkingWidgetModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bridge = ReactBridge(app)
    /**
     * Taken through the Hilt entry point of the same application that the bridge's modules are
     * built from.
     */
    private val userManager = EntryPointAccessors.fromApplication(app, ParkingEntryPoint::class.java).userManager

    /**
     * args holds the method's own arguments without the promise, which ReactBridge appends. The !!
     * holds because both methods take a Promise, and await blocks up to ten seconds for the
     * outcome.
     */
    private fun call(method: String, args: String) = bridge.call("ParkingWidgetModule", method, JSONArray(args))!!.await()

    @Test
    fun saveAuthDataStoresWhatTheWidgetReads() {
        // refresh_token null reaches the module as Kotlin null, and the next lines expect it
        // stored as an empty string.
        assertEquals("resolved true", call("saveAuthData", """[{"isAuthenticated": true, "access_token": "a1", "refresh_token": null}]"""))
        val auth = runBlocking { userManager.authState.first() }
        assertEquals(listOf(true, "a1", ""), listOf(auth.isAuthenticated, auth.accessToken, auth.refreshToken))

        // Without isAuthenticated the call must reject with SAVE_AUTH_DATA_ERROR. The outcome also
        // carries the message after the code, so only its start is compared.
        val rejected = call("saveAuthData", """[{"access_token": "a2"}]""")
        assertTrue(rejected, rejected.startsWith("rejected SAVE_AUTH_DATA_ERROR"))
    }

    @Test
    fun saveParkingSessionsStoresEachSessionOrNone() {
        val first = session(1, "A111AA77", "#2DE596")
        val second = session(2, "B222BB77", "#7D3EE4")
        // The outer array is the argument list and the inner one is the single ReadableArray
        // argument.
        assertEquals("resolved true", call("saveParkingSessions", "[[$first, $second]]"))
        val stored = runBlocking { userManager.sessions.first() }
        assertEquals(listOf(1, 2), stored.map { it.id })
        with(stored[1]) {
            // The bridge hands every number over as a Double. These match only if the module turns
            // start and end into Long and parkingId into Int.
            assertEquals(listOf<Any?>(1700000000000, 1900000000000, "4001", "B222BB77", "ru", 12), listOf(start, end, zoneNumber, vrp, vrpFormat, parkingId))
            assertEquals(listOf<Any?>(2, "Car 2", "B222BB77", "#7D3EE4", 5), listOf(vehicle.id, vehicle.label, vehicle.vrp, vehicle.color, vehicle.userId))
        }

        val noVehicle = """{"id": 3, "start": 1, "end": 2, "vrp": "C333CC77"}"""
        val rejected = call("saveParkingSessions", "[[$first, $noVehicle]]")
        assertTrue(rejected, rejected.startsWith("rejected SAVE_PARKING_SESSIONS_ERROR"))
        // The rejected list, whose first session is valid, must leave the earlier two sessions
        // stored unchanged.
        assertEquals(stored, runBlocking { userManager.sessions.first() })
    }

    /**
     * The vehicle id is the session id, and userId is always 5.
     */
    private fun session(id: Int, vrp: String, color: String) =
        """{"id": $id, "start": 1700000000000, "end": 1900000000000, "zoneNumber": "4001", "vrp": "$vrp",
            "vrpFormat": "ru", "parkingId": 12,
            "vehicle": {"id": $id, "label": "Car $id", "vrp": "$vrp", "color": "$color", "userId": 5}}"""
}
