// Stand-in for the Piano Composer SDK's event types (not served by any registry): only the data
// the app reads (Meter.state, ShowRecommendations.widgetId).
package io.piano.android.composer.model.events

abstract class EventType

class ExperienceExecute : EventType()
class UserSegment : EventType()
class ShowLogin : EventType()
class ShowTemplate : EventType()
class ShowForm : EventType()
class SetResponseVariable : EventType()
class NonSite : EventType()

class Meter(val state: MeterState) : EventType() {
    enum class MeterState { ACTIVE, EXPIRED }
}

class ShowRecommendations(val widgetId: String) : EventType()
