/*
 * Gives the widget the stored auth data and session list as flows from the singleton
 * WidgetRepository, so the widget sees each save as it is written to the store.
 */
package parking.user

import app.parking.AuthData
import app.parking.ParkingSession
import app.repository.WidgetRepository
import app.usecase.GetAuthDataUseCase
import app.usecase.GetParkingSessionsUseCase

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow

/**
 * What the Glance widget reads: the same store that ParkingWidgetModule saves to.
 */
@Singleton
class UserManager @Inject constructor(repository: WidgetRepository) {
    val authState: Flow<AuthData> = GetAuthDataUseCase(repository).execute()
    val sessions: Flow<List<ParkingSession>> = GetParkingSessionsUseCase(repository).execute()
}
