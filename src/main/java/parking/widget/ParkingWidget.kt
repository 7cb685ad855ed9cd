/*
 * Supplies the content of a Glance home-screen widget from a UserManager taken from the Hilt
 * application entry point. Two effects, started once with the composition, each collect one of its
 * flows, store the result in remembered state and ask Glance to update the widget. The theme block
 * then renders ParkingWidgetContent from that state. The user manager must be assigned before
 * provideContent runs, because both effects read it.
 */
package parking.widget

import android.content.Context
import android.util.Log
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.GlanceTheme
import app.parking.ParkingSession
import dagger.hilt.android.EntryPointAccessors
import parking.di.ParkingEntryPoint
import parking.user.UserManager
import parking.widget.theme.ParkingWidgetColorScheme

class ParkingWidget : GlanceAppWidget() {

    /**
     * Assigned at the start of each provideGlance call. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var localUserManager: UserManager

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val appContext = context.applicationContext
        val hiltEntry = EntryPointAccessors.fromApplication(
            appContext,
            ParkingEntryPoint::class.java
        )
        localUserManager = hiltEntry.userManager


        provideContent {
            // Starts as true, so the widget shows the authorized layout until authState first
            // emits.
            val isUserAuthorized = remember { mutableStateOf(true) }
            val sessions = remember { mutableStateOf(emptyList<ParkingSession>()) }
            // The effect with the Unit key runs once for this composition and keeps collecting
            // until the composition is disposed.
            LaunchedEffect(Unit) {
                localUserManager.authState.collect { authState ->
                    isUserAuthorized.value = authState.isAuthenticated
                    Log.d("ParkingWidgetUpdate", "isUserAuthorized: ${isUserAuthorized.value}")
                    // Re-render the widget with the new state
                    update(context, id)
                }
            }
            LaunchedEffect(Unit) {

                localUserManager.sessions.collect { fetchedSessions ->
                    val currentTime = System.currentTimeMillis()

                    sessions.value = fetchedSessions

                    // Keeps only sessions whose end is later than now; for example, with now at
                    // 1500, a session ending at 1000 is dropped and one ending at 2000 is kept.
                    sessions.value = fetchedSessions.filter { it.end > currentTime }
                    Log.d("ParkingWidgetUpdate", "Current sessions: ${sessions.value}")
                    update(context, id)

                }
            }
            GlanceTheme(colors = ParkingWidgetColorScheme.colors) {
               ParkingWidgetContent(sessions = sessions.value, authorized = isUserAuthorized.value)
            }
        }
    }
}
