/*
 * Metadata carrying a package name, drawable resource id and density.
 */
package app.diskcache

import androidx.annotation.DrawableRes

class DrawableMetadata(val packageName: String, @DrawableRes val resId: Int, val density: Int) :
    DiskCache.Metadata() {
}
