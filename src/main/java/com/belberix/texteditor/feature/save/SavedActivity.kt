package com.belberix.texteditor.feature.save

import com.belberix.texteditor.SuntoActivity

/**
 * 效果保存页面
 */
class SavedActivity : SuntoActivity() {
}
