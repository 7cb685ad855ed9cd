// Stand-in for React Native's ReactApplicationContext: a Context over the application.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

class ReactApplicationContext(context: Context) : ContextWrapper(context.applicationContext)
