// Stand-in for React Native's ReactHost: the host that would run the JavaScript bundle.
package com.facebook.react

/**
 * Empty here, while React Native's ReactHost declares start, reload and destroy.
 */
interface ReactHost
