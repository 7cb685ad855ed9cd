/*
 * Keeps the widget's auth state and parking sessions in one preferences DataStore file under the
 * app's files directory. Both flows map the same store.data, so each emits once for the current
 * contents and again after any edit, even one that touched only the other keys. Sessions are kept
 * as a single JSON string that each save replaces whole.
 */
package app.repository

import android.content.Context

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import app.parking.AuthData
import app.parking.ParkingSession

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The one store behind ParkingWidgetModule and the Glance widget: the auth data and the sessions
 * (as JSON) in a preferences DataStore on the device, so they outlive the process.
 */
@Singleton
class WidgetRepository @Inject constructor(@ApplicationContext context: Context) {

    private val store = PreferenceDataStoreFactory.create {
        File(context.filesDir, "datastore/parking_widget.preferences_pb")
    }

    val authData: Flow<AuthData> = store.data.map {
        // Absent keys read as false and null, so a fresh install gives an unauthenticated
        // AuthData.
        AuthData(it[IS_AUTHENTICATED] ?: false, it[ACCESS_TOKEN], it[REFRESH_TOKEN])
    }

    val parkingSessions: Flow<List<ParkingSession>> = store.data.map { preferences ->
        preferences[SESSIONS]?.let { Json.decodeFromString<List<ParkingSession>>(it) } ?: emptyList()
    }

    suspend fun saveAuthData(authData: AuthData) {
        // One edit call writes all three keys in a single transaction, so readers never see a new
        // flag paired with old tokens.
        store.edit {
            it[IS_AUTHENTICATED] = authData.isAuthenticated
            it.putOrRemove(ACCESS_TOKEN, authData.accessToken)
            it.putOrRemove(REFRESH_TOKEN, authData.refreshToken)
        }
    }

    suspend fun saveParkingSessions(sessions: List<ParkingSession>) {
        store.edit { it[SESSIONS] = Json.encodeToString(sessions) }
    }

    private fun MutablePreferences.putOrRemove(
        key: Preferences.Key<String>,
        value: String?,
    ) {
        if (value == null) remove(key) else set(key, value)
    }

    private companion object {
        val IS_AUTHENTICATED = booleanPreferencesKey("isAuthenticated")
        val ACCESS_TOKEN = stringPreferencesKey("accessToken")
        val REFRESH_TOKEN = stringPreferencesKey("refreshToken")
        val SESSIONS = stringPreferencesKey("parkingSessions")
    }
}
