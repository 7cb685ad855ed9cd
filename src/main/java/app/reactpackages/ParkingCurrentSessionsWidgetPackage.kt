/*
 * Registers ParkingCurrentSessionsWidgetBridgeModule with React Native. Each time the bridge asks
 * for native modules, it gets a list holding one new module built around the given context.
 */
package app.reactpackages

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.miriren.bridge.ParkingCurrentSessionsWidgetBridgeModule

class ParkingCurrentSessionsWidgetPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<ReactContextBaseJavaModule> =
        listOf(ParkingCurrentSessionsWidgetBridgeModule(reactContext))
}
