/*
 * Robolectric tests for small supporting classes. They check that an annotation view keeps its
 * measured size for unspecified specs only while inAdd is set, that FixedColorProvider returns its
 * colour, and that ThrowableSuppressor attaches suppressed throwables. They also check that the
 * ParkingWidgetSingletons rows render their texts when a throwaway Glance widget is composed and
 * applied to a FrameLayout.
 */
package app

import android.view.View.MeasureSpec
import android.widget.FrameLayout

import androidx.compose.ui.graphics.Color
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.compose
import androidx.glance.appwidget.provideContent
import androidx.glance.layout.Column
import androidx.glance.layout.Row

import app.style.FixedColorProvider
import app.throwables.ThrowableSuppressor

import com.rnmapbox.rnmbx.components.annotation.AnnotationView

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import parking.widget.ParkingWidgetSingletons

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun annotationViewKeepsItsSizeForUnspecifiedSpecsOnlyWhileBeingAdded() {
        val view = AnnotationView(app)
        val exactly = { size: Int -> MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) }
        // Measuring at exactly 120 by 80 first gives the view a size to keep. measure(0, 0) then
        // passes UNSPECIFIED specs of size 0, since that mode's value is 0.
        view.measure(exactly(120), exactly(80))
        view.inAdd = true
        view.measure(0, 0)
        assertEquals(listOf(120, 80), listOf(view.measuredWidth, view.measuredHeight))
        view.inAdd = false
        view.measure(0, 0)
        assertEquals(listOf(0, 0), listOf(view.measuredWidth, view.measuredHeight))
    }

    @Test
    fun fixedColorProviderAndThrowableSuppressor() {
        assertEquals(Color.Red, FixedColorProvider(Color.Red).getColor(app))

        val cause = IllegalStateException("cause")
        val suppressed = RuntimeException("suppressed")
        val suppressor = object : ThrowableSuppressor() {}
        suppressor.addSuppressed(cause, suppressed)
        // addSuppressed must attach the second throwable to the first, which the JDK's
        // getSuppressed then reports.
        assertEquals(listOf(suppressed), cause.suppressed.toList())
        assertTrue(suppressor.createRandom().nextInt(10) in 0 until 10)
    }

    @Test
    fun singletonRowsRenderInAGlanceWidget() {
        val widget = object : GlanceAppWidget() {
            override suspend fun provideGlance(context: android.content.Context, id: GlanceId) = provideContent {
                Column {
                    Row { ParkingWidgetSingletons.unauthorizedRow(this) }
                    Row { ParkingWidgetSingletons.noParkingRow(this) }
                    ParkingWidgetSingletons.activeSessionsTitle(this)
                }
            }
        }
        // compose renders the widget to RemoteViews off-screen, and apply inflates them into a
        // FrameLayout so the shown texts can be read back.
        val shown = runBlocking { widget.compose(app) }.apply(app, FrameLayout(app))
        assertEquals(listOf("Вы не авторизованы", "Нет текущих парковок", "Active sessions"), shown.texts())
    }

    /**
     * Collects TextView texts depth-first in child order, which is why the expected list follows
     * the order of the composables.
     */
    private fun android.view.View.texts(): List<String> = when (this) {
        is android.widget.TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
