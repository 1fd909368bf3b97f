/*
 * Wraps a URI string in an ACTION_VIEW intent for launching.
 */
package app.pay.dejavoo

import android.content.Intent
import android.net.Uri

class ViewIntentFactory {
    fun createViewIntent(uri: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    }
}
