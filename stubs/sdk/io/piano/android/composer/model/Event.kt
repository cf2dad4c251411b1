// Stand-in for the Piano Composer SDK's event model (not served by any registry): an event's data
// plus the experience it came from.
package io.piano.android.composer.model

import io.piano.android.composer.model.events.EventType

data class EventExecutionContext(val experienceId: String)

data class Event<T : EventType>(val eventData: T, val eventExecutionContext: EventExecutionContext)
