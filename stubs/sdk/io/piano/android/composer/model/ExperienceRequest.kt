// Stand-in for the Piano Composer SDK's experience request (not served by any registry): the
// builder just keeps the last value given to each setter, and every tag.
package io.piano.android.composer.model

class ExperienceRequest(
    val url: String?,
    val contentAuthor: String?,
    val contentSection: String?,
    val contentCreated: String?,
    val tags: List<String>,
    val debug: Boolean
) {
    class Builder {
        private var url: String? = null
        private var contentAuthor: String? = null
        private var contentSection: String? = null
        private var contentCreated: String? = null
        private val tags = mutableListOf<String>()
        private var debug: Boolean = false

        fun url(url: String): Builder = apply { this.url = url }
        fun contentAuthor(contentAuthor: String): Builder = apply { this.contentAuthor = contentAuthor }
        fun contentSection(contentSection: String): Builder = apply { this.contentSection = contentSection }
        fun contentCreated(contentCreated: String): Builder = apply { this.contentCreated = contentCreated }
        fun tag(tag: String): Builder = apply { tags.add(tag) }
        fun debug(debug: Boolean): Builder = apply { this.debug = debug }
        fun build(): ExperienceRequest = ExperienceRequest(url, contentAuthor, contentSection, contentCreated, tags.toList(), debug)
    }
}
