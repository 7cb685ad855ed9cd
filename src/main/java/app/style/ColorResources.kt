package app.style

import com.miriren.R

/** The drawables that the Glance widget shows; the vehicle colours are res.Colors' drawables. */
object ColorResources {
    val ChevronLeft = R.drawable.chevron_left
    val ChevronRight = R.drawable.chevron_right
    val Empty = R.drawable.empty
    val Lock = R.drawable.lock
    val Green = R.drawable.vehicle_green
    val Gray = R.drawable.vehicle_gray
    val Red = R.drawable.vehicle_red
    val Purple = R.drawable.vehicle_purple
    val Orange = R.drawable.vehicle_orange
}

object Colors {
    val Background = R.color.background
}
