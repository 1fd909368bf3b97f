/*
 * Exercises three built-in printers through PrinterBrandFactory. The vendor SDK classes expose
 * static recorders and counters that the assertions read. Those are shared across tests, so each
 * test clears them or records their starting value first. The callback passed to the factory
 * receives the printer's status: 0 when usable, -1 when not.
 */
package com.fensaren.hardware

import com.fensaren.hardware.brand.Brand
import com.fensaren.hardware.brand.PrinterBrandFactory
import com.fensaren.hardware.brand.tianyu.MHPrinter
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.enums.Align
import com.imin.library.IminSDKManager
import com.imin.printerlib.IminPrintUtils
import com.pos.printerlib.PrinterStatus
import com.telpo.tps550.api.printer.UsbThermalPrinter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuiltInPrinterTest {
    @Test
    fun telpoPrintsTheReceiptLinesOnlyWhenThePrintIsDone() {
        // The recorder is static, so lines from other tests are cleared first.
        UsbThermalPrinter.record.clear()
        var status = -1
        // The factory reports status 0 through the callback as soon as the Telpo printer is built.
        val printer = PrinterBrandFactory.getPrinter(Brand.TELPO_M1) { status = it }
        assertEquals(0, status)
        printer.printStart()
        printer.printLine("Fried rice x2   24.00", FontStyle(align = Align.LEFT))
        printer.printLine("--------------------------------")
        printer.printLine("Total 24.00", FontStyle(bold = true, align = Align.RIGHT))
        // Lines are held back until printDone, so nothing reaches the device before it.
        assertTrue(UsbThermalPrinter.record.isEmpty())
        printer.printDone {}
        // Text lines pass through unchanged, but the 32-dash separator is recorded as 27 dashes.
        assertEquals(
            listOf("Fried rice x2   24.00", "---------------------------", "Total 24.00"),
            UsbThermalPrinter.record
        )
    }

    @Test
    fun iminPrintsCutsAndOpensTheCashDrawerThroughTheFactory() {
        IminPrintUtils.record.clear()
        // The counter is static, so the test checks for an increase of one rather than an absolute
        // value.
        val opened = IminSDKManager.cashBoxOpened
        var status = -1
        val printer = PrinterBrandFactory.getPrinter(Brand.IMIN) { status = it }
        assertEquals(0, status)
        assertTrue(printer.isConnected())
        printer.printLine("Order 0001", FontStyle(align = Align.CENTER, bold = true))
        printer.printColTexts(arrayOf("Noodles", "8.50"), intArrayOf(3, 1), arrayOf(FontStyle(), FontStyle(align = Align.RIGHT)))
        printer.cutPaper()
        val record = IminPrintUtils.record.toList()
        // Centred, bold text is recorded as align:1, size:24, style:1 and then the text with a
        // newline appended.
        assertEquals(listOf("align:1", "size:24", "style:1", "text:Order 0001\n"), record.take(4))
        // The two column texts are recorded as one entry.
        assertEquals("columns:[Noodles, 8.50]", record[4])
        assertEquals("cut", record.last())
        printer.openCash()
        assertEquals(opened + 1, IminSDKManager.cashBoxOpened)
    }

    @Test
    fun tianYuFollowsTheStatusThePrinterReports() {
        var status = 0
        val printer = PrinterBrandFactory.getPrinter(Brand.TIANYU) { status = it }
        // A reported status of 0 sets the callback to -1, and the printer reports itself as not
        // connected.
        MHPrinter.getInstance().onStatus(listOf(PrinterStatus(0)))
        assertEquals(-1, status)
        assertFalse(printer.isConnected())
        // Status 3 turns the callback back to 0 and reports the printer as connected.
        MHPrinter.getInstance().onStatus(listOf(PrinterStatus(3)))
        assertEquals(0, status)
        assertTrue(printer.isConnected())
    }
}
