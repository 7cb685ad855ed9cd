/*
 * Draws the parking widget with Glance from the auth flag and session list passed to
 * ParkingWidgetContent. That function picks one screen: a sign-in prompt, an empty state, one
 * large card, or paged half-width cards, two per page, with chevrons. Every card runs
 * rememberCountdownTimer, whose effect loop updates a State once a second, and formatDuration and
 * formatDateTime turn the times into text. All buttons open MainActivity, and only the chevrons
 * change widget state, through the remembered page index.
 */
package parking.widget

import app.parking.ParkingSession

import android.content.Intent
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.toBitmap
import androidx.glance.Button
import androidx.glance.ButtonDefaults
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.appwidget.components.SquareIconButton
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.layout.wrapContentWidth
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextDefaults

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

import com.miriren.MainActivity
import com.miriren.R

/**
 * Gives every screen the same full-width frame, 180 dp high, coloured from a resource rather than
 * a fixed value.
 */
@Composable
fun BackgroundCompat(
    modifier: GlanceModifier = GlanceModifier,
    colorRes: Int,
    content: @Composable () -> Unit,
) {
    // The color resource is resolved with the current widget context, so night-mode or locale
    // resource variants apply.
    val color = LocalContext.current.getColor(colorRes)
    // roundedBackground is added after the plain background, with a corner radius of 24 and an
    // alpha of 0.61. The 8 dp padding then insets the content inside the frame.
    Box(
        modifier = modifier
            .background(Color(color))
            .roundedBackground(
                24,
                color,
                0.61F,
            )
            .fillMaxWidth()
            .padding(8.dp)
            .height(180.dp),
        content = content
    )
}

/**
 * Only ParkingWidgetContent calls this, and only with two or more sessions, so there is always at
 * least one page and the clamped index is never negative. For example, 3 sessions give pages of 2
 * and 1. Page 0 shows only a right chevron, and after one tap page 1 shows only a left chevron and
 * the single card.
 */
