/*
 * Exercises the parking widget end to end: it saves auth data and sessions through
 * ParkingWidgetModule as the app's JavaScript would, then waits for the placed widget to show the
 * expected text. Sessions that have already ended are left out. One live session shows its
 * vehicle, end time and actions, and three sessions are paged two at a time. After the first
 * update() the widget redraws from the saves alone.
 */
package parking.widget

import com.miriren.MainActivity
import com.miriren.start.HomeScreen
import com.miriren.start.ReactBridge

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ParkingWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val home = HomeScreen(app)
    private val bridge = ReactBridge(app)
    /**
     * An end one hour past the wall clock, so these sessions stay live for the whole test.
     */
    private val live = System.currentTimeMillis() + 3_600_000

    /**
     * Both save methods must resolve with true, or the test fails here.
     */
    private fun save(method: String, args: String) =
        assertEquals("resolved true", bridge.call("ParkingWidgetModule", method, JSONArray(args))!!.await())

    private fun authorize(authorized: Boolean) =
        save("saveAuthData", """[{"isAuthenticated": $authorized, "access_token": "a", "refresh_token": "r"}]""")

    /**
     * Each session's id is its index and its vrp is P plus that index, so ends (a, b) give P0 and
     * P1. All share vehicle 1 and the orange colour.
     */
    private fun sessions(vararg ends: Long) = save("saveParkingSessions", "[[" + ends.withIndex().joinToString {
        """{"id": ${it.index}, "start": 0, "end": ${it.value}, "vrp": "P${it.index}",
            "vehicle": {"id": 1, "vrp": "P${it.index}", "color": "#FF9432"}}"""
    } + "]]")

    /**
     * waitFor returns what is shown even if the text never appears, so each caller checks
     * membership again and prints the list on failure.
     */
    private fun shows(text: String) = home.waitFor(home.parkingWidget, text)

    @Test
    fun receiverShowsAuthStateAndLiveSessions() {
        authorize(false)
        home.update()
        val unauthorized = shows("Авторизоваться")
        assertTrue(unauthorized.toString(), "Авторизоваться" in unauthorized)

        authorize(true)
        // An end one millisecond in the past counts as ended, so the widget shows its no-parking
        // view.
        sessions(System.currentTimeMillis() - 1)
        val none = shows("Найти парковку")
        assertTrue(none.toString(), "Найти парковку" in none)
        home.tap(home.parkingWidget, "Найти парковку")
        home.idle(java.time.Duration.ofSeconds(1))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)

        sessions(live)
        val one = shows("P0")
        assertTrue(one.toString(), one.containsAll(listOf("image vehicle_orange", "P0", "До ${formatDateTime(live)}", "Завершить", "Продлить")))
    }

    @Test
    fun twoOrMoreSessionsShowInPagesOfTwo() {
        authorize(true)
        sessions(live, live, live)
        home.update()
        val first = shows("P1")
        // With three sessions the first page holds P0 and P1 plus the chevron, and P2 is held
        // back.
        assertTrue(first.toString(), first.containsAll(listOf("P0", "P1", "image chevron_right")) && "P2" !in first)
        // Next is matched by content description and climbs to its clickable ancestor.
        home.tap(home.parkingWidget, "Next")
        val second = shows("P2")
        assertTrue(second.toString(), "P2" in second && "P0" !in second)
        sessions(live, live)
        val fewer = shows("P1")
        // After dropping to two sessions while the second page is open, the widget must show P0
        // and P1 again.
        assertTrue(fewer.toString(), fewer.containsAll(listOf("P0", "P1")))
    }
}
