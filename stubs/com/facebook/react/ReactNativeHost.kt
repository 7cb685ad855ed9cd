// Stand-in for React Native's ReactNativeHost: holds the application and its packages.
package com.facebook.react

import android.app.Application

abstract class ReactNativeHost(val application: Application) {
    /**
     * Public here, while React Native's getPackages is protected.
     */
    abstract fun getPackages(): List<ReactPackage>
    abstract fun getJSMainModuleName(): String
    abstract fun getUseDeveloperSupport(): Boolean
}
