/*
 * Models a vehicle that kotlinx.serialization can encode under a fixed serial name, and builds it
 * from a React Native bridge map.
 */
package app.parking

import com.facebook.react.bridge.ReadableMap

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.miriren.data.model.Vehicle")
data class Vehicle(
    val id: Int,
    val label: String,
    val vrp: String,
    val vrpFormat: String?,
    val color: String?,
    val userId: Int?,
    val type: VehicleType,
    val sort: Int?
) {
    companion object {
        fun fromMap(map: ReadableMap?): Vehicle {
            // A null map fails fast with IllegalArgumentException, so ParkingSession.fromMap
            // throws it too when getMap yields null for the vehicle.
            if (map == null) throw IllegalArgumentException("vehicleMap cannot be null")
            val id = map.getInt("id")
            val label = map.getString("label") ?: ""
            val vrp = map.getString("vrp") ?: ""
            val vrpFormat = map.getString("vrpFormat")
            val color = map.getString("color")
            // A missing userId gives null, label and vrp fall back to empty strings, and vrpFormat
            // and color may stay null.
            val userId = if (map.hasKey("userId")) map.getInt("userId") else null

            // The map never sets these: type is always CAR and sort always null.
            return Vehicle(
                id = id,
                label = label,
                vrp = vrp,
                vrpFormat = vrpFormat,
                color = color,
                userId = userId,
                type = VehicleType.CAR,
                sort = null,
            )
        }
    }
}
