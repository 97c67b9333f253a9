/*
 * Explicit intent that opens LoginActivity and carries no extras.
 */
package com.belberix.texteditor.intent

import android.content.Context
import android.content.Intent
import com.belberix.texteditor.feature.LoginActivity

class LoginIntent(context: Context) : Intent(context, LoginActivity::class.java)
