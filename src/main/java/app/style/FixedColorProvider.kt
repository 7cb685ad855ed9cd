/*
 * Glance color provider that returns its stored color whatever context is passed.
 */
package app.style

import android.content.Context

import androidx.compose.ui.graphics.Color
import androidx.glance.unit.ColorProvider

public data class FixedColorProvider(val color: Color) : ColorProvider {

    override fun getColor(context: Context): Color = color
}
