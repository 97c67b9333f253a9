/*
 * Application subclass that stores itself in a static field when constructed, then starts Koin in
 * onCreate with the app and model modules, so that dependencies can be injected.
 */
package com.belberix.texteditor

import android.content.res.Resources
import androidx.multidex.MultiDexApplication
import com.belberix.texteditor.di.app_module
import com.belberix.texteditor.di.model_modules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class SuntoApp : MultiDexApplication() {

    init {
        instance = this
    }


    override fun onCreate() {
        super.onCreate()

        startKoin {
            androidContext(this@SuntoApp)
            modules(listOf(app_module, model_modules))
        }
    }

    companion object {
        private var instance: SuntoApp? = null

        /**
         * The cast fails if this is read before the Application object exists.
         */
        val app: SuntoApp get() = instance as SuntoApp
        val resources: Resources get() = app.resources
    }
}
