/*
 * Registered with JavaScript as "ParkingWidgetModule", it receives auth data and parking sessions
 * from the JavaScript side. It converts them into AuthData and ParkingSession models and saves
 * them through use cases. All of those use cases share one repository obtained from a Hilt entry
 * point. Each method returns at once and does the conversion and saving in a coroutine on the IO
 * dispatcher. The JavaScript promise resolves to true on success, or is rejected with a
 * method-specific code when any Exception is thrown.
 */
package com.miriren.bridge

import android.util.Log

import app.di.WidgetEntryPoint
import app.parking.AuthData
import app.parking.ParkingSession
import app.usecase.AuthDataUseCases
import app.usecase.GetAuthDataUseCase
import app.usecase.GetParkingSessionsUseCase
import app.usecase.SaveAuthDataUseCase
import app.usecase.SaveParkingSessionsUseCase

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

import dagger.hilt.android.EntryPointAccessors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ParkingWidgetBridgeModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * A scope owned by this module, so the launched work runs on IO threads rather than on the
     * thread that called the ReactMethod.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * This is built once, at construction, so the application's Hilt component must already exist
     * when React creates this module. Only the save use cases are used here.
     */
    private val authDataUseCases: AuthDataUseCases = reactContext.applicationContext.let { context ->
        // The repository is obtained through the entry point bound to the application context
        val repository = EntryPointAccessors.fromApplication(context, WidgetEntryPoint::class.java).widgetRepository()
        AuthDataUseCases(
            GetAuthDataUseCase(repository),
            SaveAuthDataUseCase(repository),
            SaveParkingSessionsUseCase(repository),
            GetParkingSessionsUseCase(repository)
        )
    }

    override fun getName(): String {
        return "ParkingWidgetModule"
    }

    @ReactMethod
    fun saveAuthData(authData: ReadableMap, promise: Promise) {
        Log.d("debug", "fel react methode save auth data")
        coroutineScope.launch {
            try {
                // The map keys must match exactly, with camelCase "isAuthenticated" but snake_case
                // token names. A null token is stored as "", and any exception from reading the
                // map ends in the catch below.
                val authDataModel = AuthData(
                    isAuthenticated = authData.getBoolean("isAuthenticated"),
                    accessToken = authData.getString("access_token") ?: "",
                    refreshToken = authData.getString("refresh_token") ?: ""
                )
                authDataUseCases.saveAuthDataUseCase().execute(authDataModel)
                // Resolving with true tells JavaScript the save finished, and no data is returned.
                promise.resolve(true)
            } catch (e: Exception) {
                promise.reject("SAVE_AUTH_DATA_ERROR", e.message, e)
            }
        }
    }

    @ReactMethod
    fun saveParkingSessions(sessionsArray: ReadableArray, promise: Promise) {
        Log.d("ParkingWidgetUpdate", "Received sessionsArray in Bridge: $sessionsArray")
        coroutineScope.launch {
            try {
                val sessions = mutableListOf<ParkingSession>()
                // Every element is converted before anything is saved. If the second of three maps
                // fails in fromMap, the call is rejected and none of the sessions are stored.
                for (i in 0 until sessionsArray.size()) {
                    val sessionMap = sessionsArray.getMap(i)
                    sessions.add(ParkingSession.fromMap(sessionMap))
                }
                Log.d("ParkingWidgetUpdate", "Saving parking sessions: $sessions")
                // The whole list goes to the use case in one call, and an empty array passes an
                // empty list.
                authDataUseCases.saveParkingSessionsUseCase().execute(sessions)
                Log.d("ParkingWidgetUpdate", "Parking sessions saved")
                promise.resolve(true)
            } catch (e: Exception) {
                // Logs the failure and then rejects with SAVE_PARKING_SESSIONS_ERROR, passing on
                // the exception's message and the exception itself.
                Log.e("ParkingWidgetUpdate", "Error while saving parking sessions: ${e.message}", e)
                promise.reject("SAVE_PARKING_SESSIONS_ERROR", e.message, e)
            }
        }
    }
}
