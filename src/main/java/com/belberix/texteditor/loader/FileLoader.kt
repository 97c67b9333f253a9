/*
 * Compresses image files into bitmaps on the io scheduler and delivers results to callbacks on the
 * Android main thread. Each load wraps a Compressor call in an Observable. The load calls onStart
 * on subscribe and a finishing hook after success or error. Its subscription goes into one shared
 * CompositeDisposable, so clear cancels all pending loads at once.
 */
package com.belberix.texteditor.loader

import android.graphics.Bitmap
import com.belberix.texteditor.feature.gallery.GalleryAdapter
import id.zelory.compressor.Compressor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

class FileLoader {
    private val disposable = CompositeDisposable()

    /**
     * Failures are only printed, so onResult is skipped while onStart and onFinish still run.
     */
    fun loadBitmap(file: File, compressor: Compressor, callback: Callback) {
        disposable.add(
            Observable.fromCallable {
                compressor
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .setQuality(90)
                    .compressToBitmap(file)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    callback.onStart()
                }
                .doFinally {
                    callback.onFinish()
                }
                .subscribe({
                    callback.onResult(it)
                }, {
                    it.printStackTrace()
                })
        )
    }

    fun loadGalleryItem(folder: File, compressor: Compressor, callback: LoadGalleryCallback) {
        disposable.add(
            Observable.fromCallable {
                // Names sort descending as strings, so "b.jpg" precedes "a.jpg" and "img_2"
                // precedes "img_10". Every file is compressed before the whole list is emitted at
                // once.
                folder.listFiles()?.toList()?.sortedByDescending { it.name }?.map {
                    GalleryAdapter.GalleryItem(
                        compressor.setCompressFormat(Bitmap.CompressFormat.WEBP).setQuality(90)
                            .compressToBitmap(it),
                        it
                    )
                }?.toList()
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { callback.onStart() }
                .doFinally { callback.onComplete() }
                .subscribe({
                    callback.onSuccess(it ?: arrayListOf())
                }, {
                    // An error with no message is passed on as an empty string.
                    callback.onError(it.message ?: "")
                })
        )
    }

    /**
     * Same flow as loadBitmap, but with quality 60 and the output capped at 200 by 300 pixels.
     */
    fun loadStickerBitmap(file: File, compressor: Compressor, callback: Callback) {
        disposable.add(
            Observable.fromCallable {
                compressor
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .setQuality(60)
                    .setMaxWidth(200)
                    .setMaxHeight(300)
                    .compressToBitmap(file)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    callback.onStart()
                }
                .doFinally {
                    callback.onFinish()
                }
                .subscribe({
                    callback.onResult(it)
                }, {
                    it.printStackTrace()
                })
        )
    }

    /**
     * Cancels pending loads, and the loader can still start new ones afterwards.
     */
    fun clear() {
        disposable.clear()
    }

    /**
     * Gallery results arrive as onStart, then onSuccess or onError, then onComplete.
     */
    interface LoadGalleryCallback {
        fun onStart()
        fun onSuccess(data: List<GalleryAdapter.GalleryItem>)
        fun onError(message: String)
        fun onComplete()
    }
}
