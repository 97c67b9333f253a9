/*
 * Shows one quote and its author on a background colour picked from a bundled image, and shares
 * the quote frame as a JPEG. The colour comes from a lazily built palette, so both frames get the
 * same swatch. Sharing renders the frame to a bitmap, writes it to a cache file and hands a
 * FileProvider URI to a chooser.
 */
package com.belberix.texteditor.feature.post

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import com.belberix.texteditor.R
import com.belberix.texteditor.SuntoActivity
import com.belberix.texteditor.feature.editor.Files
import com.belberix.texteditor.utils.FrameUtils
import com.belberix.texteditor.utils.PreferenceImpl
import java.io.FileOutputStream
import org.koin.android.ext.android.inject

class YourQuoteActivity : SuntoActivity() {

    private val pref: PreferenceImpl by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_poster)
        findViewById<FrameLayout>(R.id.main_frame).setBackgroundColor(colorSwatch.rgb)
        findViewById<LinearLayout>(R.id.quote_frame).setBackgroundColor(colorSwatch.rgb)

        findViewById<TextView>(R.id.txt_back).setOnClickListener {
            finish()
        }
        val list = resources.getStringArray(R.array.random_quotes)
        // Each entry holds the text and the author separated by @. Without an @, first and last
        // are the same string, so it appears in both views.
        val quote = list[pref.getTodayQuote(list.size)].split("@")
        findViewById<TextView>(R.id.your_quote).text = quote.first()
        findViewById<TextView>(R.id.author).text = quote.last()

        findViewById<TextView>(R.id.txt_share).setOnClickListener {
            val posterBitmap =
                FrameUtils.drawToBitmap(findViewById<LinearLayout>(R.id.quote_frame))
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/jpeg"
            val file = Files.createCacheFile(this, "share_cache.jpeg")

            val uri: Uri = FileProvider.getUriForFile(
                this@YourQuoteActivity,
                "com.belberix.textstyles.provider",
                file
            )
            FileOutputStream(file).use {
                // The image is written before the chooser starts, so the file is ready when the
                // target app reads it; JPEG quality is 90.
                posterBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                share.putExtra(Intent.EXTRA_STREAM, uri)
                startActivityForResult(Intent.createChooser(share, "Share Image"), SHARE_REQUEST)
            }
        }
    }

    private val colorSwatch: Palette.Swatch by lazy {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.color_code)
        Palette.Builder(bitmap).apply {
            addTarget(Target.LIGHT_MUTED)
            // random() throws if the palette yields no swatches; otherwise each launch may get a
            // different colour.
            maximumColorCount(40)
        }.generate().swatches.random()
    }

    companion object{
        const val SHARE_REQUEST = 1
    }
}
