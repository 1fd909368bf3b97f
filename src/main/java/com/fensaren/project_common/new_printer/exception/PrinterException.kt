/*
 * Unchecked exception holding a message, so printer failures need no throws declaration.
 */
package com.fensaren.project_common.new_printer.exception

class PrinterException(msg:String):RuntimeException(msg) {

}
