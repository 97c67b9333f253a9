package com.belberix.texteditor.entity

/**
 * Value type of EditorFrame's view map; it holds no state.
 */
class StyleInfo
