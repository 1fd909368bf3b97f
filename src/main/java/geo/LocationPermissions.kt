/*
 * Fine and coarse location permissions as one array, fine first.
 */
package geo

import android.Manifest

object LocationPermissions {
    fun permissions(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
