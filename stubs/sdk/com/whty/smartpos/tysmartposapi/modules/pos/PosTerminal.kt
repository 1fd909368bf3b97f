// Stand-in for the WHTY smart-POS SDK (tysmartposapi; no registry serves it): only the members the app calls.
package com.whty.smartpos.tysmartposapi.modules.pos

interface PosTerminal {
    val deviceSN: String
}
