// Stand-in for StarIO10's parse-result status of its command parsers (Star Micronics SDK, not served by any registry).
package com.starmicronics.stario10.commandparser

enum class ParseStatus {
    Success,
    Failure,
    Incomplete
}
