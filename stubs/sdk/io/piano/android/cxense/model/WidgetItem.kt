// Stand-in for the Piano Cxense SDK's recommendation item (not served by any registry).
package io.piano.android.cxense.model

data class WidgetItem(
    val title: String?,
    val url: String?,
    val clickUrl: String?,
    val properties: Map<String, Any>
) {
    /** properties["name"] as text, or null. */
    fun getName(): String? = properties["name"]?.toString()

    /** properties["type"] as a number (a number or numeric text), else null. */
    fun getType(): Int? = when (val type = properties["type"]) {
        is Number -> type.toInt()
        is String -> type.trim().toIntOrNull()
        else -> null
    }
}
