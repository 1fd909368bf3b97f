/*
 * Gets device locations from the platform LocationManager, either as a cached last-known fix or as
 * a one-shot live fix limited by a timeout. Both request methods check permissions first. When any
 * permission is missing, they store their own reference and arguments and launch a
 * multi-permission request, and handlePermissionResult replays that call once everything is
 * granted. The launcher only exists after onCreate has run. Results, timeouts, disabled providers
 * and denials all go out through locationCallback.
 */
package com.fensaren.project_common.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import geo.CustomLocationListenerImpl
import geo.LocationCallback
import geo.LocationPermissions
import logging.Logger
import java.util.Timer
import java.util.TimerTask

open class LocationService(
    val context: Context,
    private val activityResultRegistry: ActivityResultRegistry,
    private var lifecycle: Lifecycle,
    var locationCallback: LocationCallback? = null,
    private var locationTimeout: Long = 4000
) : DefaultLifecycleObserver {

    /**
     * Observing the lifecycle is how onCreate gets called to register the permission launcher.
     */
    init {
        lifecycle.addObserver(this)
    }

    val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * Holds the request method to replay after a permission grant; pendingProvider and
     * pendingListener keep that call's arguments.
     */
    private var permissionResultCallback: ((String?, CustomLocationListenerImpl?) -> Unit)? = null
    private var pendingProvider: String? = null
    private var pendingListener: CustomLocationListenerImpl? = null

    /**
     * Default one-shot listener for requestNewLocation calls without a listener: the first fix, a
     * timeout or a disabled provider each removes its updates and reports to locationCallback.
     */
    private val locationListener: CustomLocationListenerImpl = object : CustomLocationListenerImpl() {

        @SuppressLint("MissingPermission")
        override fun onLocationChanged(location: Location) {
            Logger.log("定位结果: $location")
            timer?.cancel()
            locationManager.removeUpdates(this)
            deliverLocation(location, false)
        }

        override fun onTimeout() {
            locationManager.removeUpdates(this)
            // Runs on the Timer's background thread set up in requestNewLocation, so
            // locationCallback hears of the timeout off the main thread.
            locationCallback?.onLocationTimeout()
        }

        override fun onProviderEnabled(provider: String) {
            Logger.log("定位打开: $provider")
        }

        override fun onProviderDisabled(provider: String) {
            Logger.log("定位未打开: $provider")
            timer?.cancel()
            locationManager.removeUpdates(this)
            locationCallback?.onProviderDisabled()
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    /**
     * True only when every permission from LocationPermissions is granted; an empty list counts as
     * granted.
     */
    fun hasLocationPermission(context: Context): Boolean = LocationPermissions.permissions()
        .all { permission ->
            ContextCompat.checkSelfPermission(
                context,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Prefers network over GPS among enabled providers, so enabled [gps, passive] gives gps. With
     * neither enabled, it asks for the best enabled coarse, low-power provider and returns an
     * empty string if there is none.
     */
    fun resolveProvider(): String {
        val enabledProviders = locationManager.getProviders(true)
        return when {
            enabledProviders.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            enabledProviders.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            else -> locationManager.getBestProvider(Criteria().apply {
                accuracy = Criteria.ACCURACY_COARSE
                isAltitudeRequired = false
                isBearingRequired = false
                isCostAllowed = true
                powerRequirement = Criteria.POWER_LOW
            }, true) ?: ""
        }
    }

    private fun deliverLocation(location: Location?, cacheLocation: Boolean) {
        locationCallback?.onLocationResult(location, cacheLocation)
    }


    /**
     * An empty result map counts as denied, so the stored call is replayed only when every
     * requested permission was granted.
     */
    private fun handlePermissionResult(results: Map<String, Boolean>) {
        val granted = results.isNotEmpty() && results.values.all { it }
        if (granted) {
            permissionResultCallback?.invoke(pendingProvider, pendingListener)
        } else {
            locationCallback?.onPermissionDenied()
        }
    }

    /**
     * 没有系统缓存或未传入监听时，结果通过 locationCallback 回调
     */
    fun requestLastLocation(
        provider: String? = null,
        listener: CustomLocationListenerImpl? = null
    ) {
        if (!hasLocationPermission(context)) {
            // The function reference lets handlePermissionResult call this method again with the
            // stored arguments after a grant.
            permissionResultCallback = ::requestLastLocation
            pendingProvider = provider
            pendingListener = listener
            permissionLauncher?.launch(LocationPermissions.permissions())
            return
        }
        // With no provider, the GPS cache is tried first and the network cache is the fallback.
        @SuppressLint("MissingPermission")
        val lastLocation: Location? =
            if (provider.isNullOrBlank()) locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) else locationManager.getLastKnownLocation(
                provider
            )
        Logger.log("最后一次定位结果: $lastLocation")
        // A cached fix goes to the caller's listener; otherwise, including a null fix,
        // locationCallback gets it flagged as cached.
        if (listener != null && lastLocation != null) {
            listener.onLocationChanged(lastLocation)
        } else {
            deliverLocation(lastLocation, cacheLocation = true)
        }
    }

    fun requestNewLocation(provider: String? = null, listener: CustomLocationListenerImpl? = null) {
        if (!hasLocationPermission(context)) {
            permissionResultCallback = ::requestNewLocation
            pendingProvider = provider
            pendingListener = listener
            permissionLauncher?.launch(LocationPermissions.permissions())
            return
        }

        val currentListener = listener ?: locationListener
        //如果provider为空或不可用的情况下采用已有策略获取一个最佳的provider
        val resolvedProvider = provider
            .takeIf { it.isNullOrBlank().not() && locationManager.getProviders(true).contains(it) }
            ?: resolveProvider()
        // An empty provider from resolveProvider is reported like a disabled provider, and no
        // updates are requested.
        if (resolvedProvider.isNullOrEmpty()) {
            currentListener.onProviderDisabled("")
            return
        }

        Logger.log("requestNewLocation 定位provider类型: $resolvedProvider")

        // Updates every 1000 ms with no minimum distance; the default listener stops them after
        // its first fix.
        @SuppressLint("MissingPermission")
        locationManager.requestLocationUpdates(
            resolvedProvider,
            1000L,
            0f,
            currentListener
        )
        //开始定位超时则调用onTimeout()
        val defaultTimer = currentListener.timer
        // Cancelling the listener's previous timer means only the latest request's timeout,
        // locationTimeout ms (4000 by default), can fire for that listener.
        defaultTimer?.cancel()
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                Logger.log("requestNewLocation 定位超时, provider类型: $resolvedProvider")
                currentListener.onTimeout()
            }
        }, locationTimeout)
        currentListener.timer = timer
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Registration must happen before the owner reaches STARTED, which is why it runs here,
        // keyed by this instance's hash code.
        permissionLauncher = activityResultRegistry.register(
            this.hashCode().toString(),
            owner,
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            handlePermissionResult(it)
        }
        // Stops observing after the one-time registration.
        lifecycle.removeObserver(this)
    }

    companion object
}
