/*
 * Wraps each WidgetRepository call in a small class with one execute method. The get classes
 * return the repository's flows unchanged, so collectors see every later save. The save classes
 * suspend until the DataStore edit has been written, so they must be called from a coroutine.
 */
package app.usecase

import app.parking.AuthData
import app.parking.ParkingSession
import app.repository.WidgetRepository

import kotlinx.coroutines.flow.Flow

class AuthDataUseCases(
    private val getAuthData: GetAuthDataUseCase,
    private val saveAuthData: SaveAuthDataUseCase,
    private val saveParkingSessions: SaveParkingSessionsUseCase,
    private val getParkingSessions: GetParkingSessionsUseCase,
) {
    fun saveAuthDataUseCase(): SaveAuthDataUseCase = saveAuthData

    fun saveParkingSessionsUseCase(): SaveParkingSessionsUseCase = saveParkingSessions
}

/** Emits the stored auth data, and again after each save. */
class GetAuthDataUseCase(private val repository: WidgetRepository) {
    fun execute(): Flow<AuthData> = repository.authData
}

class SaveAuthDataUseCase(private val repository: WidgetRepository) {
    suspend fun execute(authData: AuthData) = repository.saveAuthData(authData)
}

class SaveParkingSessionsUseCase(private val repository: WidgetRepository) {
    /**
     * Each call replaces the whole stored list, and an empty list leaves no sessions.
     */
    suspend fun execute(sessions: List<ParkingSession>) = repository.saveParkingSessions(sessions)
}

/** Emits the stored sessions, and again after each save. */
class GetParkingSessionsUseCase(private val repository: WidgetRepository) {
    fun execute(): Flow<List<ParkingSession>> = repository.parkingSessions
}
