package com.belberix.texteditor

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen; shares the app's AppCompat theme and behaviour.
 */
open class SuntoActivity : AppCompatActivity()
