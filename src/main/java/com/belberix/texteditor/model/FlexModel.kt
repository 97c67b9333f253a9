/*
 * Reads and writes flexes in Firestore and keeps their images in Firebase Storage. A flex document
 * in the "flexes" collection owns an ordered list of entity documents in "entities", linked by
 * each entity's flexId and ordered by its order field. Reads report through listener callbacks:
 * onStart runs before the query starts, then onSuccess or onFailure runs once the query completes.
 * Saving uploads the bitmap first, then writes the flex and all its entities in one transaction.
 */
package com.belberix.texteditor.model

import android.graphics.Bitmap
import android.util.Log
import com.belberix.texteditor.entity.Flex
import com.belberix.texteditor.utils.AndroidUtils
import com.belberix.texteditor.widget.entity.FlexEntity
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import java.io.ByteArrayOutputStream

class FlexModel(private val db: FirebaseFirestore,
                private val storage: FirebaseStorage) {

    private val entitiesCollection = db.collection("entities")
    private val flexesCollection = db.collection("flexes")

    /**
     * Fetches at most 10 flexes with no ordering; documents that map to null are skipped.
     */
    fun getFlexes(listener: OnGetListener) {
        listener.onStart()

        db.collection("flexes").limit(10).get()
                .addOnSuccessListener { result ->
                    val list = ArrayList<Flex>()
                    result.documents.forEach {
                        val flex = it.toObject(Flex::class.java)
                        if (flex != null) {
                            // toObject does not fill in the document ID, so it is copied here;
                            // this is the value that entities store as flexId.
                            flex.id = it.id
                            list.add(flex)
                        }
                    }

                    listener.onSuccess(list)
                }
                .addOnFailureListener(listener::onFailure)
    }

    /**
     * With the default null id, the query matches entities whose flexId is null.
     */
    fun getInfo(id: String? = null, listener: OnGetInfoListener) {
        listener.onStart()

        entitiesCollection.whereEqualTo("flexId", id).get()
                .addOnSuccessListener { result ->
                    val list = ArrayList<FlexEntity>()
                    result.documents.forEach {
                        it.toObject(FlexEntity::class.java)?.let { entity-> list.add(entity) }
                    }

                    // Restores the order indices that saveFlex wrote, so orders 2, 0, 1 come back
                    // as 0, 1, 2; an empty or single-item list is left as it is.
                    if (list.size > 1) list.sortBy { it.order }
                    listener.onSuccess(list)
                }
                .addOnFailureListener(listener::onFailure)
    }

    /**
     * The returned task fails if the upload or the transaction fails, so the caller learns whether
     * the flex was saved.
     */
    fun saveFlex(bitmap: Bitmap, flex: Flex, flexes: List<FlexEntity>): Task<Unit> {
        // Compresses to JPEG at quality 100 in memory, producing the bytes to upload.
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()

        // document() with no path only creates a reference with a fresh random ID and writes
        // nothing, so that ID can name the image before the flex is stored.
        val flexDoc = flexesCollection.document()
        val urlLocation = "${flexDoc.id}.png"
        // The transaction below runs only once the upload has succeeded, so no flex points to a
        // missing image.
        return storage.getReference(urlLocation).putBytes(data).onSuccessTask {
            db.runTransaction { transaction ->
                flex.id = flexDoc.id
                flex.url = urlLocation

                transaction.set(flexDoc, flex)

                // Each entity gets a new document, and its list index becomes its order, which
                // getInfo sorts by; the caller's entity objects are changed in place.
                flexes.forEachIndexed { index, flexEntity ->
                    val entityDoc = entitiesCollection.document()
                    flexEntity.flexId = flex.id
                    flexEntity.order = index
                    transaction.set(entityDoc, flexEntity)
                }
            }
        }
                .addOnSuccessListener {
                    Log.d("TAG", "Success")
                }
                .addOnFailureListener {
                    Log.d("TAG", it.message ?: "Something went wrong")
                }
    }

    /**
     * Starts the upload but does not return its task, so the caller cannot tell when or whether it
     * finished.
     */
    fun upload(bitmap: Bitmap, location: String) {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()

        storage.getReference(location).putBytes(data)
    }

    /**
     * Passes the url of every entity with type 6 to AndroidUtils.preloadImage; a failed query is
     * not reported.
     */
    fun preloadImage() {
        entitiesCollection.whereEqualTo("type", 6).get()
            .addOnSuccessListener { result ->
                result.documents.forEach {
                    it.toObject(FlexEntity::class.java)?.let { flexEntity ->
                        AndroidUtils.preloadImage(flexEntity.url)
                    }
                }
            }
    }

    /**
     * onStart is called before the query starts; onSuccess or onFailure is called later, from the
     * task listeners.
     */
    interface OnGetListener {
        fun onStart()
        fun onSuccess(flexes: List<Flex>)
        fun onFailure(ex: Exception)
    }

    interface OnGetInfoListener {
        fun onStart()
        fun onSuccess(entity: List<FlexEntity>)
        fun onFailure(ex: Exception)
    }
}
