package app.style

import com.miriren.R

/** The drawables that the Glance widget shows; the vehicle colours are the RemoteViews widget's. */
object ColorResources {
    val ChevronLeft = R.drawable.chevron_left
    val ChevronRight = R.drawable.chevron_right
    val Empty = R.drawable.empty
    val Lock = R.drawable.lock
    val Green = res.Colors.green
    val Gray = res.Colors.gray
    val Red = res.Colors.red
    val Purple = res.Colors.purple
    val Orange = res.Colors.orange
}

object Colors {
    val Background = R.color.background
}
