/*
 * Describes a fixed-size canvas with a background color and an ordered list of drawing commands,
 * plus factory presets for common formats. Each preset creates the Entity, builds a FlexEntity
 * config, wraps it in a TextCommand (sometimes with a RectangleCommand) and adds the commands to
 * src. applyAspect later rescales every command's FlexEntity in place by separate width and height
 * ratios, then re-lays out text commands with updateText and moveToCenter. src is a public mutable
 * list, so the presets and any caller share it directly.
 */
package com.belberix.texteditor

import android.graphics.Color
import androidx.core.graphics.toColorInt
import com.belberix.texteditor.utils.AndroidUtils
import com.belberix.texteditor.widget.entity.Command
import com.belberix.texteditor.widget.entity.FlexEntity
import com.belberix.texteditor.widget.entity.RectangleCommand
import com.belberix.texteditor.widget.entity.TextCommand

class Entity(
    val width: Int,
    val height: Int,
    val backgroundColor: Int = Color.WHITE
) {

    /**
     * Commands in insertion order; applyAspect mutates each one's flex in place, so calling it
     * twice compounds the scaling.
     */
    val src = arrayListOf<Command>()

    fun applyAspect(ratioWidth: Float, ratioHeight: Float) {

        src.forEach { command ->

            command.flex.apply {
                // Font size follows the width ratio only, so scaling by (0.5, 1.0) halves the font
                // while every height stays the same.
                fontSize *= ratioWidth

                // toInt truncates, so 1080 * 0.333 = 359.64 becomes 359, and repeated calls
                // accumulate this loss.
                this.canvasWidth = (canvasWidth * ratioWidth).toInt()

                this.canvasHeight = (canvasHeight * ratioHeight).toInt()

                this.width = (this.width * ratioWidth).toInt()
                this.height = (this.height * ratioHeight).toInt()
            }

            // Only text commands are re-laid out after scaling; x and y are never touched here, so
            // rectangles keep their original position.
            if (command is TextCommand) {
                command.updateText()
                command.moveToCenter()
            }

        }

    }

    companion object {

        fun getInGramPost(): Entity {

            // Square 1080x1080 preset whose text spans the full canvas width and is rotated 45
            // degrees.
            val entity = Entity(1080, 1080, "#264286".toColorInt())

            val config = FlexEntity().apply {

                text = "Intstagram Post"
                fontSize = AndroidUtils.sp(18F)
                width = 1080
                rotation = 45F

                textColor = Color.WHITE
                // Inside apply, width and height resolve to the FlexEntity's own fields, so
                // canvasWidth becomes 1080 and canvasHeight takes the FlexEntity's current height;
                // the other presets leave both canvas fields at their defaults.
                canvasWidth = width
                canvasHeight = height

            }

            TextCommand(config).apply {
                // attach receives the entity's dimensions before the command is added to src.
                attach(entity.width, entity.height)
            }.also {
                entity.src.add(it)
            }

            return entity

        }

        fun getInGramStory(): Entity {

            val entity = Entity(1080, 1920, "#aa3d82".toColorInt())

            val config = FlexEntity().apply {
                text = "Intstagram Story"
                rotation = 90F
                width = 1920
                textColor = "#ffffcc".toColorInt()
                fontSize = AndroidUtils.sp(22F)

            }

            val text = TextCommand(config).apply {
                attach(entity.width, entity.height)
            }

            // A 20-wide, 1920-tall white bar at (200, 200) with alpha 170 out of 255, about
            // two-thirds opaque.
            val rect = RectangleCommand(
                FlexEntity().apply {
                    this.width = 20
                    height = 1920
                    backgroundColor = Color.WHITE
                    backgroundAlpha = 170
                    x = 200F
                    y = 200F
                }
            )

            // The rectangle is added before the text, so it comes first in src and is scaled first
            // by applyAspect.
            entity.src.add(rect)
            entity.src.add(text)
            return entity

        }

        fun getCdCover(): Entity {

            val entity = Entity(1440, 1440, "#304051".toColorInt())

            val config = FlexEntity().apply {
                text = "CD Cover"
                width = 1440
                textColor = "#F3BA22".toColorInt()
                fontSize = AndroidUtils.sp(22F)
            }

            val cmd = TextCommand(config).apply {
                attach(entity.width, entity.height)
            }

            entity.src.add(cmd)
            return entity

        }

        fun getGallery(): Entity {

            val entity = Entity(820, 412, "#0698BA".toColorInt())

            val config = FlexEntity().apply {
                text = "From Gallery"
                width = 820
                textColor = Color.WHITE
                fontSize = AndroidUtils.sp(16F)
            }

            val cmd = TextCommand(config).apply {
                attach(entity.width, entity.height)
            }

            entity.src.add(cmd)
            return entity

        }

        fun getFacebookCover(): Entity {

            val entity = Entity(820, 412, "#FFC90E".toColorInt())

            val config = FlexEntity().apply {
                text = "Facebook Cover"
                width = 820
                fontSize = AndroidUtils.sp(16F)
            }

            val cmd = TextCommand(config).apply {
                attach(entity.width, entity.height)
            }

            entity.src.add(cmd)
            return entity

        }

        fun getBlogGraphic(): Entity {

            val entity = Entity(800, 1200, "#FF6D00".toColorInt())

            val config = FlexEntity().apply {
                text = "Block Graphic"
                // With rotation 90, a width of 1200 matches the canvas height rather than its 800
                // width.
                width = 1200
                textColor = Color.WHITE

                rotation = 90F
                fontSize = AndroidUtils.sp(22F)
            }

            val cmd = TextCommand(config).apply {
                attach(entity.width, entity.height)
            }

            // Only x and width are set; every other field keeps its FlexEntity default.
            entity.src.add(RectangleCommand(FlexEntity().apply {
                x = 100F
                width = 10
            }))
            entity.src.add(cmd)
            return entity

        }

        fun getYoutubeThumbnail(): Entity {

            val entity = Entity(1280, 720, "#CA2423".toColorInt())

            val config = FlexEntity().apply {
                text = "Youtube Thumbnail"
                width = 1280
                textColor = "#191F2B".toColorInt()
                fontSize = AndroidUtils.sp(16F)
            }

            val cmd = TextCommand(config).apply {
                attach(entity.width, entity.height)
            }

            entity.src.add(cmd)
            return entity

        }

        fun getBookCover(): Entity {

            val entity = Entity(1410, 2250, "#121856".toColorInt())

            val config = FlexEntity().apply {
                text = "Book Cover"
                rotation = 45F
                // The text width equals the 2250 canvas height, not the 1410 width.
                width = 2250
                textColor = Color.WHITE
                fontSize = AndroidUtils.sp(22F)
            }

            val cmd = TextCommand(config).apply {
                attach(entity.width, entity.height)
            }

            entity.src.add(cmd)
            return entity

        }

    }

}
