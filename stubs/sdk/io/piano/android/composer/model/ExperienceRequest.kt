// Stand-in for the Piano Composer SDK's experience request (not served by any registry): the
// builder just keeps the last value given to each setter.
package io.piano.android.composer.model

class ExperienceRequest(
    val url: String?,
    val contentAuthor: String?,
    val contentSection: String?,
    val debug: Boolean
) {
    class Builder {
        private var url: String? = null
        private var contentAuthor: String? = null
        private var contentSection: String? = null
        private var debug: Boolean = false

        fun url(url: String): Builder = apply { this.url = url }
        fun contentAuthor(contentAuthor: String): Builder = apply { this.contentAuthor = contentAuthor }
        fun contentSection(contentSection: String): Builder = apply { this.contentSection = contentSection }
        fun debug(debug: Boolean): Builder = apply { this.debug = debug }
        fun build(): ExperienceRequest = ExperienceRequest(url, contentAuthor, contentSection, debug)
    }
}
