/*
 * Builds a two-part tool panel for an editor. The top part is a horizontal, snapping list of tool
 * titles; the bottom part is a container that shows one tool sub-layout at a time. Each
 * constructor inflates the panel and creates every sub-layout once against that container. It
 * gives the colour-based sub-layouts the shared swatch list and routes all of their callbacks into
 * one OnToolChangeListener. Callers pick a tool set with defaultFilter, textFilter or styleFilter.
 * Each stores the selected command and resets the adapter; binding then calls updateTools with the
 * selected title's string id, which swaps in the matching sub-layout.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R
import com.belberix.texteditor.tools.Fonts
import com.belberix.texteditor.widget.entity.Command

/**
 * All three constructors do the same inflation, wiring and initial updateTools call. A change to
 * that setup has to be made in each of them, or views created from code and from XML will behave
 * differently.
 */
class ToolBoxLayout : FrameLayout {

    /**
     * This is the single outbound channel for tool changes: each sub-layout callback that does any
     * work ends in one of these methods. Fonts reach the listener as an Int resource rather than a
     * Fonts value.
     */
    interface OnToolChangeListener {
        fun onStyleClick(item: Command)
        fun onStrokeColorChange(color: Int)
        fun onStrokeWidthChange(value: Float)
        fun onLayerColorChange(color: Int)
        fun onLayerAlphaChange(value: Float)
        fun onFontChange(resource: Int)
        fun onRotationChange(angle: Float)
        fun onColorChange(color: Int)
        fun onColorAlphaChange(value: Float)
        fun onTextSizeChange(value: Float)
        fun onAlignChange(value: Int)
        fun onAlignAbsoluteCenter()
        fun onTextWidthChange(value: Float)
        fun onTextBackgroundChange(value: Int)
        fun onTextBackgroundAlphaChange(value: Float)
    }

    /**
     * These are the codes passed to ToolBoxAdapter.filter. Any value other than TEXT_FILTERS or
     * STYLE_FILTERS falls through to the default tool list.
     */
    companion object {
        const val DEFAULT_FILTERS = 0
        const val TEXT_FILTERS = 1
        const val STYLE_FILTERS = 2
    }

    /**
     * This holds the tool titles. It is bound to adapter and snapped by snapHelper in every
     * constructor.
     */
    private val reToolBox: RecyclerView
    /**
     * Holds the current sub-layout's root view. updateTools clears it before adding, so after that
     * call it holds at most one root.
     */
    private val container: FrameLayout
    /**
     * The same helper is attached to reToolBox and queried by updateSnapper, so both use the same
     * snap target.
     */
    private val snapHelper = LinearSnapHelper()
    /**
     * Created in the property initializer, which runs before each constructor body, so the adapter
     * exists when the body assigns it to reToolBox.
     */
    val adapter = ToolBoxAdapter()
    /**
     * Nullable: every forwarding callback uses a safe call, so events raised before a listener is
     * set are dropped.
     */
    var listener: OnToolChangeListener? = null
    /**
     * Set by textFilter and styleFilter and cleared by defaultFilter. updateTools hands it to the
     * sub-layouts that take an entity, so they may receive null.
     */
    var selectedCommand: Command? = null

    // Swatches taken from the colour chart drawable, with white and black placed first
    private val colorSwatches: List<Palette.Swatch> by lazy {
        // Runs lazily on first access, which is the first setup call inside a constructor; by then
        // super has run, so resources can be read.
        val rawBitmap = BitmapFactory.decodeResource(resources, R.drawable.color_code)
        // Palette quantises the chart image, keeping no more than 40 colours, and returns its
        // swatches in a mutable copy so the two fixed entries can be inserted.
        val swatches = Palette.Builder(rawBitmap).addTarget(Target.LIGHT_MUTED).maximumColorCount(40).generate().swatches.toMutableList()
        swatches.add(0, Palette.Swatch(Color.WHITE, 1))
        swatches.add(1, Palette.Swatch(Color.BLACK, 2))
        // This one list instance is shared by the colour, stroke, layer and background
        // sub-layouts.
        swatches
    }

