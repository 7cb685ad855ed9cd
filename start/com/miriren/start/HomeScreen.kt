/*
 * Plays the launcher under Robolectric. Each instance binds one ParkingCurrentSessionsWidget
 * through the shadow AppWidgetManager and one ParkingWidgetReceiver widget under a fresh id. Tests
 * then drive both through update, idle and tap, and read them with shows and waitFor. WorkManager
 * is installed in the init block before either widget is bound. All reads go through view(), the
 * shadow's current view for an id. shows() flattens that view to visible texts and image resource
 * names, and update and waitFor poll it in 100 ms looper steps.
 */
package com.miriren.start

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor

import com.miriren.R
import com.miriren.presentation.widget.ParkingCurrentSessionsWidget

import java.time.Duration

import org.robolectric.Shadows.shadowOf

import parking.widget.ParkingWidgetReceiver

/**
 * The launcher's side, under Robolectric: places both widgets, updates them as the system does,
 * and tells what each shows.
 */
class HomeScreen(private val app: Application) {
    private val manager: AppWidgetManager = AppWidgetManager.getInstance(app)
    private val shadow = shadowOf(manager)

    /**
     * Given by the shadow's createWidget, which builds the view from
     * R.layout.current_sessions_widget.
     */
    val sessionsWidget: Int
    // A new id each time: Glance keeps its sessions by widget id for the whole process.
    val parkingWidget = nextParkingWidget++

    init {
        // androidx.startup sets WorkManager up on a device; Robolectric runs no provider.
        val configuration = Configuration.Builder().build()
        // A static delegate, so each new HomeScreen replaces the one installed by the one before.
        WorkManagerImpl.setDelegate(
            WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(configuration.taskExecutor))
        )
        sessionsWidget = shadow.createWidget(ParkingCurrentSessionsWidget::class.java, R.layout.current_sessions_widget)
        // Bound with only its provider set, so the id has no view until the receiver first draws
        // it.
        shadow.addBoundWidget(parkingWidget, AppWidgetProviderInfo().apply {
            provider = ComponentName(app, ParkingWidgetReceiver::class.java)
        })
    }

    fun update() {
        // The sessions widget's provider gets onUpdate directly. The parking widget gets a
        // broadcast, as the system would send.
        shadow.getAppWidgetProviderFor(sessionsWidget).onUpdate(app, manager, intArrayOf(sessionsWidget))
        app.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, ParkingWidgetReceiver::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(parkingWidget))
        )
        // Robolectric hands that broadcast to every APPWIDGET_UPDATE receiver, so the RemoteViews
        // widget draws over the Glance one until Glance's session renders.
        repeat(300) {
            val shown = view(parkingWidget)
            if (shown != null && shown.findViewById<View>(R.id.openAppRoot) == null) return
            idle(Duration.ofMillis(100))
        }
    }

    /** Runs the main looper (and Glance's session behind it) until [widget] shows [text]. */
    fun waitFor(widget: Int, text: String): List<String> {
        // Polls with the same bound, and after a timeout still returns what is shown, leaving the
        // failure to the caller's assertion.
        repeat(300) {
            if (shows(widget).any { it.contains(text) }) return shows(widget)
            idle(Duration.ofMillis(100))
        }
        return shows(widget)
    }

    /** Advances the main looper's clock in steps, giving the background threads time between them. */
    fun idle(time: Duration) {
        // One step per 100 ms, with at least one: 5 s gives 50 steps, about 1 s of real sleeping.
        // 50 ms rounds to 0 and so still runs one full step.
        repeat((time.toMillis() / 100).toInt().coerceAtLeast(1)) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    fun view(widget: Int): View? = shadow.getViewFor(widget)

    /** The visible texts, and each visible image by its drawable's name. */
    fun shows(widget: Int): List<String> = view(widget)?.let { visible(it) } ?: emptyList()

    /** Taps the view that shows [label] (a text or a content description), as a finger would. */
    fun tap(widget: Int, label: String) {
        // The label often sits on a child text, so the search climbs to the nearest ancestor with
        // a click listener. The !! throws when no view or no clickable ancestor is found.
        var view = find(view(widget)!!, label)
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    /**
     * Depth-first in child order, returning the first match. An invisible or gone view hides its
     * whole subtree.
     */
    private fun find(view: View, label: String): View? = when {
        view.visibility != View.VISIBLE -> null
        (view as? TextView)?.text?.toString() == label || view.contentDescription?.toString() == label -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), label) }
        else -> null
    }

    /**
     * Depth-first in layout order. Empty texts are dropped, and an image shows as image plus its
     * resource entry name, such as image vehicle_green. An image whose drawable did not come from
     * a resource id is left out.
     */
    private fun visible(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visible(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ImageView -> listOfNotNull(view.drawable?.let { shadowOf(it).createdFromResId }
            ?.takeIf { it != 0 }?.let { "image " + app.resources.getResourceEntryName(it) })
        else -> emptyList()
    }

    private companion object {
        /**
         * Shared by every HomeScreen in the process and starting at 1000, so each instance takes
         * the next id.
         */
        var nextParkingWidget = 1000
    }
}
