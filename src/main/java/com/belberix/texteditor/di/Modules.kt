/*
 * Koin module that registers preferences, the main editor, Firestore and Firebase Storage as
 * singles, so each is created once and then shared by every later request.
 */
package com.belberix.texteditor.di

import com.belberix.texteditor.editor.MainEditorImpl
import com.belberix.texteditor.utils.PreferenceImpl
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import org.koin.dsl.module

val app_module = module {
    single { PreferenceImpl(get()) }
    single { MainEditorImpl() }
    single { FirebaseFirestore.getInstance() }
    single { Firebase.storage }
}
