/*
 * Hands React Native a list holding one ParkingWidgetBridgeModule, built fresh with the given
 * ReactApplicationContext on each call.
 */
package app.reactpackages

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.miriren.bridge.ParkingWidgetBridgeModule

class ParkingWidgetPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<ReactContextBaseJavaModule> =
        listOf(ParkingWidgetBridgeModule(reactContext))
}
