// Stand-in for the Piano Composer SDK (not served by any registry): holds its settings and
// reaches listeners only with events a test queued in testEvents. Nothing is paid or unlocked.
package io.piano.android.composer

import android.content.Context
import io.piano.android.composer.listeners.EventTypeListener
import io.piano.android.composer.listeners.ExceptionListener
import io.piano.android.composer.listeners.ExperienceExecuteListener
import io.piano.android.composer.listeners.MeterListener
import io.piano.android.composer.listeners.NonSiteListener
import io.piano.android.composer.listeners.SetResponseVariableListener
import io.piano.android.composer.listeners.ShowFormListener
import io.piano.android.composer.listeners.ShowLoginListener
import io.piano.android.composer.listeners.ShowRecommendationsListener
import io.piano.android.composer.listeners.ShowTemplateListener
import io.piano.android.composer.listeners.UserSegmentListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.ExperienceRequest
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

class Composer private constructor() {
    enum class Endpoint { PRODUCTION_EUROPE }

    var aid: String? = null
        private set
    var endpoint: Endpoint? = null
        private set
    /** The token last passed to userToken. */
    var accessToken: String? = null
        private set

    /** Test hook: events the next getExperience call hands to the matching listeners. */
    val testEvents: MutableList<Event<out EventType>> = mutableListOf()

    fun userToken(userToken: String?): Composer {
        accessToken = userToken
        return this
    }

    /** Hands each queued test event to each listener of its type (synchronously), then empties the queue. */
    @Suppress("UNCHECKED_CAST")
    fun getExperience(
        request: ExperienceRequest,
        listeners: List<EventTypeListener<out EventType>>,
        exceptionListener: ExceptionListener
    ) {
        // request is never read and exceptionListener is never called, unlike the SDK, which sends
        // the request over the network, calls its listeners later and reports failures to
        // exceptionListener.
        val events = testEvents.toList()
        testEvents.clear()
        for (event in events) {
            val data = event.eventData
            for (listener in listeners) {
                val matches = when (listener) {
                    is ExperienceExecuteListener -> data is ExperienceExecute
                    is UserSegmentListener -> data is UserSegment
                    is ShowLoginListener -> data is ShowLogin
                    is MeterListener -> data is Meter
                    is ShowTemplateListener -> data is ShowTemplate
                    is ShowFormListener -> data is ShowForm
                    is SetResponseVariableListener -> data is SetResponseVariable
                    is NonSiteListener -> data is NonSite
                    is ShowRecommendationsListener -> data is ShowRecommendations
                    else -> false
                }
                if (matches) (listener as EventTypeListener<EventType>).onExecuted(event as Event<EventType>)
            }
        }
    }

    companion object {
        private val instance = Composer()

        /**
         * context is ignored here, while the SDK keeps it for its own setup.
         */
        fun init(context: Context, aid: String, endpoint: Endpoint) {
            instance.aid = aid
            instance.endpoint = endpoint
        }

        fun getInstance(): Composer = instance
    }
}
