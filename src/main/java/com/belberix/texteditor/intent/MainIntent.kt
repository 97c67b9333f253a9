/*
 * Explicit intent for MainActivity that puts in no extras.
 */
package com.belberix.texteditor.intent

import android.content.Context
import android.content.Intent
import com.belberix.texteditor.MainActivity

class MainIntent(context: Context) : Intent(context, MainActivity::class.java)
