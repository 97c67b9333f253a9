/*
 * Shows the splash layout, starts image preloading through the injected FlexModel, and after
 * DURATION milliseconds opens the main screen.
 */
package com.belberix.texteditor

import android.content.Intent
import android.os.Bundle
import com.belberix.texteditor.intent.MainIntent
import com.belberix.texteditor.model.FlexModel
import com.belberix.texteditor.widget.SplashAnimation
import org.koin.android.ext.android.inject

class SplashActivity : SuntoActivity() {

    companion object {
        const val DURATION = 1800L
    }

    private val model by inject<FlexModel>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        findViewById<SplashAnimation>(R.id.logo).postDelayed({
            handleScreen()
        }, DURATION)

        model.preloadImage()

    }

    private fun handleScreen() {
        startActivity(MainIntent(this@SplashActivity))
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

}
