/*
 * Models one parking session that kotlinx.serialization can encode under a fixed serial name, and
 * builds it from a React Native bridge map through fromMap, which hands the nested vehicle map to
 * Vehicle.fromMap.
 */
package app.parking

import com.facebook.react.bridge.ReadableMap

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.miriren.data.model.ParkingSession")
data class ParkingSession(
    val id: Int,
    val start: Long,
    val end: Long,
    val zoneNumber: String,
    val vrp: String,
    val vrpFormat: String,

    val parkingId: Int,
    val vehicle: Vehicle,
) {
    companion object {
        fun fromMap(map: ReadableMap): ParkingSession {
            val vehicle = Vehicle.fromMap(map.getMap("vehicle"))
            // Bridge numbers are read as Double and truncated toward zero when converted to Long,
            // so 12.9 becomes 12.
            val start = map.getDouble("start").toLong()
            val end = map.getDouble("end").toLong()
            val zoneNumber = map.getString("zoneNumber") ?: ""
            val vrp = map.getString("vrp") ?: ""
            val vrpFormat = map.getString("vrpFormat") ?: ""
            // An absent parkingId becomes 0, while id below has no such guard.
            val parkingId = if (map.hasKey("parkingId")) map.getInt("parkingId") else 0

            return ParkingSession(
                id = map.getInt("id"),
                parkingId = parkingId,
                start = start,
                end = end,
                zoneNumber = zoneNumber,
                vrp = vrp,
                vrpFormat = vrpFormat,
                vehicle = vehicle
            )
        }
    }
}
