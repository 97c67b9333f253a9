/*
 * Drives the Koin-registered FlexModel against the in-memory FirebaseFirestore and the file-backed
 * FirebaseStorage. It checks that saving a frame gives one flex document, a PNG upload and ordered
 * entity documents, that reads come back sorted and capped at ten, and that a failed upload or
 * commit stores nothing. Task posts every listener to the main looper, so each step ends with
 * idle() before results are read. FirebaseFirestore.getInstance returns one object for the whole
 * process, so setUp empties its collections map before every test.
 */
package com.belberix.texteditor.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.belberix.texteditor.entity.Flex
import com.belberix.texteditor.widget.FlexFrame
import com.belberix.texteditor.widget.entity.FlexEntity
import com.belberix.texteditor.widget.entity.RectangleCommand
import com.belberix.texteditor.widget.entity.StarCommand
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.IOException
import kotlin.math.abs

/** FlexModel over the Firestore/Storage stand-in: publishing, reading back, ordering, limits. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlexModelTest {

    /**
     * Resolved on every access rather than cached, so it never keeps an instance from a Koin
     * context that tearDown has stopped.
     */
    private val model get() = KoinContextHandler.get().get<FlexModel>()
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() = clearStore()

    @After
    fun tearDown() {
        // The Koin context is global to the process, so it is stopped after each test rather than
        // left running into the next one.
        stopKoin()
    }

    @Test
    fun frameSavePublishesPictureFlexAndOrderedEntities() {
        // The frame is measured and laid out at exactly 300x500, and those sizes are expected back
        // as the flex's width and height.
        val frame = FlexFrame(RuntimeEnvironment.getApplication()).apply {
            layoutParams = ViewGroup.LayoutParams(300, 500)
            measure(exactly(300), exactly(500)); layout(0, 0, 300, 500)
            setLayerColor(Color.YELLOW); setLayerAlpha(40F)
            addEntity(RectangleCommand())
            addTextStyle("Hi")
            addEntity(StarCommand())
        }
        // The saved picture is 30x50 solid blue, and (15, 25) is its centre; assertColor allows
        // for compression error in each channel.
        frame.save(solid(Color.BLUE, 30, 50))
        idle()

        val flex = flexes().single()
        // The url is expected to be "<id>.png" and is resolved under storage.dir, the folder
        // FirebaseStorage writes under when that property is set.
        assertEquals(listOf(300, 500, Color.YELLOW, 40F, "${flex.id}.png"),
            listOf(flex.width, flex.height, flex.background, flex.layerAlpha, flex.url))
        val bytes = File(System.getProperty("storage.dir"), flex.url).readBytes()
        val picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertColor(Color.BLUE, picture.getPixel(15, 25))
        val entities = info(flex.id)
        // Entities come back in insertion order: rectangle is type 1, text is 0 and star is 2,
        // with order values 0, 1, 2, and the text entity in the middle carries "Hi".
        assertEquals(listOf(1, 0, 2), entities.map { it.type })
        assertEquals(listOf(0, 1, 2), entities.map { it.order })
        assertTrue(entities.all { it.flexId == flex.id } && entities[1].text == "Hi")
    }

    @Test
    fun getInfoSortsByOrderAndNullIdFindsNothing() {
        // document() only makes a random id and writes nothing, so this flex id has entities but
        // no flex document.
        val id = db.collection("flexes").document().id
        // The orders are written as 2, 0, 1 and find returns documents in write order, so e0, e1,
        // e2 can only come from getInfo sorting by order.
        db.runTransaction { t ->
            listOf(2, 0, 1).forEach { t.set(db.collection("entities").document(), FlexEntity(flexId = id, order = it, text = "e$it")) }
        }
        idle()

        assertEquals(listOf("e0", "e1", "e2"), info(id).map { it.text })
        // A null id must reach onSuccess with an empty list, because onFailure rethrows and would
        // fail the test.
        assertEquals(emptyList<FlexEntity>(), info(null))
    }

    @Test
    fun getFlexesReturnsAtMostTenWithTheirIds() {
        // Eleven saves, one more than the expected cap, so only the limit can bring the count down
        // to ten.
        repeat(11) { model.saveFlex(solid(Color.RED, 4, 4), Flex(width = 4, height = 4), emptyList()) }
        idle()

        val flexes = flexes()
        assertEquals(10, flexes.size)
        // Each url matches its own id and the ids are all distinct, so ten separate documents came
        // back, not one repeated.
        assertTrue(flexes.all { it.url == "${it.id}.png" } && flexes.map { it.id }.toSet().size == 10)
    }

    @Test
    fun failedUploadOrCommitSavesNothingAndFailsTheSave() {
        // Reflection reaches the object in the model's private storage field and its private dir
        // field, so the upload folder can be swapped for this save only.
        val storage = FlexModel::class.java.getDeclaredField("storage").apply { isAccessible = true }.get(model)
        val dir = storage.javaClass.getDeclaredField("dir").apply { isAccessible = true }
        val folder = dir.get(storage)
        val failures = mutableListOf<Exception>()
        // A plain file where the upload folder should be makes the upload fail
        dir.set(storage, File.createTempFile("upload", ".txt"))
        try {
            // The failure listener is attached at once, but Task posts it to the main looper, so
            // it only runs at idle().
            model.saveFlex(solid(Color.RED, 4, 4), Flex(width = 4, height = 4), emptyList()).addOnFailureListener { failures += it }
        } finally {
            // Restored in finally, so the later offline save uploads to the real folder again.
            dir.set(storage, folder)
        }
        // Inside offline every lookup in the collections map throws, so commit's getOrPut fails
        // and so does find.
        offline { model.saveFlex(solid(Color.RED, 4, 4), Flex(width = 4, height = 4), emptyList()).addOnFailureListener { failures += it } }
        idle()

        // One failure per save and no flex stored, so neither failed save may leave part of a
        // record behind.
        assertEquals(2, failures.size)
        assertEquals(emptyList<Flex>(), flexes())
    }

    private fun flexes(): List<Flex> {
        // result stays null until onSuccess runs at idle(); !! turns a missing callback into a
        // test failure, and onFailure rethrows the model's own error.
        var result: List<Flex>? = null
        model.getFlexes(object : FlexModel.OnGetListener {
            override fun onStart() = Unit
            override fun onSuccess(flexes: List<Flex>) { result = flexes }
            override fun onFailure(ex: Exception) = throw ex
        })
        idle()
        return result!!
    }

    private fun info(id: String?): List<FlexEntity> {
        var result: List<FlexEntity>? = null
        model.getInfo(id, object : FlexModel.OnGetInfoListener {
            override fun onStart() = Unit
            override fun onSuccess(entity: List<FlexEntity>) { result = entity }
            override fun onFailure(ex: Exception) = throw ex
        })
        idle()
        return result!!
    }

    companion object {
        /**
         * Runs every message queued on the main looper, which is where Task delivers its
         * listeners.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

        fun solid(color: Int, width: Int, height: Int): Bitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

        /** Each channel within a JPEG's error of [expected]. */
        fun assertColor(expected: Int, actual: Int) = assertTrue(
            "expected ${Integer.toHexString(expected)}, got ${Integer.toHexString(actual)}",
            listOf(16, 8, 0).all { abs((expected shr it and 255) - (actual shr it and 255)) < 16 })

        /**
         * FirebaseFirestore's private collections map, which both clearStore and offline replace
         * or empty.
         */
        private val collections = FirebaseFirestore::class.java.getDeclaredField("collections").apply { isAccessible = true }

        /** Empties the process-wide stand-in database, so each test sees only what it wrote. */
        fun clearStore() = (collections.get(FirebaseFirestore.getInstance()) as MutableMap<*, *>).clear()

        /** Runs [block] with every read and write of the stand-in database failing, as when offline. */
        fun offline(block: () -> Unit) {
            // The real map is kept and put back in finally, so data written before block() is
            // still there afterwards.
            val kept = collections.get(FirebaseFirestore.getInstance())
            collections.set(FirebaseFirestore.getInstance(), object : HashMap<String, Any>() {
                // Only get is overridden: collections[path] in find and getOrPut in commit both
                // call it, so reads and writes both fail with IOException.
                override fun get(key: String): Any = throw IOException("offline")
            })
            try {
                block()
            } finally {
                collections.set(FirebaseFirestore.getInstance(), kept)
            }
        }
    }
}
