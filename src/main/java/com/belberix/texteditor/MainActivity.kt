/*
 * Hosts the home screen: a bottom bar with a centered button, a search layout with tabs, and a
 * two-column grid of templates loaded through FlexModel. onCreate wires the buttons to the editor,
 * search and gallery screens, sizes the grid below the search layout after its first layout pass,
 * creates the adapter, and only then calls setup to load data. Loading state is shown through a
 * loading overlay and a connection message, which the FlexModel callbacks toggle. Picking a
 * template opens the editor with that Flex; picking a tab filters the adapter by tag.
 */
package com.belberix.texteditor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.belberix.texteditor.entity.Flex
import com.belberix.texteditor.feature.gallery.GalleryActivity
import com.belberix.texteditor.intent.EditorIntent
import com.belberix.texteditor.intent.SearchIntent
import com.belberix.texteditor.model.FlexModel
import com.belberix.texteditor.utils.AndroidUtils
import com.belberix.texteditor.utils.TemplateAdapter
import com.belberix.texteditor.widget.MainSearchLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.koin.android.ext.android.inject

class MainActivity : SuntoActivity() {

    /**
     * Assigned partway through onCreate; the tab and load callbacks read it, and reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var templateAdapter: TemplateAdapter
    /**
     * Resolved lazily from Koin on first use, which happens in setup.
     */
    private val model by inject<FlexModel>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<BottomAppBar>(R.id.main_bar).apply {
            fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER
        }

        findViewById<FloatingActionButton>(R.id.btn_poster).apply {
            setOnClickListener {
                startActivity(EditorIntent(this@MainActivity))
            }
        }

        findViewById<MainSearchLayout>(R.id.layout_search).apply {

            setupOnClickListener(object : MainSearchLayout.OnSearchLayoutClickListener {

                override fun onButtonSearchClick() {
                    startActivity(SearchIntent(this@MainActivity))
                }

                override fun onTabSelected(tag: String) {
                    // Filtering happens in the adapter; the tab's tag string is passed through
                    // unchanged.
                    templateAdapter.filterBy(tag)
                }

            })

        }

        findViewById<MainSearchLayout>(R.id.layout_search).apply {

            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {

                    // Removing the listener on its first call applies the margins once; otherwise
                    // each relayout would add another dp(3F) to the bottom margin.
                    view.removeOnLayoutChangeListener(this)

                    this@MainActivity.findViewById<RecyclerView>(R.id.template_container).apply {

                        // The cast assumes the grid's parent is a CoordinatorLayout; reassigning
                        // layoutParams makes the new margins take effect.
                        layoutParams = (layoutParams as CoordinatorLayout.LayoutParams).apply {
                            // Top margin is the search layout's measured height plus dp(3F),
                            // truncated to Int, so the grid starts just below it.
                            topMargin = (view.measuredHeight + AndroidUtils.dp(3F)).toInt()
                            bottomMargin = (bottomMargin + AndroidUtils.dp(3F)).toInt()
                        }

                    }

                }

            })

        }

        findViewById<TextView>(R.id.btn_option).apply {
            setOnClickListener {
                startActivity(EditorIntent(this@MainActivity))
            }
        }

        findViewById<TextView>(R.id.txt_save).apply {
            setOnClickListener {
                startActivity(Intent(this@MainActivity, GalleryActivity::class.java))
            }
        }

        templateAdapter = TemplateAdapter(object : TemplateAdapter.OnTemplateClickListener {

            override fun onItemClick(flex: Flex) {
                startActivity(EditorIntent(this@MainActivity, flex))
            }

        })

        // Two vertical columns; this gap strategy lets the layout manager move items between
        // columns to close gaps left by uneven item heights.
        StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
            gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        }.also {

            findViewById<RecyclerView>(R.id.template_container).apply {

                layoutManager = it
                adapter = templateAdapter

            }

        }

        // Runs after templateAdapter is assigned, because onSuccess passes the loaded list to it.
        setup()

    }

    private fun hideLoading() {
        findViewById<FrameLayout>(R.id.loading_container).apply {
            visibility = View.GONE
        }
    }

    private fun setup() {

        model.getFlexes(object : FlexModel.OnGetListener {
            // Clears any earlier connection message and shows the overlay while loading.
            override fun onStart() {

                findViewById<TextView>(R.id.connection_message).apply {
                    visibility = View.INVISIBLE
                }

                findViewById<FrameLayout>(R.id.loading_container).apply {
                    visibility = View.VISIBLE
                }

            }

            // A failure hides the loading overlay and shows the connection message beside the
            // toast.
            override fun onFailure(ex: Exception) {
                hideLoading()
                findViewById<TextView>(R.id.connection_message).apply {
                    visibility = View.VISIBLE
                }
                Toast.makeText(this@MainActivity, ex.message, Toast.LENGTH_LONG).show()
            }

            override fun onSuccess(flexes: List<Flex>) {

                // An empty result shows the connection message but leaves the loading overlay
                // visible, since hideLoading runs only in the non-empty branch and in onFailure.
                if (flexes.isEmpty()) {
                    findViewById<TextView>(R.id.connection_message).apply {
                        visibility = View.VISIBLE
                    }
                } else {
                    hideLoading()
                    templateAdapter.update(flexes)
                }
            }

        })

    }

}
