package com.miriren.presentation.widget

import res.Colors
import res.Ids
import res.Layout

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

        private fun formatTime (time: Long): String =
            SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(Date(time))

        /**
         * Null or unknown colors fall back to red, and both grey shades share one resource.
         */
        private fun colorToResource(color: String?): Int {
            when (color) {
                "#FF9432" -> return Colors.orange
                "#2DE596" -> return Colors.green
                "#7D3EE4" -> return Colors.purple
                "#A0A1B0" -> return Colors.gray
                "#3D3F52" -> return Colors.gray
                "#FB314D" -> return Colors.red
                else -> return Colors.red
            }
        }

        fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
        ) {
            val widgetView = RemoteViews(
                context.packageName,
                Layout.currentSessionsWidget,
            )

            val sharedPreferences = context.getSharedPreferences("ParkingWidgetPrefs", Context.MODE_PRIVATE)

            val vehicleName = sharedPreferences.getString("vehicleName", null)
            val endTime = sharedPreferences.getLong("endTimeInMillis", 0L)
            val isAuthorized = sharedPreferences.getBoolean("isAuthorized", false)
            val vehicleColor = sharedPreferences.getString("vehicleColor", null)
            // Request code 0 and FLAG_UPDATE_CURRENT give every widget instance the same
            // PendingIntent. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and
            // later.
            val widgetIntent: PendingIntent = Intent(
                context,
                MainActivity::class.java,
            ).apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
                // CLEAR_TOP with SINGLE_TOP brings a running MainActivity to the front instead of
                // stacking a new copy.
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
            // All four containers get the same intent, so a tap anywhere on them opens the app.
            widgetView.setOnClickPendingIntent(Ids.openAppRoot, widgetIntent)
            widgetView.setOnClickPendingIntent(Ids.openAppContainer, widgetIntent)
            widgetView.setOnClickPendingIntent(Ids.openAppHeader, widgetIntent)
            widgetView.setOnClickPendingIntent(Ids.openAppButton, widgetIntent)

            tickers.remove(appWidgetId)?.let { it.handler.removeCallbacks(it) }
            if (isAuthorized) {
                widgetView.setViewVisibility(Ids.unauthorizedView, View.GONE)

                // A missing name or a non-positive end time means there is no active session, so
                // the no-session view shows.
                if (vehicleName.isNullOrEmpty() || endTime <= 0L) {
                    widgetView.setViewVisibility(Ids.sessionView, View.GONE)
                    widgetView.setViewVisibility(Ids.noSessionView, View.VISIBLE)
                } else {
                    widgetView.setViewVisibility(Ids.sessionView, View.VISIBLE)
                    widgetView.setViewVisibility(Ids.noSessionView, View.GONE)
                    widgetView.setTextViewText(Ids.vehicleNameText, vehicleName)
                    widgetView.setTextViewText(Ids.endTimeText, "До " + formatTime(endTime))

                    val colorResId = colorToResource(vehicleColor)
                    widgetView.setImageViewResource(Ids.vehicleColorImage, colorResId)

                    // The stored clock is advanced by CountdownTicker. System time is used only
                    // when nothing is stored yet.
                    val currentTime = sharedPreferences.getLong("currentTimeInMillis", System.currentTimeMillis())
                    Log.d("Widget", currentTime.toString())
                    if (endTime > currentTime) {
                        val diffInMillis = endTime - currentTime
                        // The chronometer counts down toward base on the elapsedRealtime clock.
                        // With 300000 ms left, base is now plus 300000, so it shows 05:00 and
                        // decreases.
                        val base = SystemClock.elapsedRealtime() + diffInMillis

                        widgetView.setChronometer(Ids.countdownChronometer,base,null,true)
                        widgetView.setViewVisibility(Ids.countdownChronometer, View.VISIBLE)

                        val handler = Handler()
                        val updateTask = CountdownTicker(context, endTime, widgetView, appWidgetManager, appWidgetId, handler)
                        tickers[appWidgetId] = updateTask
                        handler.postDelayed(updateTask, 1000L)
                    } else {
                        widgetView.setTextViewText(Ids.countdownChronometer, "Expired")
                        widgetView.setViewVisibility(Ids.sessionView, View.GONE)
                        widgetView.setViewVisibility(Ids.countdownChronometer, View.GONE)
                        widgetView.setViewVisibility(Ids.noSessionView, View.VISIBLE)
                    }
                }
            } else {
                widgetView.setViewVisibility(Ids.unauthorizedView, View.VISIBLE)
                widgetView.setViewVisibility(Ids.noSessionView, View.GONE)
                widgetView.setViewVisibility(Ids.sessionView, View.GONE)
            }

            // None of the view changes above reach the home screen until this call pushes them.
            appWidgetManager.updateAppWidget(appWidgetId, widgetView)
        }

        /**
         * Re-reads the stored clock about once a second until it reaches endTime, then pushes the
         * expired state.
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
                val endTime = this.endTime

                // Once the stored clock reaches endTime, the session view is swapped for the
                // no-session view and no further tick is posted.
                if (currentTime >= endTime) {
                    remoteViews.setViewVisibility(Ids.sessionView, View.GONE)
                    remoteViews.setViewVisibility(Ids.countdownChronometer, View.GONE)
                    remoteViews.setViewVisibility(Ids.noSessionView, View.VISIBLE)
                    remoteViews.setTextViewText(Ids.countdownChronometer, "Expired")
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
                    return
                }

                // Advance the stored clock by one tick and schedule the next one
                val newTime = currentTime + 1000L
                val editor = sharedPreferences.edit()
                editor.putLong("currentTimeInMillis", newTime)
                editor.apply()

                // Reschedules itself, so ticking continues only while currentTime is below
                // endTime.
                handler.postDelayed(this, 1000L)
            }
        }
    }
}
