/*
 * Holds one printer per brand in a thread-safe map, building and initializing it on first request
 * and reusing it afterwards. A new printer is cached only when its status callback has already
 * reported 0 by the time initPrinter returns. disConnect reaches only cached printers and leaves
 * them in the map.
 */
package com.fensaren.hardware.brand

import android.os.Build
import com.fensaren.hardware.IInterface.IPrinter
import com.fensaren.hardware.brand.imin.IminPrinter
import com.fensaren.hardware.brand.sunmi.SunmiInterPrinter
import com.fensaren.hardware.brand.telpo.m1.TelpoM1Printer
import com.fensaren.hardware.brand.tianyu.TianYuPrinter
import com.fensaren.hardware.brand.tianyu.TianYuSmartPrinter
import java.util.concurrent.ConcurrentHashMap

object PrinterBrandFactory {

    private val printers = ConcurrentHashMap<Brand, IPrinter>()

    fun disConnect(brand: Brand) {
        printers[brand]?.disConnect()
    }

    fun getSupportBrand() {
        // Only writes the device, brand, manufacturer and product build fields to standard output;
        // it returns nothing.
        println("device: ${Build.DEVICE} ----${Build.BRAND} ------${Build.MANUFACTURER} ---- ${Build.PRODUCT}")
    }

    /**
     * A cached printer that reports connected gets status 0 without being reinitialized; a cached
     * but disconnected one is reinitialized and its status forwarded. A newly built printer is
     * always returned, even when it is not cached.
     */
    fun getPrinter(brand: Brand, connectStatus: (status: Int) -> Unit): IPrinter {

        val printer = printers[brand]
        if (printer != null) {
            if (printer.isConnected()) connectStatus(0) else
                printer.initPrinter {
                    connectStatus(it)
                }
            return printer
        }
        val newPrinter = when (brand) {
            Brand.SUNMI -> SunmiInterPrinter()
            Brand.TIANYU -> TianYuPrinter()
            Brand.IMIN -> IminPrinter()
            Brand.TIANYU_SMART -> TianYuSmartPrinter()
            Brand.TELPO_M1 -> TelpoM1Printer()
        }
        // Starts at -1 so a callback that has not run yet, or reported non-zero, leaves the
        // printer uncached, and the next call builds a fresh instance.
        var conn = -1
        newPrinter.initPrinter {
            connectStatus(it)
            conn = it
        }
        // Only cache printers whose initialization reported success
        if (conn == 0)
            printers[brand] = newPrinter
        return newPrinter
    }


}