    /**
     * Each sub-layout is built once per view. updateTools only re-attaches these existing roots,
     * so their state is not rebuilt on a tool switch.
     */
    private val colorLayout: ColorToolLayout
    private val strokeLayout: StrokeLayout
    private val layerLayout: LayerLayout
    private val styleLayout: ShapeTooLayout
    private val fontLayout: FontToolLayout
    private val alignLayout: AlignmentLayout
    private val rotationLayout: RotationLayout
    private val sizeLayout: TextStyleLayout
    private val backgroundLayout: BackgroundLayout
    private val stickerLayout: StickerLayout

    constructor(context: Context) : super(context) {
        // With this as the root, inflate attaches tool_box_layout to this view and returns this
        // view, so the lookups below search the inflated children.
        val rootView = inflate(getContext(), R.layout.tool_box_layout, this)
        reToolBox = rootView.findViewById(R.id.re_tool_box)
        container = rootView.findViewById(R.id.main_container)
        reToolBox.adapter = adapter
        snapHelper.attachToRecyclerView(reToolBox)

        colorLayout = ColorToolLayout(getContext(), container)
        colorLayout.setup(colorSwatches)
        colorLayout.setOnColorClickListener(object : ColorToolLayout.OnColorClickListener {
            override fun onColorClick(value: Int) {
                listener?.onColorChange(value)
            }

            override fun onColorAlphaChange(value: Float) {
                listener?.onColorAlphaChange(value)
            }

            override fun onRemoveLayerClick() {

            }
        })

        strokeLayout = StrokeLayout(getContext(), container)
        strokeLayout.setup(colorSwatches)
        strokeLayout.setOnStrokeLayoutListener(object : StrokeLayout.OnStrokeLayoutListener {
            override fun onStrokeColorClick(value: Int) {
                listener?.onStrokeColorChange(value)
            }

            override fun onStrokeWidthChange(value: Float) {
                listener?.onStrokeWidthChange(value)
            }
        })

        layerLayout = LayerLayout(getContext(), container)
        layerLayout.setup(colorSwatches)
        layerLayout.setOnLayerClickListener(object : LayerLayout.OnLayerClickListener {
            override fun onAddLayerClick(value: Int) {
                listener?.onLayerColorChange(value)
            }

            override fun onValueChange(value: Float) {
                listener?.onLayerAlphaChange(value)
            }
        })

        styleLayout = ShapeTooLayout(getContext(), container)
        styleLayout.setStyleClickListener(object : ShapeTooLayout.OnStyleClickListener {
            override fun onStyleClick(item: Command) {
                listener?.onStyleClick(item)
            }
        })

        fontLayout = FontToolLayout(getContext(), container)
        fontLayout.setOnTypeFaceChangeListener(object : FontToolLayout.OnTypeFaceChangeListener {
            override fun onFontChange(typeface: Fonts) {
                // createFont is called on each change and only its resource field is forwarded.
                listener?.onFontChange(typeface.createFont().resource)
            }
        })

        alignLayout = AlignmentLayout(getContext(), container)
        alignLayout.setOnAlignmentClickListener(object : AlignmentLayout.OnAlignmentListener {
            override fun onAlignClick(value: Int) {
                listener?.onAlignChange(value)
            }

            override fun alignAbsoluteCenter() {
                listener?.onAlignAbsoluteCenter()
            }
        })

        rotationLayout = RotationLayout(getContext(), container)
        rotationLayout.setOnRotationChangeListener(object: RotationLayout.OnRotationChangeListener {
            override fun onRotationChange(angle: Float) {
                listener?.onRotationChange(angle)
            }
        })

        sizeLayout = TextStyleLayout(getContext(), container)
        sizeLayout.setOnTextStyleListener(object: TextStyleLayout.OnTextStyleLayoutListener {
            override fun onFontSizeChange(value: Float) {
                listener?.onTextSizeChange(value)
            }

            override fun onTextWidthChange(value: Float) {
                listener?.onTextWidthChange(value)
            }
        })

        backgroundLayout = BackgroundLayout(getContext(), container)
        backgroundLayout.setup(colorSwatches)
        backgroundLayout.setOnColorClickListener(object : BackgroundLayout.OnColorClickListener {
            override fun onColorClick(value: Int) {
                listener?.onTextBackgroundChange(value)
            }

            override fun onColorAlphaChange(value: Float) {
                listener?.onTextBackgroundAlphaChange(value)
            }
        })

        stickerLayout = StickerLayout(getContext(), container)

        // Shows the layers tool first. This matches defaultTools, whose first entry the adapter
        // selects at index 0.
        updateTools(R.string.text_layers)
    }