@Composable
fun MultipleSessionsCards(
    sessions: List<ParkingSession>,
) {
    // This is the same colour value as the card backgrounds, so each half card inside this row
    // draws it a second time on top.
    val background = Color(0x0DFFFFFF)
    // The page index lives only in remembered state, so it starts again at 0 whenever this
    // composable is recreated.
    val currentPageIndex = remember { mutableIntStateOf(0) }

    // Sessions are split into pages of two, and the last page may hold one. For example, 5
    // sessions give pages of sizes 2, 2 and 1.
    val sessionsPages = sessions.chunked(2)
    // A page kept from a longer list falls back to the last page that still exists.
    currentPageIndex.intValue = currentPageIndex.intValue.coerceAtMost(sessionsPages.lastIndex)

    // With 5 sessions there are 3 pages. Index 0 has only a next chevron, index 1 has both, and
    // index 2 has only a previous chevron.
    val hasPrevious = (currentPageIndex.intValue > 0)
    val hasNext = (currentPageIndex.intValue < sessionsPages.size - 1)
    // getOrNull returns null only for an index outside the pages. A page with two cards is
    // centred, while a page with one card is aligned to the start.
    val currentPage = sessionsPages.getOrNull(currentPageIndex.intValue)

    Row(
        GlanceModifier
            .fillMaxSize()
            .background(background),
        horizontalAlignment = if (currentPage?.size == 2) Alignment.CenterHorizontally else Alignment.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Chevron left
        if (hasPrevious) {
            // The click lambda checks the bound again before decrementing, so the index never
            // drops below 0. Changing the remembered state recomposes the widget on the previous
            // page.
            SquareIconButton(
                imageProvider = ImageProvider(R.drawable.chevron_left),
                contentDescription = "Previous",
                onClick = {
                    if (currentPageIndex.intValue > 0) {
                        currentPageIndex.intValue = currentPageIndex.intValue - 1
                    }
                },
                modifier = GlanceModifier
                    .size(22.dp)
                    .padding(3.dp),
                enabled = true,
                backgroundColor = GlanceTheme.colors.background,
                contentColor = GlanceTheme.colors.onBackground,
            )
        } else {
            // This spacer has the same size as the button, so the cards do not shift when a
            // chevron is hidden.
            Spacer(
                GlanceModifier
                    .size(22.dp)
            )
        }

        Spacer(GlanceModifier.width(4.dp))

        // With no chevrons there is only one page, so the cards can fill the whole row.
        if (!hasPrevious && !hasNext) {
            // The clamped index is in range here, so the page is indexed directly, and
            // getOrNull(1) gives null when the page holds a single session. This branch needs
            // exactly one page, which with at least two sessions means exactly two.
            TwoSessionsSideBySideWithoutButtons(
                sessionsPages[currentPageIndex.intValue][0],
                sessionsPages[currentPageIndex.intValue].getOrNull(1),
            )
        } else {
            // This row fills only the height, while the variant without buttons fills the whole
            // size and centres its cards.
            TwoSessionsSideBySide(
                sessionsPages[currentPageIndex.intValue][0],
                sessionsPages[currentPageIndex.intValue].getOrNull(1),
            )
        }

        Spacer(GlanceModifier.width(4.dp))

        // Chevron right
        if (hasNext) {
            // Mirrors the left chevron: the guard keeps the index at or below the last page.
            SquareIconButton(
                imageProvider = ImageProvider(R.drawable.chevron_right),
                contentDescription = "Next",
                onClick = {
                    if (currentPageIndex.intValue < sessionsPages.size - 1) {
                        currentPageIndex.intValue = currentPageIndex.intValue + 1
                    }
                },
                modifier = GlanceModifier
                    .size(22.dp)
                    .padding(3.dp),
                enabled = true,
                backgroundColor = GlanceTheme.colors.background,
                contentColor = GlanceTheme.colors.onBackground,
            )
        } else {
            Spacer(
                GlanceModifier
                    .size(22.dp)
            )
        }
    }
}

/**
 * Shown to a signed-in user with no sessions: an image, a 32 dp gap, and a full-width button that
 * opens MainActivity.
 */
@Composable
fun NoActiveSessionsContent() {
    // The context is read during composition and captured by the click lambda, which runs later
    // when the button is tapped.
    val context = LocalContext.current
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                provider = ImageProvider(R.drawable.empty),
                contentDescription = null,
            )
        }

        Spacer(GlanceModifier.height(32.dp))

        Button(
            text = "Найти парковку",
            onClick = {
                val intent = Intent(context, MainActivity::class.java).apply {
                    // NEW_TASK is required to start an activity from a widget context. SINGLE_TOP
                    // reuses the activity if it is already on top instead of stacking another
                    // copy.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                context.startActivity(intent)
            },
            modifier = GlanceModifier.fillMaxWidth(),
            style = TextDefaults.defaultTextStyle.copy(
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            ),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = GlanceTheme.colors.primary
            ),
        )
    }
}

/**
 * The auth flag is checked first, so an unauthorized widget shows the sign-in prompt even when
 * sessions are stored.
 */
@Composable
fun ParkingWidgetContent(
    sessions: List<ParkingSession>,
    authorized: Boolean,
) {
    // Every screen shares the one rounded frame from BackgroundCompat.
    BackgroundCompat(
        colorRes = R.color.background,
        content = {
            if (!authorized) {
                UnauthorizedContent()
            } else {
                // These branches cover every list size: empty, one, and two or more.
                when {
                    sessions.isEmpty() -> {
                        NoActiveSessionsContent()
                    }

                    sessions.size == 1 -> {
                        SingleSessionCard(sessions[0])
                    }

                    sessions.size >= 2 -> {
                        MultipleSessionsCards(sessions)
                    }
                }
            }
        }
    )
}

