package link

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a web link in the browser; a blank url does nothing. */
class LinkOpeners(private val context: Context) {
    fun open(url: String?, newTask: Boolean = true) {
        if (url.isNullOrBlank()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