    /**
     * Constructor used when inflating from XML. The wiring matches the code-only constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val rootView = inflate(getContext(), R.layout.tool_box_layout, this)
        reToolBox = rootView.findViewById(R.id.re_tool_box)
        container = rootView.findViewById(R.id.main_container)
        reToolBox.adapter = adapter
        snapHelper.attachToRecyclerView(reToolBox)

        colorLayout = ColorToolLayout(getContext(), container).apply {
            setup(colorSwatches)
            setOnColorClickListener(object : ColorToolLayout.OnColorClickListener {
                override fun onColorClick(value: Int) {
                    // The qualified this@ToolBoxLayout keeps the call on this view's listener,
                    // even though the apply block's receiver is the colour sub-layout.
                    this@ToolBoxLayout.listener?.onColorChange(value)
                }

                override fun onColorAlphaChange(value: Float) {
                    this@ToolBoxLayout.listener?.onColorAlphaChange(value)
                }

                override fun onRemoveLayerClick() {

                }
            })

        }

        strokeLayout = StrokeLayout(getContext(), container)
        strokeLayout.setup(colorSwatches)
        strokeLayout.setOnStrokeLayoutListener(object : StrokeLayout.OnStrokeLayoutListener {
            override fun onStrokeColorClick(value: Int) {
                listener?.onStrokeColorChange(value)
            }

            override fun onStrokeWidthChange(value: Float) {
                listener?.onStrokeWidthChange(value)
            }
        })

        layerLayout = LayerLayout(getContext(), container)
        layerLayout.setup(colorSwatches)
        layerLayout.setOnLayerClickListener(object : LayerLayout.OnLayerClickListener {
            override fun onAddLayerClick(value: Int) {
                listener?.onLayerColorChange(value)
            }

            override fun onValueChange(value: Float) {
                listener?.onLayerAlphaChange(value)
            }
        })

        styleLayout = ShapeTooLayout(getContext(), container)
        styleLayout.setStyleClickListener(object : ShapeTooLayout.OnStyleClickListener {
            override fun onStyleClick(item: Command) {
                listener?.onStyleClick(item)
            }
        })

        fontLayout = FontToolLayout(getContext(), container)
        fontLayout.setOnTypeFaceChangeListener(object : FontToolLayout.OnTypeFaceChangeListener {
            override fun onFontChange(typeface: Fonts) {
                listener?.onFontChange(typeface.createFont().resource)
            }
        })

        alignLayout = AlignmentLayout(getContext(), container)
        alignLayout.setOnAlignmentClickListener(object : AlignmentLayout.OnAlignmentListener {
            override fun onAlignClick(value: Int) {
                listener?.onAlignChange(value)
            }

            override fun alignAbsoluteCenter() {
                listener?.onAlignAbsoluteCenter()
            }
        })

        rotationLayout = RotationLayout(getContext(), container)
        rotationLayout.setOnRotationChangeListener(object: RotationLayout.OnRotationChangeListener {
            override fun onRotationChange(angle: Float) {
                listener?.onRotationChange(angle)
            }
        })

        sizeLayout = TextStyleLayout(getContext(), container)
        sizeLayout.setOnTextStyleListener(object: TextStyleLayout.OnTextStyleLayoutListener {
            override fun onFontSizeChange(value: Float) {
                listener?.onTextSizeChange(value)
            }

            override fun onTextWidthChange(value: Float) {
                listener?.onTextWidthChange(value)
            }
        })

        backgroundLayout = BackgroundLayout(getContext(), container)
        backgroundLayout.setup(colorSwatches)
        backgroundLayout.setOnColorClickListener(object : BackgroundLayout.OnColorClickListener {
            override fun onColorClick(value: Int) {
                listener?.onTextBackgroundChange(value)
            }

            override fun onColorAlphaChange(value: Float) {
                listener?.onTextBackgroundAlphaChange(value)
            }
        })

        stickerLayout = StickerLayout(getContext(), container)

        updateTools(R.string.text_layers)
    }

    /**
     * Constructor taking a default style attribute. Its setup matches the other two constructors.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val rootView = inflate(getContext(), R.layout.tool_box_layout, this)
        reToolBox = rootView.findViewById(R.id.re_tool_box)
        container = rootView.findViewById(R.id.main_container)
        reToolBox.adapter = adapter
        snapHelper.attachToRecyclerView(reToolBox)

        colorLayout = ColorToolLayout(getContext(), container).apply {
            setup(colorSwatches)
            setOnColorClickListener(object : ColorToolLayout.OnColorClickListener {
                override fun onColorClick(value: Int) {
                    this@ToolBoxLayout.listener?.onColorChange(value)
                }

                override fun onColorAlphaChange(value: Float) {
                    this@ToolBoxLayout.listener?.onColorAlphaChange(value)
                }

                override fun onRemoveLayerClick() {

                }
            })

        }

        strokeLayout = StrokeLayout(getContext(), container)
        strokeLayout.setup(colorSwatches)
        strokeLayout.setOnStrokeLayoutListener(object : StrokeLayout.OnStrokeLayoutListener {
            override fun onStrokeColorClick(value: Int) {
                listener?.onStrokeColorChange(value)
            }

            override fun onStrokeWidthChange(value: Float) {
                listener?.onStrokeWidthChange(value)
            }
        })

        layerLayout = LayerLayout(getContext(), container)
        layerLayout.setup(colorSwatches)
        layerLayout.setOnLayerClickListener(object : LayerLayout.OnLayerClickListener {
            override fun onAddLayerClick(value: Int) {
                listener?.onLayerColorChange(value)
            }

            override fun onValueChange(value: Float) {
                listener?.onLayerAlphaChange(value)
            }
        })

        styleLayout = ShapeTooLayout(getContext(), container)
        styleLayout.setStyleClickListener(object : ShapeTooLayout.OnStyleClickListener {
            override fun onStyleClick(item: Command) {
                listener?.onStyleClick(item)
            }
        })

        fontLayout = FontToolLayout(getContext(), container)
        fontLayout.setOnTypeFaceChangeListener(object : FontToolLayout.OnTypeFaceChangeListener {
            override fun onFontChange(typeface: Fonts) {
                listener?.onFontChange(typeface.createFont().resource)
            }
        })

        alignLayout = AlignmentLayout(getContext(), container)
        alignLayout.setOnAlignmentClickListener(object : AlignmentLayout.OnAlignmentListener {
            override fun onAlignClick(value: Int) {
                listener?.onAlignChange(value)
            }

            override fun alignAbsoluteCenter() {
                listener?.onAlignAbsoluteCenter()
            }
        })

        rotationLayout = RotationLayout(getContext(), container)
        rotationLayout.setOnRotationChangeListener(object: RotationLayout.OnRotationChangeListener {
            override fun onRotationChange(angle: Float) {
                listener?.onRotationChange(angle)
            }
        })

        sizeLayout = TextStyleLayout(getContext(), container)
        sizeLayout.setOnTextStyleListener(object: TextStyleLayout.OnTextStyleLayoutListener {
            override fun onFontSizeChange(value: Float) {
                listener?.onTextSizeChange(value)
            }

            override fun onTextWidthChange(value: Float) {
                listener?.onTextWidthChange(value)
            }
        })

        backgroundLayout = BackgroundLayout(getContext(), container)
        backgroundLayout.setup(colorSwatches)
        backgroundLayout.setOnColorClickListener(object : BackgroundLayout.OnColorClickListener {
            override fun onColorClick(value: Int) {
                listener?.onTextBackgroundChange(value)
            }

            override fun onColorAlphaChange(value: Float) {
                listener?.onTextBackgroundAlphaChange(value)
            }
        })

        stickerLayout = StickerLayout(getContext(), container)

        updateTools(R.string.text_layers)
    }

    /**
     * Replaces any earlier listener, so only one receiver gets callbacks. Assigning the public
     * listener property has the same effect.
     */
    fun setOnToolChangeListener(listener: OnToolChangeListener) {
        this.listener = listener
    }

