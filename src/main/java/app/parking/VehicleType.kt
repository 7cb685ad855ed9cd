/*
 * Lists the vehicle kinds; CAR is the only value.
 */
package app.parking

enum class VehicleType {
    CAR,
}