/**
 * Lays out one session across the full width. The icon, plate and end time sit on the left, the
 * countdown on the right, and two buttons of equal width below.
 */
@Composable
fun SingleSessionCard(
    session: ParkingSession,
) {
    val background = Color(0x0DFFFFFF)
    val colorResId = colorToResource(session.vehicle.color)
    // Keyed on session.end, so a new end time restarts the countdown. The returned State is read
    // below, which redraws the text on each tick.
    val timeLeft = rememberCountdownTimer(session.end)
    val context = LocalContext.current
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(background),
    ) {
        Row(
            modifier = GlanceModifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
        ) {
            Row {
                // The icon is scaled with Fit into 48 dp, so it keeps its aspect ratio.
                Image(
                    provider = ImageProvider(colorResId),
                    contentDescription = "Vehicle icon",
                    modifier = GlanceModifier
                        .size(48.dp),
                    contentScale = ContentScale.Fit,
                )

                Spacer(GlanceModifier.width(4.dp))

                // defaultWeight lets the plate and end-time column take the width left after the
                // 48 dp icon and the 4 dp gap.
                Column(
                    modifier = GlanceModifier.defaultWeight(),
                ) {
                    Text(
                        session.vehicle.vrp,
                        style = TextDefaults.defaultTextStyle.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold),
                    )

                    Spacer(GlanceModifier.height(4.dp))

                    Text(
                        "До ${formatDateTime(session.end)}",
                        style = TextDefaults.defaultTextStyle.copy(fontSize = 12.sp, fontWeight = FontWeight.Bold),
                    )
                }
            }

            // The weight lets this spacer take up the remaining width, pushing the countdown to
            // the end of the row.
            Spacer(GlanceModifier.width(100.dp).defaultWeight())

            Column(
                modifier = GlanceModifier.wrapContentWidth(),
            ) {
                Text(
                    timeLeft.value,
                    style = TextDefaults.defaultTextStyle.copy(fontSize = 24.sp, fontWeight = FontWeight.Bold),
                )
            }
        }

        Row(
            modifier = GlanceModifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both buttons in this row build the same intent, with the same flags and no extras,
            // so either one just opens MainActivity. defaultWeight gives them equal widths on
            // either side of the 8 dp spacer.
            Button(
                text = "Завершить",
                onClick = {
                    val intent = Intent(context, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    context.startActivity(intent)
                },
                modifier = GlanceModifier.defaultWeight(),
                style = TextDefaults.defaultTextStyle.copy(
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                ),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = GlanceTheme.colors.onPrimary,
                    contentColor = GlanceTheme.colors.primary,
                ),
            )

            Spacer(GlanceModifier.width(8.dp))

            // This button uses the primary colour as its background, while the first button swaps
            // primary and onPrimary, so the two are told apart by colour.
            Button(
                text = "Продлить",
                onClick = {
                    val intent = Intent(context, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    context.startActivity(intent)
                },
                modifier = GlanceModifier.defaultWeight(),
                style = TextDefaults.defaultTextStyle.copy(
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                ),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = GlanceTheme.colors.primary
                ),
            )
        }
    }
}

/**
 * Used between the chevrons. The page's first card and, when present, the second get equal weight,
 * so a lone card takes all the space the row gives it.
 */
