// Stand-in for React Native's ReactViewGroup: a plain ViewGroup whose children React lays out.
package com.facebook.react.views.view

import android.content.Context
import android.view.ViewGroup

open class ReactViewGroup(context: Context) : ViewGroup(context) {
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}
