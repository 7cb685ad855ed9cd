/*
 * Draws an app widget from values kept in the "ParkingWidgetPrefs" shared preferences. onUpdate
 * passes each widget id to updateWidget, which picks one of three states: unauthorized, no
 * session, or active session. It then builds RemoteViews and pushes them to the host. For an
 * active session it starts a chronometer and posts a CountdownTicker, which advances the stored
 * "currentTimeInMillis" every second until it reaches the end time. The tickers map keeps at most
 * one ticker per widget id.
 */
package com.miriren.presentation.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.miriren.MainActivity
import com.miriren.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class ParkingCurrentSessionsWidget : AppWidgetProvider() {

    private val handler = Handler()

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            ParkingWidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    companion object ParkingWidgetUpdater {
        /** The one running ticker of each widget, cancelled whenever that widget is drawn again. */
        private val tickers = ConcurrentHashMap<Int, CountdownTicker>()

        /**
         * Formats epoch milliseconds with a two-digit year and a 24-hour clock in the device's
         * default locale, building a new formatter on every call.
         */
        private fun formatTime (time: Long): String =
            SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(Date(time))

        /**
         * Matches the stored string exactly and case-sensitively. A null or unlisted value falls
         * back to the red drawable, and two different strings share the gray one.
         */
        private fun colorToResource(color: String?): Int {
            when (color) {
                "#FF9432" -> return R.drawable.vehicle_orange
                "#2DE596" -> return R.drawable.vehicle_green
                "#7D3EE4" -> return R.drawable.vehicle_purple
                "#A0A1B0" -> return R.drawable.vehicle_gray
                "#3D3F52" -> return R.drawable.vehicle_gray
                "#FB314D" -> return R.drawable.vehicle_red
                else -> return R.drawable.vehicle_red
            }
        }

        /**
         * Rebuilds the whole layout for one widget from the current preferences and replaces what
         * the host showed before. It can run again at any time because it first cancels that
         * widget's earlier ticker.
         */
        fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
        ) {
            val widgetView = RemoteViews(
                context.packageName,
                R.layout.current_sessions_widget,
            )

            val sharedPreferences = context.getSharedPreferences("ParkingWidgetPrefs", Context.MODE_PRIVATE)

            val vehicleName = sharedPreferences.getString("vehicleName", null)
            val endTime = sharedPreferences.getLong("endTimeInMillis", 0L)
            val isAuthorized = sharedPreferences.getBoolean("isAuthorized", false)
            val vehicleColor = sharedPreferences.getString("vehicleColor", null)
            // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one PendingIntent
            // that brings the launcher activity forward. FLAG_IMMUTABLE stops extras being filled
            // in when it is sent.
            val widgetIntent: PendingIntent = Intent(
                context,
                MainActivity::class.java,
            ).apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }.let { launchIntent ->
                PendingIntent.getActivity(
                    context,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_IMMUTABLE or
                            PendingIntent.FLAG_UPDATE_CURRENT,
                )
            }
            widgetView.setOnClickPendingIntent(R.id.openAppRoot, widgetIntent)
            widgetView.setOnClickPendingIntent(R.id.openAppContainer, widgetIntent)
            widgetView.setOnClickPendingIntent(R.id.openAppHeader, widgetIntent)
            widgetView.setOnClickPendingIntent(R.id.openAppButton, widgetIntent)

            // Cancels the pending post of the last ticker for this id before the new state is
            // chosen. Without this, two tickers would each add a second per second to the stored
            // clock.
            tickers.remove(appWidgetId)?.let { it.handler.removeCallbacks(it) }
            if (isAuthorized) {
                widgetView.setViewVisibility(R.id.unauthorizedView, View.GONE)

                // An authorized user with no vehicle name, or with a non-positive end time (the
                // default when the key is missing), sees the no-session view.
                if (vehicleName.isNullOrEmpty() || endTime <= 0L) {
                    widgetView.setViewVisibility(R.id.sessionView, View.GONE)
                    widgetView.setViewVisibility(R.id.noSessionView, View.VISIBLE)
                } else {
                    widgetView.setViewVisibility(R.id.sessionView, View.VISIBLE)
                    widgetView.setViewVisibility(R.id.noSessionView, View.GONE)
                    widgetView.setTextViewText(R.id.vehicleNameText, vehicleName)
                    widgetView.setTextViewText(R.id.endTimeText, "До " + formatTime(endTime))

                    val colorResId = colorToResource(vehicleColor)
                    widgetView.setImageViewResource(R.id.vehicleColorImage, colorResId)

                    // The stored clock takes priority over the device clock.
                    // System.currentTimeMillis() is used only when the key has never been written.
                    val currentTime = sharedPreferences.getLong("currentTimeInMillis", System.currentTimeMillis())
                    Log.d("Widget", currentTime.toString())
                    if (endTime > currentTime) {
                        val diffInMillis = endTime - currentTime
                        // Moves the remaining time onto the chronometer's elapsed-realtime
                        // timebase. With 90,000 ms left and elapsedRealtime at 5,000,000, base
                        // becomes 5,090,000, the moment the session ends.
                        val base = SystemClock.elapsedRealtime() + diffInMillis

                        widgetView.setChronometer(R.id.countdownChronometer,base,null,true)
                        widgetView.setViewVisibility(R.id.countdownChronometer, View.VISIBLE)

                        val handler = Handler()
                        // The ticker keeps this same RemoteViews object, so its expiry update
                        // re-sends the session text and image along with the visibility changes.
                        val updateTask = CountdownTicker(context, endTime, widgetView, appWidgetManager, appWidgetId, handler)
                        tickers[appWidgetId] = updateTask
                        handler.postDelayed(updateTask, 1000L)
                    } else {
                        widgetView.setTextViewText(R.id.countdownChronometer, "Expired")
                        widgetView.setViewVisibility(R.id.sessionView, View.GONE)
                        widgetView.setViewVisibility(R.id.countdownChronometer, View.GONE)
                        widgetView.setViewVisibility(R.id.noSessionView, View.VISIBLE)
                    }
                }
            } else {
                widgetView.setViewVisibility(R.id.unauthorizedView, View.VISIBLE)
                widgetView.setViewVisibility(R.id.noSessionView, View.GONE)
                widgetView.setViewVisibility(R.id.sessionView, View.GONE)
            }

            appWidgetManager.updateAppWidget(appWidgetId, widgetView)
        }

        /**
         * A Runnable that advances the stored clock once per second. When the clock reaches
         * endTime, it redraws the widget as having no session and stops reposting itself.
         */
        class CountdownTicker(
            private val context: Context,
            private val endTime: Long,
            private val remoteViews: RemoteViews,
            private val appWidgetManager: AppWidgetManager,
            private val appWidgetId: Int,
            val handler: Handler
        ) : Runnable {

            override fun run() {
                val sharedPreferences = context.getSharedPreferences("ParkingWidgetPrefs", Context.MODE_PRIVATE)

                val currentTime = sharedPreferences.getLong("currentTimeInMillis", System.currentTimeMillis())

                // With 11,000 stored and endTime 12,500, this run writes 12,000 and the next
                // writes 13,000. The run after that sees 13,000 ≥ 12,500 and expires.
                if (currentTime >= endTime) {
                    remoteViews.setViewVisibility(R.id.sessionView, View.GONE)
                    remoteViews.setViewVisibility(R.id.countdownChronometer, View.GONE)
                    remoteViews.setViewVisibility(R.id.noSessionView, View.VISIBLE)
                    remoteViews.setTextViewText(R.id.countdownChronometer, "Expired")
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
                    return
                }

                // Advance the stored clock by one tick and schedule the next one
                val newTime = currentTime + 1000L
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so the next run and the next updateWidget see the new value.
                val editor = sharedPreferences.edit()
                editor.putLong("currentTimeInMillis", newTime)
                editor.apply()

                handler.postDelayed(this, 1000L)
            }
        }
    }
}
