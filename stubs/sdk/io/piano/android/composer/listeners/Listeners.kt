// Stand-in for the Piano Composer SDK's listeners (not served by any registry): one fun interface
// per event type, so the app's SAM-constructor calls compile.
package io.piano.android.composer.listeners

import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.EventType
import io.piano.android.composer.model.events.ExperienceExecute
import io.piano.android.composer.model.events.Meter
import io.piano.android.composer.model.events.NonSite
import io.piano.android.composer.model.events.SetResponseVariable
import io.piano.android.composer.model.events.ShowForm
import io.piano.android.composer.model.events.ShowLogin
import io.piano.android.composer.model.events.ShowRecommendations
import io.piano.android.composer.model.events.ShowTemplate
import io.piano.android.composer.model.events.UserSegment

/**
 * Declares a single-method listener per event type, each taking an Event of that type, so a Kotlin
 * lambda converts directly into any of them.
 */
fun interface EventTypeListener<T : EventType> {
    fun onExecuted(event: Event<T>)
}

fun interface ExceptionListener {
    fun onException(exception: Exception)
}

fun interface ExperienceExecuteListener : EventTypeListener<ExperienceExecute>
fun interface UserSegmentListener : EventTypeListener<UserSegment>
fun interface ShowLoginListener : EventTypeListener<ShowLogin>
fun interface MeterListener : EventTypeListener<Meter>
fun interface ShowTemplateListener : EventTypeListener<ShowTemplate>
fun interface ShowFormListener : EventTypeListener<ShowForm>
fun interface SetResponseVariableListener : EventTypeListener<SetResponseVariable>
fun interface NonSiteListener : EventTypeListener<NonSite>
fun interface ShowRecommendationsListener : EventTypeListener<ShowRecommendations>
