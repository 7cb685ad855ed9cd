/*
 * Hooks Robolectric's per-test environment setup so that SoLoader's test mode is set again before
 * every test's application is created.
 */
package com.miriren.start

import com.facebook.soloader.SoLoader

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * The host here, Robolectric, has no native libraries: SoLoader's own test mode says so before
 * each Application is created, so MainApplication's SoLoader.init finds no library directory to
 * read. Registered in META-INF/services.
 */
class NoNativeLibraries : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = SoLoader.setInTestMode()
}
