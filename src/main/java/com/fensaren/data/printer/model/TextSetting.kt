/*
 * Declares a class that holds no properties and defines no functions.
 */
package com.fensaren.data.printer.model

class TextSetting
