// Stand-in for StarIO10's printer-model enum (named StarPrinterModel in this tree): the values the app names.
package com.starmicronics.stario10

enum class StarPrinterModel {
    Unknown,
    SP700
}
