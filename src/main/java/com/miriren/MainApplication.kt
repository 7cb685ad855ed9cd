/*
 * Sets up the React Native host for the app. JavaScript is loaded from the "index" module, and the
 * two widget packages are added to the autolinked package list so their native modules are
 * reachable from JavaScript. Developer support and the new architecture are both off, and Hermes
 * is on. The reactHost getter builds on the same reactNativeHost, and onCreate loads native
 * libraries through SoLoader.
 */
package com.miriren

import app.base.BaseApplication
import app.reactpackages.ParkingCurrentSessionsWidgetPackage
import app.reactpackages.ParkingWidgetPackage
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader

class MainApplication : BaseApplication(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
                override fun getJSMainModuleName(): String = "index"

                // PackageList supplies the autolinked packages, and apply returns that same list
                // with the widget packages appended after them.
                override fun getPackages(): List<ReactPackage> =
                    PackageList(this).packages.apply {
                        add(ParkingWidgetPackage())
                        add(ParkingCurrentSessionsWidgetPackage())
                    }

                override val isNewArchEnabled: Boolean = false

                override fun getUseDeveloperSupport(): Boolean {
                    return false
                }

                override val isHermesEnabled: Boolean = true
            }

  /**
   * This is a getter, so getDefaultReactHost is called again on every access, always with the
   * single reactNativeHost field.
   */
  override val reactHost: ReactHost get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // Runs after super.onCreate, so BaseApplication's own setup completes before SoLoader is
    // initialised.
    SoLoader.init(this, false)
  }
}
