/*
 * Location listener base that ignores provider callbacks, holds an optional timer and leaves
 * timeout handling to subclasses.
 */
package geo

import android.location.LocationListener
import android.os.Bundle
import java.util.Timer

abstract class CustomLocationListenerImpl : LocationListener {
    var timer: Timer? = null

    abstract fun onTimeout()

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
}
