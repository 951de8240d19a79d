// Stand-in for the Firebase Realtime Database, a server that can't be had here: one in-memory
// tree for the whole process. Listeners hear the current value, then every change at, above or
// under their path, on the main thread, as the real client delivers them.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object ServerValue {
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}

class DatabaseError internal constructor()

class DatabaseException internal constructor(message: String) : RuntimeException(message)

private fun walk(node: Any?, keys: List<String>) = keys.fold(node) { at, key -> (at as? Map<*, *>)?.get(key) }

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class FirebaseDatabase private constructor() {

    private val root = HashMap<String, Any>()
    private val listeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    fun getReference(path: String) = DatabaseReference(this, split(path))

    internal fun snapshot(ref: DatabaseReference): DataSnapshot {
        return DataSnapshot(ref, copy(walk(root, ref.path)))
    }

    /** Writes each value under its path (null removes it), then tells the listeners of [at]. */
    internal fun write(at: List<String>, values: Map<List<String>, Any?>) {
        for ((path, value) in values) put(root, path, normalize(value))
        for ((ref, listener) in listeners.toList()) {
            val path = ref.path
            if (path.take(at.size) == at || at.take(path.size) == path) deliver(ref, listener)
        }
    }

    internal fun stopListening(ref: DatabaseReference, listener: ValueEventListener) {
        listeners.removeAll { it.first.path == ref.path && it.second === listener }
    }

    internal fun listen(ref: DatabaseReference, listener: ValueEventListener, once: Boolean) {
        if (!once) listeners.add(ref to listener)
        deliver(ref, listener)
    }

    private fun deliver(ref: DatabaseReference, listener: ValueEventListener) {
        val snapshot = snapshot(ref)
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun put(node: MutableMap<String, Any>, path: List<String>, value: Any?) {
        val key = path[0]
        if (path.size == 1) {
            if (value == null) node.remove(key) else node[key] = value
            return
        }
        val child = node[key] as? MutableMap<String, Any> ?: HashMap()
        put(child, path.drop(1), value)
        if (child.isEmpty()) node.remove(key) else node[key] = child
    }

    private fun normalize(value: Any?): Any? = when (value) {
        // Filled from this device's clock, where the real database puts in the server's time.
        ServerValue.TIMESTAMP -> System.currentTimeMillis()
        is Map<*, *> -> HashMap<String, Any>().apply {
            for ((key, child) in value) normalize(child)?.let { put(key.toString(), it) }
        }.ifEmpty { null }
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        else -> value
    }

    private fun copy(node: Any?): Any? =
        if (node is Map<*, *>) node.entries.associateTo(HashMap()) { it.key.toString() to copy(it.value) } else node

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance

        internal fun split(path: String) = path.split('/').filter { it.isNotEmpty() }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, internal val path: List<String>) {

    val key: String? get() = path.lastOrNull()

    /** As with the real client, a path holding '.', '#', '$', '[' or ']' is refused. */
    fun child(pathString: String): DatabaseReference {
        if (pathString.any { it in ".#$[]" }) throw DatabaseException("Invalid Firebase Database path: $pathString")
        return DatabaseReference(database, path + FirebaseDatabase.split(pathString))
    }

    fun setValue(value: Any?): Task<Void> {
        database.write(path, mapOf(path to value))
        return Tasks.forResult(null)
    }

    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        database.write(path, update.entries.associate { (path + FirebaseDatabase.split(it.key)) to it.value })
        return Tasks.forResult(null)
    }

    fun removeValue() = setValue(null)

    /**
     * Completes at once, so its result can be read straight away; the real task completes later.
     */
    fun get(): Task<DataSnapshot> = Tasks.forResult(database.snapshot(this))

    /** The whole tree is in memory, so it is always synced. */
    fun keepSynced(keepSynced: Boolean) {}

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(this, listener, once = false)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.stopListening(this, listener)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.listen(this, listener, once = true)
}

class DataSnapshot internal constructor(val ref: DatabaseReference, val value: Any?) {

    val key: String? get() = ref.key

    /**
     * Keys sort as plain strings here, so "10" comes before "2"; the real client orders
     * integer-like keys numerically before other keys.
     */
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.keys?.map { it.toString() }?.sorted()?.map { child(it) } ?: emptyList()

    fun exists() = value != null

    fun child(path: String): DataSnapshot {
        return DataSnapshot(ref.child(path), walk(value, FirebaseDatabase.split(path)))
    }

    /**
     * A value that isn't already the asked type gives null here, where the real client converts
     * maps to classes and throws DatabaseException on a mismatch.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getValue(valueType: Class<T>): T? = when (valueType.kotlin.javaObjectType) {
        java.lang.Long::class.java -> (value as? Number)?.toLong()
        java.lang.Integer::class.java -> (value as? Number)?.toInt()
        else -> if (valueType.kotlin.javaObjectType.isInstance(value)) value else null
    } as T?
}
