/*
 * Checks under Robolectric that the manifest's application class is MainApplication. It also
 * checks that its React packages give exactly the two widget bridge modules, matched by name, and
 * that its React host wraps the same native host that the application exposes.
 */
package com.miriren

import com.facebook.react.ReactApplication
import com.miriren.start.ReactBridge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun manifestCreatesMainApplicationWhosePackagesGiveBothBridgeModules() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(MainApplication::class.java, app.javaClass)
        assertEquals(
            setOf("ParkingWidgetModule", "ParkingCurrentSessionsWidgetBridgeModule"),
            ReactBridge(app).modules.keys,
        )
        val host = (app as ReactApplication).reactHost as com.facebook.react.defaults.DefaultReactHost.Host
        assertSame(app.reactNativeHost, host.reactNativeHost)
    }
}
