/*
 * Drives Model's renderer by hand under the GlRecorder shadow and checks each filter's parameters
 * where they arrive as uniforms, including clamping and which filter's values reach GL at all.
 */
package com.belberix.texteditor.editor

import com.belberix.texteditor.editor.GlRecorder.Companion.sources
import com.belberix.texteditor.editor.GlRecorder.Companion.uniforms
import com.belberix.texteditor.editor.utils.Filters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Model's filters and parameter rules, with the renderer driven as the GL thread would and the
 * values read where they reach GL.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GlRecorder::class])
class ModelTest {
    @After
    fun tearDown() { stopKoin() }

    /**
     * Adds and selects one filter, then plays surface creation on a 400×200 surface, so the
     * filter's shader is compiled and its uniforms exist.
     */
    private fun model(filter: Filters) = Model().apply {
        addFilter(filter)
        useFilter(filter)
        startSurface(400, 200)
    }

    /** Applies the queued values with one more frame and reads a uniform. */
    private fun Model.uniform(name: String): List<Float>? {
        renderer.onDrawFrame(null)
        return uniforms[name]
    }

    /**
     * Rounds each value to four decimals, so float noise from the arithmetic does not break exact
     * list equality.
     */
    private fun assertUniform(expected: List<Float>, actual: List<Float>?) =
        assertEquals(expected, actual?.map { Math.round(it * 1e4f) / 1e4f })

    @Test
    fun addFilterCompilesOneShaderPerFilterAndKeepsIt() {
        // Equal sources count once, so 7 distinct sources together with the next check mean that
        // NORMAL and TRANSFORMATION share one shader.
        val fragments = Filters.values().associateWith { model(it); sources.last() }
        assertEquals(fragments[Filters.NORMAL], fragments[Filters.TRANSFORMATION])
        assertEquals(7, fragments.values.distinct().size)

        val m = model(Filters.VIGNETTE)
        m.updateSaturation(200f)
        // Adding a filter that is already present keeps its values: saturation set to 200 still
        // reads 2 afterwards.
        m.addFilter(Filters.VIGNETTE)
        assertUniform(listOf(2f), m.uniform("saturation"))
    }

    @Test
    fun parameterRules() {
        model(Filters.VIGNETTE).run {
            updateSaturation(1000f); assertUniform(listOf(Model.MAX_SAT), uniform("saturation"))
            updateSaturation(-1000f); assertUniform(listOf(Model.MIN_SAT), uniform("saturation"))
        }
        model(Filters.CONTRAST).run {
            updateTune(50f, 100f)
            // Traced: 1.66 + 1.33 × 50 / 100 = 2.325; after the negative value aspectRatio reads
            // its base 1.66.
            assertUniform(listOf(2.325f), uniform("aspectRatio")); assertUniform(listOf(0.03f), uniform("fractionalPixel"))
            updateTune(-100f, 100f)
            assertUniform(listOf(1.66f), uniform("aspectRatio")); assertUniform(listOf(0.015f), uniform("fractionalPixel"))
        }
        model(Filters.GRAY_SCALE).run {
            updateBalance(50f, 100f)
            // A positive value moves start (0.25 + 0.74 × 50 / 100 = 0.62) and leaves center at
            // 0.05; a negative one leaves start at 0.25 and sets center to |0.05 − 0.34 × 100 /
            // 100| = 0.29.
            assertUniform(listOf(0.62f), uniform("start")); assertUniform(listOf(0.05f), uniform("center"))
            updateBalance(-100f, 100f)
            assertUniform(listOf(0.25f), uniform("start")); assertUniform(listOf(0.29f), uniform("center"))
        }
        // 42 px blocks on a 400x200 surface; another filter's update reaches no uniform.
        model(Filters.PIXEL).run {
            updatePixel(100f); updateSaturation(200f)
            assertUniform(listOf(0.105f, 0.21f), uniform("pixel"))
            assertFalse(uniforms.containsKey("saturation"))
        }
    }
}