    /**
     * calculateDistanceToFinalSnap gives the [dx, dy] that brings the tapped view to the snap
     * target. For example, a view whose centre is 120 px right of the list centre yields [120, 0],
     * and the list scrolls 120 px. A missing layout manager gives null, and a zero distance skips
     * the scroll.
     */
    fun updateSnapper(view: View) {
        val snapDistance: IntArray? = reToolBox.layoutManager?.let {
            snapHelper.calculateDistanceToFinalSnap(
                    it,
                    view
            )
        }
        if (snapDistance != null && (snapDistance[0] != 0 || snapDistance[1] != 0)) {
            reToolBox.smoothScrollBy(snapDistance[0], snapDistance[1])
        }
    }

    /**
     * Clears the container first, so a resource id not listed here leaves it empty. Background,
     * colour, size and stroke get selectedCommand through setEntity, font through setup and
     * rotation through setupEntity. Layers, stickers, alignment and styles get no entity.
     */
    fun updateTools(resource: Int) {
        container.removeAllViews()
        when (resource) {
            R.string.text_background -> {
                backgroundLayout.setEntity(selectedCommand)
                container.addView(backgroundLayout.root)
            }
            R.string.text_color -> {
                colorLayout.setEntity(selectedCommand)
                container.addView(colorLayout.root)
            }
            R.string.text_font -> {
                fontLayout.setup(selectedCommand)
                container.addView(fontLayout.root)
            }
            R.string.text_layers -> {
                // The layer sub-layout's background state comes from defaultFilter rather than
                // from selectedCommand.
                container.addView(layerLayout.root)
            }
            R.string.text_rotate -> {
                rotationLayout.setupEntity(selectedCommand)
                // Rotation, stickers and styles expose their root through getRoot(), not a root
                // property.
                container.addView(rotationLayout.getRoot())
            }
            R.string.text_size -> {
                sizeLayout.setEntity(selectedCommand)
                container.addView(sizeLayout.root)
            }
            R.string.text_stickers -> {
                container.addView(stickerLayout.getRoot())
            }
            R.string.text_style_align -> {
                container.addView(alignLayout.root)
            }
            R.string.text_styles -> {
                container.addView(styleLayout.getRoot())
            }
            R.string.txt_stroke -> {
                strokeLayout.setEntity(selectedCommand)
                container.addView(strokeLayout.root)
            }
        }
    }

