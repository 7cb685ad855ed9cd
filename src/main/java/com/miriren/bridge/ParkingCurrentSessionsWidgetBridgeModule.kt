/*
 * Exposed to JavaScript as "ParkingCurrentSessionsWidgetBridgeModule", it stores widget state in
 * the private "ParkingWidgetPrefs" preferences and then redraws the widget. Each method writes its
 * values first and then calls updateWidget. updateWidget asks ParkingCurrentSessionsWidget to
 * refresh every placed instance, so the preferences act as the hand-off between JavaScript and the
 * widget.
 */
package com.miriren.bridge

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.miriren.presentation.widget.ParkingCurrentSessionsWidget

class ParkingCurrentSessionsWidgetBridgeModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "ParkingCurrentSessionsWidgetBridgeModule"
    }

    @ReactMethod
    fun updateAuthState(isAuthorized: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // redraw that follows in this process already sees the new flag.
        val sharedPreferences = reactApplicationContext.getSharedPreferences("ParkingWidgetPrefs", Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean("isAuthorized", isAuthorized).apply()
        updateWidget(reactApplicationContext)
    }

    @ReactMethod
    fun updateSessionData(vehicleName: String?, vehicleColor: String?, endTime: Double?, currentTime: Double?) {
        val sharedPreferences = reactApplicationContext.getSharedPreferences("ParkingWidgetPrefs", Context.MODE_PRIVATE)
        // JavaScript numbers arrive as Double and toLong drops any fraction, so 1500.9 becomes
        // 1500. A null endTime is stored as 0, and a null currentTime falls back to the device
        // clock.
        val endTimeInMillis = endTime?.toLong() ?: 0
        val currentTimeInMillis = currentTime?.toLong() ?: System.currentTimeMillis()

        // A null vehicleName or vehicleColor passed to putString removes that key rather than
        // storing a value.
        sharedPreferences.edit()
            .putString("vehicleName", vehicleName)
            .putString("vehicleColor", vehicleColor)
            .putLong("endTimeInMillis", endTimeInMillis)
            .putLong("currentTimeInMillis", currentTimeInMillis)
            .apply()

        updateWidget(reactApplicationContext)
    }

    private fun updateWidget(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // If no widget of this class is placed, ids is empty and nothing is redrawn.
        val ids = appWidgetManager.getAppWidgetIds(
            ComponentName(context, ParkingCurrentSessionsWidget::class.java)
        )
        ids.forEach { ParkingCurrentSessionsWidget.updateWidget(context, appWidgetManager, it) }
    }
}
