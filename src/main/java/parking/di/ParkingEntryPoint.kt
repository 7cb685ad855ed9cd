/*
 * Lets code that Hilt does not inject fetch the singleton UserManager from the application
 * component.
 */
package parking.di

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import parking.user.UserManager

@EntryPoint
@InstallIn(SingletonComponent::class)
interface ParkingEntryPoint {
    val userManager: UserManager
}
