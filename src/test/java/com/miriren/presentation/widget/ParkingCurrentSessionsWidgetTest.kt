/*
 * Drives ParkingCurrentSessionsWidget through its bridge module and reads what the placed widget
 * shows via HomeScreen. It covers the unauthorized and no-session texts, a session's vehicle
 * image, name, end time and countdown, and the ticker that clears the session once its end passes.
 * now is a fixed instant handed to the module as the current time, so the countdown text is exact.
 * Time then moves only as HomeScreen.idle steps the main looper.
 */
package com.miriren.presentation.widget

import android.view.View

import com.miriren.MainActivity
import com.miriren.R
import com.miriren.start.HomeScreen
import com.miriren.start.ReactBridge

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ParkingCurrentSessionsWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val home = HomeScreen(app)
    private val bridge = ReactBridge(app)
    /**
     * A fixed epoch millisecond value, not the wall clock.
     */
    private val now = 1893452400000

    /**
     * JSONArray wraps the vararg array, and ReactBridge turns each Number into a Double, so end
     * and now arrive as JavaScript numbers would. The returned promise, if any, is not awaited.
     */
    private fun call(method: String, vararg args: Any?) =
        bridge.call("ParkingCurrentSessionsWidgetBridgeModule", method, JSONArray(args))

    private fun shows() = home.shows(home.sessionsWidget).drop(1).dropLast(1) // less the header logo and the button

    @Test
    fun updateAuthStateShowsUnauthorizedOrNoSessionView() {
        call("updateAuthState", false)
        assertEquals(listOf("Вы не авторизованы"), shows())
        call("updateAuthState", true)
        assertEquals(listOf("Нет текущих парковок"), shows())
    }

    @Test
    fun updateSessionDataShowsTheSessionUntilItEnds() {
        call("updateAuthState", true)
        val end = now + 300_000
        // end is now plus 300000 ms, which is five minutes, so the countdown reads 05:00. Colour
        // #2DE596 is drawn as vehicle_green.
        call("updateSessionData", "Kia Rio", "#2DE596", end, now)
        // Built with the default locale and time zone, so it matches whatever the widget formats
        // on this host.
        val until = "До " + SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(Date(end))
        assertEquals(listOf("image vehicle_green", "Kia Rio", until, "05:00"), shows())
        call("updateSessionData", "Kia Rio", "#7D3EE4", end, now)
        assertEquals("image vehicle_purple", shows()[0])
        // With end equal to now no time is left, so the session is dropped.
        call("updateSessionData", "Kia Rio", "#7D3EE4", now, now)
        assertEquals(listOf("Нет текущих парковок"), shows())
    }

    @Test
    fun aRefreshReplacesTheRunningTicker() {
        call("updateAuthState", true)
        call("updateSessionData", "Kia Rio", "#FF9432", now + 3_000, now)
        call("updateAuthState", true)
        call("updateAuthState", true)
        home.idle(Duration.ofSeconds(2))
        // Two seconds in, before the 3-second end, the session still shows despite the two extra
        // refreshes.
        assertEquals("Kia Rio", shows()[1])
        call("updateAuthState", false)
        home.idle(Duration.ofSeconds(3))
        // By five seconds the session's end has passed, yet the view must still read unauthorized.
        // So no ticker left from the earlier refreshes redraws the no-session view over it.
        assertEquals(listOf("Вы не авторизованы"), shows())
    }

    @Test
    fun countdownTickerEndsTheSessionAndATapOpensTheApp() {
        call("updateAuthState", true)
        call("updateSessionData", "Kia Rio", "#FF9432", now + 3_000, now)
        assertEquals("Kia Rio", shows()[1])
        // Five seconds passes the 3-second end, so the ticker alone must switch to the no-session
        // view.
        home.idle(Duration.ofSeconds(5))
        assertEquals(listOf("Нет текущих парковок"), shows())

        home.view(home.sessionsWidget)!!.findViewById<View>(R.id.openAppRoot)!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
