/*
 * Callback handed the clicked view together with the PostItem to open.
 */
package gr.garberel.garberel_app.interfaces

import android.view.View
import gr.garberel.garberel_app.network.dto.PostItem

interface OpenPostListener {
    fun openPost(view: View, item: PostItem)
}
