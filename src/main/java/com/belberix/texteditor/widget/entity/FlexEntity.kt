/*
 * Holds the state of one drawable item as a mutable data class: its geometry, transform, text and
 * colour settings. It is Parcelable so it can travel through a Parcel. writeToParcel writes every
 * constructor field in declaration order, and CREATOR reads them back in that same order, so the
 * two lists must always change together. updateAspect rescales the geometric fields in place and
 * keeps the accumulated factor in aspectRation, which drawing code such as HeartCommand reads to
 * size its shape.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

/**
 * The defaults give a 300 by 300 box at scale 1 with fully opaque background alpha and black text.
 * type stays -1 until a command assigns it; HeartCommand sets 3.
 */
data class FlexEntity(
    var flexId: String = "",
    var width: Int = 300,
    var height: Int = 300,
    var rotation: Float = 0F,
    var scale: Float = 1.0f,
    var x: Float = 0F,
    var y: Float = 0F,
    var pivotX: Float = 0F,
    var pivotY: Float = 0F,
    var isSelected: Boolean = false,
    var isLock: Boolean = false,
    var backgroundAlpha: Int = 255,
    var textBackgroundAlpha: Int = 0,
    var text: String = "",
    var fontSize: Float = 0F,
    var type: Int = -1,
    var typeface: Int = 0,
    var strokeWidth: Float = 0F,
    var textAlpha: Int = 255,
    var strokeColor: Int = 0,
    var backgroundColor: Int = 0,
    var align: Int = 0,
    var textAlign: Int = 0,
    var url: String = "",
    var textColor: Int = Color.BLACK,
    var strokeAlpha: Int = 0,
    var canvasWidth: Int = 0,
    var canvasHeight: Int = 0,
    var order: Int = 0,

    var aspectRation: Float = 1f
) : Parcelable {


    /**
     * Scales size, position, pivot, font and stroke by the ratio, and the stored ratio with them.
     * It compounds, so calling twice with 0.5 leaves a quarter. Rotation and scale are untouched.
     */
    fun updateAspect(aspectRatio: Float) {
        // Update aspect
        this.aspectRation *= aspectRatio

        //Resize cmd
        this.width = (width * aspectRatio).toInt()
        // Converting with toInt truncates toward zero, so a width of 301 times 0.5 becomes 150.
        // Repeated shrinking and growing can therefore lose pixels, while the float fields keep
        // their fractions.
        this.height = (height * aspectRatio).toInt()

        //Reposition cmd
        this.x *= aspectRatio
        // Position scales about the origin (0, 0), not about the item's centre, so items move
        // toward the top-left corner as they shrink.
        this.y *= aspectRatio


        //Font Size
        this.fontSize *= aspectRatio

        //Pivot
        this.pivotX *= aspectRatio
        this.pivotY *= aspectRatio


        // The stroke width scales together with size so outlines stay in proportion to the shape.
        this.strokeWidth *= aspectRatio

    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(flexId)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeFloat(rotation)
        parcel.writeFloat(scale)
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(pivotX)
        parcel.writeFloat(pivotY)
        // Booleans are written as 1 or 0, and createFromParcel treats any non-zero int as true.
        parcel.writeInt(if (isSelected) 1 else 0) // Boolean to int
        parcel.writeInt(if (isLock) 1 else 0) // Boolean to int
        parcel.writeInt(backgroundAlpha)
        parcel.writeInt(textBackgroundAlpha)
        // createFromParcel asserts each string with !!, so a parcel that holds a null at any of
        // the three string slots throws during reading.
        parcel.writeString(text)
        parcel.writeFloat(fontSize)
        parcel.writeInt(type)
        parcel.writeInt(typeface)
        parcel.writeFloat(strokeWidth)
        parcel.writeInt(textAlpha)
        parcel.writeInt(strokeColor)
        parcel.writeInt(backgroundColor)
        parcel.writeInt(align)
        parcel.writeInt(textAlign)
        parcel.writeString(url)
        parcel.writeInt(textColor)
        parcel.writeInt(strokeAlpha)
        parcel.writeInt(canvasWidth)
        parcel.writeInt(canvasHeight)
        parcel.writeInt(order)
        // aspectRation is written last, matching the final readFloat in createFromParcel. A new
        // field has to be added at the same position in both methods.
        parcel.writeFloat(aspectRation)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<FlexEntity> {
        override
        fun createFromParcel(parcel: Parcel): FlexEntity {
            // The values are read positionally into the primary constructor, so their order and
            // types must match writeToParcel exactly. For example, the two Boolean ints must land
            // in the tenth and eleventh parameters.
            return FlexEntity(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<FlexEntity?> {
            return arrayOfNulls(size)
        }
    }

}
