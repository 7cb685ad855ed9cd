// Stand-in for React Native's DefaultReactHost: no JavaScript engine runs here, so the host it
// gives only keeps the ReactNativeHost it was built from.
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost

object DefaultReactHost {
    class Host(val reactNativeHost: ReactNativeHost) : ReactHost

    @JvmStatic
    fun getDefaultReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost = Host(reactNativeHost)
}
