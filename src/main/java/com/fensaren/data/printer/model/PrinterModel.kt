/*
 * Declares a class with no properties, parameters or functions of its own.
 */
package com.fensaren.data.printer.model

class PrinterModel
