// Stand-in for StarXpand's image parameter (StarIO10, not served by any registry): the bitmap and the width it prints at.
package com.starmicronics.stario10.starxpandcommand.printer

import android.graphics.Bitmap

class ImageContent(val bitmap: Bitmap, val width: Int)
