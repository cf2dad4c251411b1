/*
 * Callback handed the Tag whose hashtag was clicked.
 */
package gr.garberel.garberel_app.interfaces

import gr.garberel.garberel_app.network.dto.Tag

interface OnHashTagClickListener {
    fun onHashtagClick(tag: Tag)
}