@Composable
fun TwoSessionsSideBySide(
    session1: ParkingSession,
    session2: ParkingSession?,
) {
    Row(
        modifier = GlanceModifier.fillMaxHeight(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HalfSessionCard(session1, modifier = GlanceModifier.defaultWeight())

        // With an odd session count the last page has one card, and the divider is left out so no
        // line trails the single card.
        if (session2 != null) {
            // Vertical divider
            Box(
                modifier = GlanceModifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(Color.LightGray),
            ) {}

            // The gap after the divider is 8 dp here but 4 dp in the variant without buttons.
            Spacer(GlanceModifier.width(8.dp))

            HalfSessionCard(session2, modifier = GlanceModifier.defaultWeight())
        }
    }
}

/**
 * From MultipleSessionsCards this is reached only with one page of exactly two sessions, so
 * session2 is non-null there; the null check covers other callers.
 */
@Composable
fun TwoSessionsSideBySideWithoutButtons(
    session1: ParkingSession,
    session2: ParkingSession?,
) {
    Row(
        modifier = GlanceModifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HalfSessionCard(session1, modifier = GlanceModifier.defaultWeight())

        if (session2 != null) {
            // Vertical divider
            Box(
                modifier = GlanceModifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(Color.LightGray),
            ) {}

            Spacer(GlanceModifier.width(4.dp))

            HalfSessionCard(session2, modifier = GlanceModifier.defaultWeight())
        }
    }
}

/**
 * The caller's modifier comes first so that its weight applies, and the tint is added after it.
 * The card stacks the icon and plate, then the countdown, then the end time.
 */
@Composable
fun HalfSessionCard(
    session: ParkingSession,
    modifier: GlanceModifier = GlanceModifier,
) {
    val background = Color(0x0DFFFFFF)
    val colorResId = colorToResource(session.vehicle.color)
    // Each half card runs its own countdown loop, one for each visible session.
    val timeLeft = rememberCountdownTimer(session.end)
    Column(
        modifier = modifier.background(background),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                provider = ImageProvider(colorResId),
                contentDescription = "Vehicle icon",
                modifier = GlanceModifier
                    .size(22.dp),
                contentScale = ContentScale.Fit,
            )
            // The plate text has 8 dp of padding, which also spaces it from the 22 dp icon.
            Text(
                session.vehicle.vrp,
                modifier = GlanceModifier.padding(8.dp),
                style = TextDefaults.defaultTextStyle.copy(fontSize = 12.sp, fontWeight = FontWeight.Bold),
            )
        }

        Text(
            timeLeft.value,
            modifier = GlanceModifier.padding(4.dp),
            style = TextDefaults.defaultTextStyle.copy(
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            ),
        )

        Text(
            "До ${formatDateTime(session.end)}",
            modifier = GlanceModifier
                .padding(
                    horizontal = 4.dp,
                    vertical = 4.dp,
                ),
            style = TextDefaults.defaultTextStyle.copy(fontSize = 12.sp, fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * Same layout as NoActiveSessionsContent but with the lock image, and its button also opens
 * MainActivity with the same flags.
 */
@Composable
fun UnauthorizedContent() {
    val context = LocalContext.current
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                provider = ImageProvider(R.drawable.lock),
                contentDescription = null,
            )
        }

        Spacer(GlanceModifier.height(32.dp))

        Button(
            text = "Авторизоваться",
            onClick = {
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                context.startActivity(intent)
            },
            modifier = GlanceModifier.fillMaxWidth(),
            style = TextDefaults.defaultTextStyle.copy(
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            ),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = GlanceTheme.colors.primary
            ),
        )
    }
}

/**
 * The timestamp is epoch milliseconds, shown in the device's default locale and time zone. A new
 * formatter is built on each call because SimpleDateFormat is not thread-safe.
 */
fun formatDateTime(timestamp: Long): String {
    // For example, a timestamp of 0 in a UTC zone gives 01.01.1970 00:00. Minutes are the smallest
    // unit shown, so seconds are dropped.
    val sdf = SimpleDateFormat(
        "dd.MM.yyyy HH:mm",
        Locale.getDefault()
    )
    return sdf.format(Date(timestamp))
}

/**
 * Hours are not wrapped at 24. For example, 3,725,000 ms gives "01:02:05" and 90,000,000 ms gives
 * "25:00:00". Sub-second remainders are dropped.
 */
fun formatDuration(millis: Long): String {
    // Integer division truncates at each step, so 1,999 ms shows as 00:00:01.
    val seconds = (millis / 1000) % 60
    val minutes = (millis / (1000 * 60)) % 60
    val hours = millis / (1000 * 60 * 60)
    // %02d pads to at least two digits but never cuts any, so 360,000,000 ms gives 100:00:00.
    return String.format(
        Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds
    )
}

