/*
 * Shows the images in the app-specific external files directory as a two-column staggered grid,
 * with a full-screen preview and share and delete actions. FileLoader fills the GalleryAdapter
 * through a callback that also shows and hides a loading overlay; when the launching intent marks
 * a save, the first item opens in the preview at once. Tapping an item opens it in
 * PhotoPreviewFrame, and swiping there loads the neighbouring image as the back image. Selecting
 * items shows share and delete, which act on the selection; when nothing is selected, share uses
 * the file shown in the preview.
 */
package com.belberix.texteditor.feature.gallery

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.belberix.texteditor.R
import com.belberix.texteditor.SuntoActivity
import com.belberix.texteditor.intent.GalleryIntent
import com.belberix.texteditor.loader.FileLoader
import com.belberix.texteditor.utils.IntentUtils
import com.belberix.texteditor.widget.PhotoPreviewFrame

import id.zelory.compressor.Compressor

import kotlinx.android.synthetic.main.activity_galery.*

import java.io.File
import java.util.ArrayList

class GalleryActivity : SuntoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galery)

        // Back first closes an open preview, hiding share with it, and finishes the activity only
        // when no preview is showing.
        txt_back.setOnClickListener {

            if (preview_container.visibility == View.VISIBLE) {
                preview_container.visibility = View.GONE
                btn_share.visibility = View.GONE
            } else {
                finish()
            }
        }

        val adapter = GalleryAdapter()

        gallery_list.adapter = adapter
        gallery_list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        val loader = FileLoader()

        // Loads gallery items from the app-specific external files directory with a Compressor;
        // the callback drives the loading overlay and fills the adapter.
        loader.loadGalleryItem(
            getExternalFilesDir(null)!!,
            Compressor(this),
            object : FileLoader.LoadGalleryCallback {
                override fun onStart() {
                    loading_container.visibility = View.VISIBLE
                }

                override fun onSuccess(data: List<GalleryAdapter.GalleryItem>) {

                    adapter.setFiles(data)

                    // When GalleryIntent reports saving, item 0 of the freshly set list goes
                    // straight into the preview with share visible.
                    if(GalleryIntent(intent).isSaving()) {
                        val file = adapter.getFileItem(0)
                        val bitmap = adapter.getItem(0)

                        preview_container.visibility = View.VISIBLE
                        btn_share.visibility = View.VISIBLE
                        preview_frame.setFrontImage(file, bitmap, 0)
                    }
                }

                override fun onComplete() {
                    loading_container.visibility = View.GONE
                }

                override fun onError(message: String) {

                }

            }
        )

        // Runs on every layout pass of the grid, so the empty-state button follows the adapter
        // count: visible with 0 items, invisible otherwise.
        gallery_list.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            btn_empty.visibility = if (adapter.itemCount > 0) View.INVISIBLE else View.VISIBLE
        }

        // load the neighbouring image behind the preview while swiping
        preview_frame.setOnScrollListener(object : PhotoPreviewFrame.OnScrollingListener{
            // A positive delta preloads the next item, anything else the previous one. With 5
            // items at position 3, a positive delta loads index 4; at position 4 nothing loads,
            // because 5 is not below itemCount. At position 0 a non-positive delta gives -1, which
            // is skipped.
            override fun onScrollStart(delta: Float) {

                //positive
                if (delta > 0) {
                    val adjacent = preview_frame.currentPosition + 1
                    if (adjacent <  adapter.itemCount) {
                        preview_frame.setBackImage(adapter.getFileItem(adjacent), adapter.getItem(adjacent), adjacent)
                    }

                } else {
                    //negative
                    val adjacent = preview_frame.currentPosition - 1
                    if (adjacent >=  0) {
                        preview_frame.setBackImage(adapter.getFileItem(adjacent), adapter.getItem(adjacent), adjacent)
                    }
                }
            }
        })


        adapter.setOnPreviewClickListener(object : GalleryAdapter.OnPreviewClickListener{
            // Passes the tapped position to the preview frame together with its file and bitmap;
            // the swipe handler reads preview_frame.currentPosition to pick neighbours.
            override fun onPreviewClick(position: Int) {
                val bitmap = adapter.getItem(position)
                val file = adapter.getFileItem(position)

                preview_container.visibility = View.VISIBLE
                btn_share.visibility = View.VISIBLE
                preview_frame.setFrontImage(file, bitmap, position)
            }

            // Entering selection shows share and delete; leaving it makes them INVISIBLE, so they
            // keep their layout space.
            override fun onSelectedChange(isSelecting: Boolean) {
                if (isSelecting) {
                    btn_share.visibility = View.VISIBLE
                    btn_delete.visibility = View.VISIBLE
                } else {
                    btn_share.visibility = View.INVISIBLE
                    btn_delete.visibility = View.INVISIBLE
                }
            }

        })


        // Shares all selected files as one list. With no selection it shares the previewed file,
        // and it does nothing if the frame holds no file.
        btn_share.setOnClickListener {

            val files = adapter.getSelected()
            val list = ArrayList<File>()
            for (item in files) {
                list.add(item.file)
            }

            if (list.isNotEmpty()) {
                IntentUtils.shareImages(this, list)
            } else {
                val file = preview_frame.file
                if (file != null) {
                    IntentUtils.shareImage(this, file)
                }
            }
        }

        // Deletes each selected file that still exists on disk, then hides both action buttons and
        // tells the adapter which items were removed.
        btn_delete.setOnClickListener {
            val files = adapter.getSelected()

            for (item in files) {
                val file = item.file
                if (file.exists()) {
                    file.delete()
                }
            }

            btn_delete.visibility = View.INVISIBLE
            btn_share.visibility = View.INVISIBLE

            adapter.notifyRemoved(files)
        }
    }

}
