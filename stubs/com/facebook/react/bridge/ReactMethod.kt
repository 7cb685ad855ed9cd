// Stand-in for React Native's ReactMethod: marks the methods that JavaScript may call.
package com.facebook.react.bridge

/**
 * Takes no arguments here, while React Native's ReactMethod has isBlockingSynchronousMethod.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod
