// Stand-in for Firebase Storage, a server that can't be had here: keeps each upload's bytes in
// memory under its path, and gives a data: URL that Glide loads them from.
package com.google.firebase.storage

import android.app.Application
import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseStorage private constructor() {

    internal val objects = HashMap<String, ByteArray>()

    val reference: StorageReference get() = StorageReference(this, "")

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance() = instance
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {

    fun child(pathString: String) =
        StorageReference(storage, listOf(path, pathString).filter { it.isNotEmpty() }.joinToString("/").trim('/'))

    /** Reads the file through the app's ContentResolver; an unreadable uri fails the upload. */
    fun putFile(uri: Uri): Task<Void> = try {
        val resolver = application().contentResolver
        storage.objects[path] = resolver.openInputStream(uri)!!.use { it.readBytes() }
        Tasks.forResult(null)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    val downloadUrl: Task<Uri>
        get() = storage.objects[path]?.let {
            Tasks.forResult(Uri.parse("data:image/jpeg;base64," + Base64.encodeToString(it, Base64.NO_WRAP)))
        } ?: Tasks.forException(Exception("Object does not exist at location."))

    // The real client is handed the application when the app starts; this one asks the runtime.
    private fun application() = Class.forName("android.app.ActivityThread")
        .getMethod("currentApplication").invoke(null) as Application
}
