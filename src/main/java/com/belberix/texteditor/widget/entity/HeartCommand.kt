/*
 * Draws a heart whose position, rotation and scale come from the FlexEntity held by CommandStyle.
 * On each drawContent call the shape is rebuilt into the inherited path and drawn with
 * contentPaint.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Canvas

class HeartCommand(data: FlexEntity = FlexEntity()) :
    CommandStyle(data) {

    init {
        // This assignment replaces whatever type a passed-in entity already had, so every heart
        // reports type 3.
        flex.type = 3
    }


    override fun drawContent(canvas: Canvas) {
        val cx = flex.x + flex.width / 2F
        val cy = flex.y + flex.height / 2F
        canvas.apply {
            save()
            // Scale and rotation both pivot on the centre of the entity's box. The translate then
            // moves the path's origin to the box's top-left corner.
            scale(flex.scale, flex.scale, cx, cy)

            rotate(flex.rotation, cx, cy)

            translate(flex.x, flex.y)

            // The heart's size comes from a base of 300 times aspectRation, not from width and
            // height. For example, aspectRation 0.5 gives a 150 by 150 heart, while the pivot
            // above still uses width and height.
            val sizeScaled = (300 * flex.aspectRation).toInt()

            drawHeartOnPath(sizeScaled, sizeScaled)
            drawPath(path, contentPaint)
            restore()
        }
    }

    private fun drawHeartOnPath(w: Int, h: Int) {
        // The path is cleared first so segments from the previous draw do not accumulate.
        path.reset()
        //Top center dip
        val dipX = w / 2f
        val dipY = h / 5f

        val topCpY = h / 15f
        //Outer left and right points
        val sideY = h * 2 / 5f
        val lowerCpY = h * 2 / 3f
        val bottomCpY = h * 5 / 6f

        path.apply {

            // Four mirrored cubic curves run from the top dip around the left lobe to the bottom
            // tip at (w/2, h) and back up the right lobe. For example, the left side point at w/28
            // pairs with the right one at w*27/28.
            moveTo(dipX, dipY)
            //Top left lobe
            cubicTo(w * 5 / 14f, 0f, 0f, topCpY, w / 28f, sideY)
            //Left side down to the bottom tip
            cubicTo(w / 14f, lowerCpY, w * 3 / 7f, bottomCpY, dipX, h.toFloat())
            //Bottom tip up to the right side
            cubicTo(4f * w / 7, bottomCpY, w * 13 / 14f, lowerCpY, w * 27 / 28f, sideY)
            //Top right lobe
            cubicTo(w.toFloat(), topCpY, w * 9 / 14f, 0f, dipX, dipY)

            close()
        }
    }
}
