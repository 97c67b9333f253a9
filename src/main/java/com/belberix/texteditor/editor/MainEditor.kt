/*
 * Marker type with no members, implemented by MainEditorImpl.
 */
package com.belberix.texteditor.editor

interface MainEditor
