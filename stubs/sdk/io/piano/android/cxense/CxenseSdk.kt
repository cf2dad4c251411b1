// Stand-in for the Piano Cxense SDK (not served by any registry): no network; recommendations are
// only the items a test set in testItems, otherwise the callback gets an error. Answers at once.
package io.piano.android.cxense

import io.piano.android.cxense.model.WidgetItem

interface LoadCallback<T> {
    fun onSuccess(data: T)
    fun onError(throwable: Throwable)
}

class CxenseSdk private constructor() {
    /** Test hook: the items loadWidgetRecommendations answers with; null means an error. */
    var testItems: List<WidgetItem>? = null

    /**
     * Uses widgetId only for the error text and ignores the rest, which the real SDK sends.
     */
    fun loadWidgetRecommendations(
        widgetId: String,
        widgetContext: Any?,
        user: Any?,
        tag: String?,
        prnd: String?,
        experienceId: String?,
        callback: LoadCallback<List<WidgetItem>>
    ) {
        val items = testItems
        if (items != null) callback.onSuccess(items)
        else callback.onError(Exception("No recommendations for widget $widgetId"))
    }

    companion object {
        private val instance = CxenseSdk()

        fun getInstance(): CxenseSdk = instance
    }
}
