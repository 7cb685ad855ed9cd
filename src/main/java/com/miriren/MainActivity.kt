package com.miriren

import android.app.Activity

/**
 * Hosts the JavaScript screens, which are not part of this project; both widgets open it.
 */
class MainActivity : Activity()
