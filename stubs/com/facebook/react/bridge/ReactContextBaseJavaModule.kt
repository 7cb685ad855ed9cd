// Stand-in for React Native's ReactContextBaseJavaModule: a native module named by getName().
package com.facebook.react.bridge

/**
 * A public property here, while React Native's getReactApplicationContext is protected.
 */
abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) {
    abstract fun getName(): String
}
