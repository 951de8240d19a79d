// Stand-in for GeoFire, a library on top of the Firebase Realtime Database that isn't served: it
// writes a location under ref/key as GeoFire does (geohash "g", latitude and longitude "l") and
// removes it.
package com.firebase.geofire

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

/**
 * No range check here; GeoFire's GeoLocation throws IllegalArgumentException for a latitude
 * outside -90..90 or a longitude outside -180..180.
 */
class GeoLocation(val latitude: Double, val longitude: Double)

class GeoFire(private val ref: DatabaseReference) {

    fun interface CompletionListener {
        fun onComplete(key: String?, error: DatabaseError?)
    }

    fun setLocation(key: String?, location: GeoLocation, listener: CompletionListener) {
        val value = mapOf(
            "g" to geoHash(location.latitude, location.longitude),
            "l" to mapOf("0" to location.latitude, "1" to location.longitude)
        )
        // The listener runs only on success, never with an error, unlike GeoFire.
        ref.child(key!!).setValue(value).addOnSuccessListener { listener.onComplete(key, null) }
    }

    fun removeLocation(key: String?) {
        ref.child(key!!).removeValue()
    }

    private fun geoHash(latitude: Double, longitude: Double): String {
        val latitudeRange = doubleArrayOf(-90.0, 90.0)
        val longitudeRange = doubleArrayOf(-180.0, 180.0)
        val hash = StringBuilder()
        var bit = 0
        var character = 0
        while (hash.length < 10) {
            val even = bit % 2 == 0
            val range = if (even) longitudeRange else latitudeRange
            val middle = (range[0] + range[1]) / 2
            character = character shl 1
            if ((if (even) longitude else latitude) >= middle) {
                character = character or 1
                range[0] = middle
            } else {
                range[1] = middle
            }
            if (++bit % 5 == 0) {
                hash.append("0123456789bcdefghjkmnpqrstuvwxyz"[character])
                character = 0
            }
        }
        return hash.toString()
    }
}
