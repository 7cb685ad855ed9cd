package res

import com.miriren.R

/** The resource names that ParkingCurrentSessionsWidget uses, over the R that aapt makes. */
object Colors {
    val orange = R.drawable.vehicle_orange
    val green = R.drawable.vehicle_green
    val purple = R.drawable.vehicle_purple
    val gray = R.drawable.vehicle_gray
    val red = R.drawable.vehicle_red
}

object Ids {
    val openAppRoot = R.id.openAppRoot
    val openAppContainer = R.id.openAppContainer
    val openAppHeader = R.id.openAppHeader
    val openAppButton = R.id.openAppButton
    val unauthorizedView = R.id.unauthorizedView
    val sessionView = R.id.sessionView
    val noSessionView = R.id.noSessionView
    val vehicleColorImage = R.id.vehicleColorImage
    val vehicleNameText = R.id.vehicleNameText
    val endTimeText = R.id.endTimeText
    val countdownChronometer = R.id.countdownChronometer
}

object Layout {
    val currentSessionsWidget = R.layout.current_sessions_widget
}
