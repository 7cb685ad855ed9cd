package parking.resources

import com.miriren.R

object Colors {
    val logo = R.drawable.logo
}
