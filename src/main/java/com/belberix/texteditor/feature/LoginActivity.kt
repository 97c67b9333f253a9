/*
 * Shows the login screen by inflating the login_activity layout when this SuntoActivity subclass
 * is created.
 */
package com.belberix.texteditor.feature

import android.os.Bundle
import com.belberix.texteditor.R
import com.belberix.texteditor.SuntoActivity

class LoginActivity : SuntoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
    }
}
