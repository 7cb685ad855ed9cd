// Stand-in for React Native's Promise: how a @ReactMethod settles a JavaScript promise.
package com.facebook.react.bridge

interface Promise {
    fun resolve(value: Any?)
    /**
     * Only this reject exists here, while React Native's Promise also has shorter overloads such
     * as reject(code, message).
     */
    fun reject(code: String, message: String?, throwable: Throwable?)
}
