// Stand-in for StarIO10's printer-model enum (named GalsaRioModel in this tree): the values the app names.
package com.starmicronics.stario10

enum class GalsaRioModel {
    Unknown,
    SP700
}
