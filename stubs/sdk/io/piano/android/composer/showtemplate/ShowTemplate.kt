// Stand-in for the Piano Composer SDK's template display (not served by any registry): shows
// nothing real, only records that show was called.
package io.piano.android.composer.showtemplate

import androidx.fragment.app.FragmentActivity
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.ShowTemplate

interface ComposerJs

class ShowTemplateController(val event: Event<ShowTemplate>, val js: ComposerJs) {
    var isShown = false

    fun show(activity: FragmentActivity) {
        isShown = true
    }

    companion object {
        fun show(activity: FragmentActivity, event: Event<ShowTemplate>, js: ComposerJs): ShowTemplateController =
            ShowTemplateController(event, js).also { it.show(activity) }
    }
}
