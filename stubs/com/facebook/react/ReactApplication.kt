// Stand-in for React Native's ReactApplication (React Native's Android library is not served here).
package com.facebook.react

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
    val reactHost: ReactHost
}
