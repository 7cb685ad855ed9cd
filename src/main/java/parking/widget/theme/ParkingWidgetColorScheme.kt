/*
 * Builds one fixed set of Glance colour providers from seven colours. Each colour role pairs a
 * fill with the text colour drawn on it: white on the dark, purple and red fills, and dark on the
 * green, orange and grey fills.
 */
package parking.widget.theme

import androidx.compose.ui.graphics.Color
import androidx.glance.color.colorProviders
import androidx.glance.unit.ColorProvider

/**
 * The app's own colours (the vehicle colours on the dark widget background), with white or dark
 * text on each so that it stays readable.
 */
object ParkingWidgetColorScheme {
    private val dark = ColorProvider(Color(0xFF3D3F52))
    private val white = ColorProvider(Color.White)
    private val purple = ColorProvider(Color(0xFF7D3EE4))
    private val green = ColorProvider(Color(0xFF2DE596))
    private val orange = ColorProvider(Color(0xFFFF9432))
    private val red = ColorProvider(Color(0xFFFB314D))
    private val gray = ColorProvider(Color(0xFFA0A1B0))

    /**
     * This colorProviders call takes a single set, so the same colours apply whatever the night
     * mode. Every role must be given, so roles the widget may not use still map to one of the
     * seven colours.
     */
    val colors = colorProviders(
        primary = purple, onPrimary = white, primaryContainer = purple, onPrimaryContainer = white,
        secondary = green, onSecondary = dark, secondaryContainer = green, onSecondaryContainer = dark,
        tertiary = orange, onTertiary = dark, tertiaryContainer = orange, onTertiaryContainer = dark,
        error = red, onError = white, errorContainer = red, onErrorContainer = white,
        background = dark, onBackground = white, surface = dark, onSurface = white,
        surfaceVariant = gray, onSurfaceVariant = dark, outline = gray,
        inverseSurface = white, inverseOnSurface = dark, inversePrimary = purple, widgetBackground = dark,
    )
}