/**
 * On Android 12+ uses a translucent color with rounded corners; on older versions
 * draws a rounded rectangle into a bitmap and uses it as the background.
 */
fun GlanceModifier.roundedBackground(
    cornerRadius: Int,
    color: Int,
    alpha: Float,
): GlanceModifier {
    // Android 12 (S) and later can round corners natively, so the color only needs its alpha
    // applied. Older versions take the bitmap path below.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // copy replaces the colour's own alpha with the alpha argument, and cornerRadius rounds
        // the background's corners.
        this
            .background(Color(color).copy(alpha = alpha))
            .cornerRadius(cornerRadius.dp)
    } else {
        // RoundRectShape takes eight values, an x and y radius for each of the four corners, so
        // all corners get the same radius. Here the radius counts in bitmap pixels, not dp.
        val radii = FloatArray(8) { cornerRadius.toFloat() }
        // Both inner arguments are null, so the shape is a solid rounded rectangle with no hole
        // cut out.
        val drawable = ShapeDrawable(RoundRectShape(radii, null, null))
        // Alpha is converted from 0..1 to 0..255 and truncated. For example, 0.61 gives 155.
        drawable.paint.color = ColorUtils.setAlphaComponent(color, (255 * alpha).toInt())
        // The bitmap always has a fixed size of 320x160 px, whatever the widget's size.
        val bitmap = drawable.toBitmap(320, 160)
        this.background(ImageProvider(bitmap))
    }
}

/**
 * The color is matched as an exact, case-sensitive string. Null or any unlisted value falls back
 * to the red icon.
 */
private fun colorToResource(color: String?): Int {
    // Two grey strings map to the same icon. The listed strings are the same RGB values as the
    // providers in ParkingWidgetColorScheme.
    return when (color) {
        "#2DE596" -> R.drawable.vehicle_green
        "#3D3F52", "#A0A1B0" -> R.drawable.vehicle_gray
        "#FB314D" -> R.drawable.vehicle_red
        "#7D3EE4" -> R.drawable.vehicle_purple
        "#FF9432" -> R.drawable.vehicle_orange
        else -> R.drawable.vehicle_red
    }
}

/**
 * Returns a State rather than a String, so a composable that reads its value is redrawn on every
 * tick. For example, with the end 3,725,000 ms ahead, the first tick shows 01:02:05 and the next
 * about 01:02:04.
 */
@Composable
fun rememberCountdownTimer(endTimestamp: Long): State<String> {
    // This holds an empty string until the effect's first tick runs.
    val timeLeft = remember { mutableStateOf("") }
    // remember keeps only the first end time, so the effect writes the new key into it before
    // looping. Without that write, a changed end would still count down to the old one.
    val endTime = remember { MutableStateFlow(endTimestamp) }

    // Keyed on endTimestamp, so a new end time cancels the running loop and starts a fresh one.
    LaunchedEffect(endTimestamp) {
        endTime.value = endTimestamp
        while (true) {
            // The device clock is read on every tick, so changing the system time moves the
            // countdown at once.
            val now = System.currentTimeMillis()
            val diff = endTime.value - now

            // Once the end time is reached, the text stays at zero and the loop exits, so no
            // further recompositions are triggered.
            if (diff <= 0L) {
                // An end time already in the past on first launch also lands here, so an expired
                // session shows zeros without ever showing a countdown.
                timeLeft.value = "00:00:00"
                break
            }

            timeLeft.value = formatDuration(diff)
            // The text refreshes once per second. Because of the delay, each tick may land
            // slightly later than a whole second.
            delay(1000L)
        }
    }

    // The same State object is returned on every recomposition, because remember keeps it as long
    // as the caller stays in the composition.
    return timeLeft
}
