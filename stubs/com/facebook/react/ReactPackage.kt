// Stand-in for React Native's ReactPackage: gives the native modules that JavaScript may call.
package com.facebook.react

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

interface ReactPackage {
    /**
     * Returns ReactContextBaseJavaModule here rather than React Native's NativeModule.
     */
    fun createNativeModules(reactContext: ReactApplicationContext): List<ReactContextBaseJavaModule>
}
