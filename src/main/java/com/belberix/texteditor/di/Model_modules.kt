/*
 * Koin module that builds a new FlexModel for every request.
 */
package com.belberix.texteditor.di

import com.belberix.texteditor.model.FlexModel
import org.koin.dsl.module

val model_modules = module {
    factory { FlexModel(get(), get()) }
}
