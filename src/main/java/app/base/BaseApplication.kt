package app.base

import android.app.Application

import dagger.hilt.android.HiltAndroidApp

/**
 * The Hilt application root. With no Hilt Gradle plugin to rewrite the superclass, it extends the
 * kapt-generated Hilt_BaseApplication itself.
 */
@HiltAndroidApp(Application::class)
open class BaseApplication : Hilt_BaseApplication()