    /**
     * Clears the command and updates the layer preview before refiltering, so the rebind shows the
     * layers tool without a stale entity.
     */
    fun defaultFilter(layerColor: Int, alpha: Float) {
        selectedCommand = null
        layerLayout.setLayerBackground(layerColor, alpha)
        adapter.filter(DEFAULT_FILTERS)
    }

    /**
     * The command is stored before filtering, so the rebind that follows hands this command to the
     * text sub-layouts.
     */
    fun textFilter(command: Command) {
        selectedCommand = command
        adapter.filter(TEXT_FILTERS)
    }

    /**
     * Same order as textFilter, but it switches to the shorter shape tool list.
     */
    fun styleFilter(command: Command) {
        selectedCommand = command
        adapter.filter(STYLE_FILTERS)
    }

    /**
     * This is an inner class so binding can call the outer updateTools, updateSnapper and
     * getContext.
     */
    inner class ToolBoxAdapter : RecyclerView.Adapter<Holder>() {
        /**
         * This is an index into activeTools, not a resource id. filter resets it to 0, so each new
         * tool set opens on its first entry.
         */
        var selected = 0
        /**
         * These are string resource ids. Each one is both the title shown for an item and the key
         * updateTools switches on.
         */
        private val textTools = arrayListOf(
            R.string.text_font,
            R.string.text_color,
            R.string.txt_stroke,
            R.string.text_background,
            R.string.text_size,
            R.string.text_rotate,
            R.string.text_style_align
        )

        /**
         * Shapes get colour, alignment and rotation only. The colour entry leads, so it opens
         * first after styleFilter.
         */
        private val shapeTools = arrayListOf(
            R.string.text_color,
            R.string.text_style_align,
            R.string.text_rotate
        )

        /**
         * These tools are shown when no command is selected.
         */
        private val defaultTools = arrayListOf(
            R.string.text_layers,
            R.string.text_styles,
            R.string.text_stickers
        )

        /**
         * This is the list currently bound. It starts as defaultTools and is replaced in place by
         * filter.
         */
        private val activeTools = arrayListOf<Int>()

        init {
            activeTools.addAll(defaultTools)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.view_tool, parent, false))
        }

        override fun getItemCount(): Int {
            return activeTools.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {

            // The selected position gets the highlight drawable with white text; every other
            // position gets a transparent background with the accent colour. Because clicks rebind
            // all items, the previous highlight is cleared on the next pass.
            if (selected == position) {
                holder.view.background = ContextCompat.getDrawable(getContext(), R.drawable.bg_selected_tool)
                holder.updateTextColor(ContextCompat.getColor(getContext(), android.R.color.white))
            } else {
                holder.view.setBackgroundColor(Color.TRANSPARENT)
                holder.updateTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
            }
            // getText returns a CharSequence, so toString drops any styling in the resource.
            holder.setup(getContext().getText(activeTools[position]).toString())

            // Every bind re-shows the selected tool, not the tool for this position. For example,
            // after textFilter, binding any item with selected at 0 attaches the font sub-layout
            // with the current command.
            updateTools(activeTools[selected])

            // The listener captures the position from this bind, so it relies on
            // notifyDataSetChanged rebinding every item after each selection or filter change.
            holder.view.setOnClickListener {
                selected = position
                // Snaps the tapped view to the centre before the rebind, so the scroll starts from
                // the current layout.
                updateSnapper(it)
                notifyDataSetChanged()
            }
        }

        /**
         * Rebuilds activeTools from the fixed lists and resets selected to 0. notifyDataSetChanged
         * then rebinds every item, which also runs updateTools for the first tool of the new set.
         */
        fun filter(filter: Int) {
            selected = 0
            activeTools.clear()
            when (filter) {
                TEXT_FILTERS -> {
                    activeTools.addAll(textTools)
                }
                STYLE_FILTERS -> {
                    activeTools.addAll(shapeTools)
                }
                else -> {
                    activeTools.addAll(defaultTools)
                }
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Each method looks up txt_title again rather than caching it. Both rely on view_tool
     * containing a TextView with that id.
     */
    class Holder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setup(title: String) {
            view.findViewById<TextView>(R.id.txt_title).text = title
        }

        fun updateTextColor(@ColorInt color: Int) {
            view.findViewById<TextView>(R.id.txt_title).setTextColor(color)
        }
    }
}
