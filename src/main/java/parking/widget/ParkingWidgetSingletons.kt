/*
 * Holds composable lambdas used as reusable widget pieces: two rows that pair the logo with a
 * status message, a bold title for a column, and two lambdas that draw nothing. Each one is a var
 * on a singleton object, so reassigning it changes what every later caller renders.
 */
package parking.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.ContentScale
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextDefaults

import com.miriren.R

object ParkingWidgetSingletons {
    /**
     * Signed-out row: a 40dp logo, a 12dp gap, then the message "You are not authorized" at 20sp.
     */
    var unauthorizedRow: @Composable RowScope.() -> Unit = {
        Image(
            ImageProvider(R.drawable.logo),
            "Logo",
            GlanceModifier.size(40.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(GlanceModifier.width(12.dp))
        Text(
            "Вы не авторизованы",
            style = TextDefaults.defaultTextStyle.copy(fontSize = 20.sp)
        )
    }
    /**
     * Same layout as the signed-out row, but with a smaller 36dp logo and a 16sp message, "No
     * current parkings".
     */
    var noParkingRow: @Composable RowScope.() -> Unit = {
        Image(
            ImageProvider(R.drawable.logo),
            "Logo",
            GlanceModifier.size(36.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(GlanceModifier.width(12.dp))
        Text(
            "Нет текущих парковок",
            style = TextDefaults.defaultTextStyle.copy(fontSize = 16.sp)
        )
    }
    /**
     * Bold 16sp heading, padded 16dp on every side.
     */
    var activeSessionsTitle: @Composable ColumnScope.() -> Unit = {
        Text(
            "Active sessions",
            GlanceModifier.padding(16.dp),
            TextDefaults.defaultTextStyle.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold)
        )
    }
    var emptyContent: @Composable () -> Unit = {}
    var secondEmptyContent: @Composable () -> Unit = {}
}
