/*
 * Outcomes reported back: a location, denied permission, timeout, or disabled provider.
 */
package geo

import android.location.Location

interface LocationCallback {
    fun onLocationResult(location: Location?, cacheLocation: Boolean)

    fun onPermissionDenied()

    fun onLocationTimeout()

    fun onProviderDisabled()
}
