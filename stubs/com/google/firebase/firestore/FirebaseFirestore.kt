// In-memory stand-in for Firebase Firestore, written for this project.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/** One shared in-memory database: collection path → document id → field name → value. */
class FirebaseFirestore private constructor() {

    private val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()

    fun collection(path: String) = CollectionReference(this, path)

    /** Runs [body] at once on this thread; its sets are applied only if it completes. */
    fun <T> runTransaction(body: (Transaction) -> T): Task<T> = Task.of {
        val transaction = Transaction()
        val result = body(transaction)
        commit(transaction.writes)
        result
    }

    @Synchronized
    private fun commit(writes: List<Pair<DocumentReference, Map<String, Any?>>>) = writes.forEach { (doc, fields) ->
        collections.getOrPut(doc.collection) { LinkedHashMap() }[doc.id] = fields
    }

    /** Documents in write order whose fields equal all [filters], at most [max] of them. */
    @Synchronized
    internal fun find(path: String, filters: List<Pair<String, Any?>>, max: Long) =
        collections[path].orEmpty().entries
            .filter { (_, fields) -> filters.all { (name, value) -> fields.containsKey(name) && same(fields[name], value) } }
            .take(minOf(max, Int.MAX_VALUE.toLong()).toInt())
            .map { DocumentSnapshot(it.key, it.value) }

    private fun same(a: Any?, b: Any?) = a == b || (a is Number && b is Number && a.toDouble() == b.toDouble())

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance() = shared
    }
}

class Transaction internal constructor() {
    internal val writes = ArrayList<Pair<DocumentReference, Map<String, Any?>>>()

    /** Records a copy of [data]'s bean fields, so later changes to [data] are not stored. */
    fun set(documentRef: DocumentReference, data: Any): Transaction {
        writes.add(documentRef to Beans.toMap(data))
        return this
    }
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val max: Long = Long.MAX_VALUE
) {
    fun whereEqualTo(field: String, value: Any?) = Query(db, path, filters + (field to value), max)

    fun limit(limit: Long) = Query(db, path, filters, limit)

    fun get(): Task<QuerySnapshot> = Task.of { QuerySnapshot(db.find(path, filters, max)) }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {

    /** A reference with a new random 20-character id; nothing is written. */
    fun document() = DocumentReference(path, (1..20).map { ID_CHARS.random() }.joinToString(""))

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

class DocumentReference internal constructor(internal val collection: String, val id: String)

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>) {

    /** A fresh object made by [type]'s no-arg constructor, its stored fields set. */
    fun <T> toObject(type: Class<T>): T? = Beans.toObject(fields, type)
}

/**
 * Bean fields by getter and setter name: getFoo/isFoo/setFoo all map to "foo", so a Kotlin
 * property isLock (isLock()/setLock()) round-trips as "lock". Lists are copied both ways.
 */
internal object Beans {

    private fun field(m: Method, prefix: String): String? =
        if (m.name.length > prefix.length && m.name.startsWith(prefix) && !Modifier.isStatic(m.modifiers))
            m.name.substring(prefix.length).replaceFirstChar { it.lowercase() } else null

    private fun copy(value: Any?) = if (value is List<*>) ArrayList(value) else value

    fun toMap(bean: Any): Map<String, Any?> = bean.javaClass.methods
        .filter { it.parameterCount == 0 && it.declaringClass != Any::class.java && !it.declaringClass.isInterface }
        .mapNotNull { m ->
            val name = field(m, "get") ?: if (m.returnType == Boolean::class.javaPrimitiveType) field(m, "is") else null
            name?.let { it to copy(m.invoke(bean)) }
        }.toMap()

    fun <T> toObject(fields: Map<String, Any?>, type: Class<T>): T {
        val bean = type.getDeclaredConstructor().newInstance()
        type.methods.filter { it.parameterCount == 1 }.forEach { m ->
            field(m, "set")?.takeIf { fields.containsKey(it) }?.let { m.invoke(bean, copy(fields[it])) }
        }
        return bean
    }
}
