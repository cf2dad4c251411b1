// Stand-in for the news site's API, which cannot be had: a small working server (MockWebServer)
// that computes every answer from the sample data in site-data.json and images/*.png (classpath).
// It serves the endpoints of the shared contract; all URLs in its answers are built from its own base URL.
package gr.garberel.stub.site

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress

class SiteServer {

    private class Cat(val id: Int, val name: String, val slug: String)
    private class User(val id: Int, val name: String, val slug: String)
    private class TagData(val slug: String, val name: String)
    private class Media(val id: Int, val file: String)
    private class FileData(val file: String?, val url: String?, val caption: String?)
    private class Post(
        val id: Int, val category: String, val cat: String?, val title: String, val slug: String,
        val author: String?, val date: String, val modified: String?, val lead: String?, val hypertitle: String?,
        val tags: List<String>?, val images: List<FileData>?, val video: List<FileData>?, val related: List<Int>?,
        val content: String
    )
    private class Data(
        val categories: List<Cat>, val users: List<User>, val tags: List<TagData>, val media: List<Media>,
        val newspaper: String, val menu: JsonArray, val user_menu: JsonArray, val posts: List<Post>
    )

    private val data: Data = Gson().fromJson(resource("site-data.json")!!.toString(Charsets.UTF_8), Data::class.java)
    private val gson = GsonBuilder().serializeNulls().create()

    /** All posts, newest first: by date_published, ties by id descending. */
    private val posts: List<Post> = data.posts.sortedWith(
        compareByDescending<Post> { sortKey(it.date) }.thenByDescending { it.id })

    val mockWebServer = MockWebServer()
    /** Set once started: answers read it, and MockWebServer's port takes the lock that shutdown() holds while it waits for them. */
    lateinit var baseUrl: String
        private set

    /** Starts on 127.0.0.1 at a free port and returns the base URL, e.g. "http://127.0.0.1:PORT/". */
    fun start(): String {
        mockWebServer.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                try { answer(request.requestUrl) } catch (e: Exception) { notFound() }
        }
        mockWebServer.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = "http://127.0.0.1:${mockWebServer.port}/"
        return baseUrl
    }

    fun shutdown() = mockWebServer.shutdown()

    private fun answer(url: HttpUrl?): MockResponse {
        if (url == null) return notFound()
        val all = url.pathSegments
        val seg = all.filter { it.isNotEmpty() }
        val pageNo = url.queryParameter("page")?.toIntOrNull() ?: 1
        val base = baseUrl
        if (seg.size == 4 && seg[0] == "wp-json") {
            val api = seg.subList(1, 3).joinToString("/")
            when (api + "/" + seg[3]) {
                "app/v1/home" -> return json(JsonObject().apply { add("fifteen", postList(posts.take(15), base)) })
                "app/v1/search" -> {
                    val w = url.queryParameter("s")?.trim()?.lowercase().orEmpty()
                    if (w.isEmpty()) return json(JsonArray())
                    val hits = posts.filter { p ->
                        listOf(p.title, p.lead, p.hypertitle, p.content).any { it?.lowercase()?.contains(w) == true }
                    }
                    return json(postList(page(hits, pageNo), base))
                }
                "app/v1/categories" -> return json(JsonArray().apply {
                    page(data.categories, pageNo).forEach { c ->
                        add(JsonObject().apply {
                            addProperty("id", c.id); addProperty("name", c.name); addProperty("slug", c.slug)
                            addProperty("link", base + c.slug + "/")
                            addProperty("count", posts.count { it.category == c.slug })
                        })
                    }
                })
                "app/v1/authors" -> return json(postList(
                    data.users.mapNotNull { u -> posts.firstOrNull { it.author == u.slug } }, base))
                "site/v1/menu" -> return json(data.menu)
                "site/v1/user-menu" -> return json(data.user_menu)
                "site/v1/users" -> return json(JsonArray().apply {
                    page(data.users, pageNo).forEach { u ->
                        add(JsonObject().apply {
                            addProperty("id", u.id); addProperty("name", u.name); addProperty("slug", u.slug)
                            addProperty("url", base + "author/" + u.slug + "/")
                        })
                    }
                })
            }
        }
        if (seg.size == 5 && seg.subList(0, 3) == listOf("wp-json", "wp", "v2")) {
            // Looks the tag up by its slug and answers only url and name, unlike WordPress. The
            // core /wp/v2/tags/<id> route takes a numeric id, so a slug there gets a 404. It
            // answers a tag with id, count, description, link, name, slug and taxonomy, and with
            // no url field.
            if (seg[3] == "tags") {
                val t = data.tags.firstOrNull { it.slug == seg[4] } ?: return notFound()
                return json(tagJson(t, base))
            }
            // Answers only id and a source_url under this server's base URL, while WordPress's
            // media route also answers title, mime_type, media_details and other fields.
            if (seg[3] == "media") {
                val m = data.media.firstOrNull { it.id.toString() == seg[4] } ?: return notFound()
                return json(JsonObject().apply { addProperty("id", m.id); addProperty("source_url", base + "images/" + m.file) })
            }
            return notFound()
        }
        if (seg == listOf("wp-content", "themes", "nxtheme", "homepage.txt")) {
            return json(JsonObject().apply {
                add("newspaper", JsonObject().apply { addProperty("media", base + "images/" + data.newspaper) })
            })
        }
        if (seg.size == 2 && seg[0] == "images") {
            val bytes = if (seg[1].matches(Regex("[A-Za-z0-9._-]+\\.png"))) resource("images/" + seg[1]) else null
            bytes ?: return notFound()
            return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bytes))
        }
        val authorAt = all.lastIndexOf("author")
        if (authorAt >= 0) {
            // The slug is the first non-empty segment after the last "author" segment; junk before it is ignored.
            val slug = all.drop(authorAt + 1).firstOrNull { it.isNotEmpty() } ?: return notFound()
            val u = data.users.firstOrNull { it.slug == slug } ?: return notFound()
            return json(postList(page(posts.filter { it.author == u.slug }, pageNo), base))
        }
        if (seg == listOf("epikairothta")) return json(postList(page(posts, pageNo), base))
        if (seg.size == 2 && seg[0] == "tag") {
            val t = data.tags.firstOrNull { it.slug == seg[1] } ?: return notFound()
            return json(postList(page(posts.filter { t.slug in it.tags.orEmpty() }, pageNo), base))
        }
        if (seg.isEmpty()) {
            val catId = url.queryParameter("cat") ?: return notFound()
            val c = data.categories.firstOrNull { it.id.toString() == catId } ?: return notFound()
            return json(postList(page(posts.filter { it.category == c.slug }, pageNo), base))
        }
        val c = data.categories.firstOrNull { it.slug == seg[0] } ?: return notFound()
        if (seg.size == 1) return json(postList(page(posts.filter { it.category == c.slug }, pageNo), base))
        if (seg.size == 3) {
            val p = posts.firstOrNull { it.category == c.slug && it.id.toString() == seg[1] && it.slug == seg[2] }
                ?: return notFound()
            return json(postJson(p, base, true))
        }
        return notFound()
    }

    private fun postList(list: List<Post>, base: String) = JsonArray().apply { list.forEach { add(postJson(it, base, true)) } }

    private fun postJson(p: Post, base: String, withRelated: Boolean): JsonObject = JsonObject().apply {
        addProperty("id", p.id.toString())
        addProperty("date_published", p.date)
        addProperty("date_modified", p.modified ?: p.date)
        addProperty("title", p.title)
        addProperty("author", data.users.firstOrNull { it.slug == p.author }?.name ?: "")
        addProperty("cat", p.cat ?: p.category)
        add("image", JsonArray().apply { p.images.orEmpty().forEach { add(fileMeta(base + "images/" + it.file, it.caption)) } })
        add("video", JsonArray().apply { p.video.orEmpty().forEach { add(fileMeta(it.url!!, it.caption)) } })
        // Links and image sources in content are written as site paths ("/tag/x/"); serve them under the base URL.
        addProperty("content", p.content.replace("=\"/", "=\"$base"))
        add("related", JsonArray().apply {
            if (withRelated) p.related.orEmpty().forEach { id ->
                data.posts.firstOrNull { it.id == id }?.let { add(postJson(it, base, false)) }
            }
        })
        add("tags", JsonArray().apply {
            p.tags.orEmpty().forEach { s -> data.tags.firstOrNull { it.slug == s }?.let { add(tagJson(it, base)) } }
        })
        addProperty("url", base + p.category + "/" + p.id + "/" + p.slug + "/")
        addProperty("lead", p.lead)
        addProperty("hypertitle", p.hypertitle)
        addProperty("source_url", "")
        addProperty("user_image", "")
    }

    private fun fileMeta(url: String, caption: String?) =
        JsonObject().apply { addProperty("file_url", url); addProperty("caption", caption ?: "") }

    private fun tagJson(t: TagData, base: String) =
        JsonObject().apply { addProperty("url", base + "tag/" + t.slug + "/"); addProperty("name", t.name) }

    /** Page N (1-based; absent, 0 or less means the first) of 10 items; past the end is empty. */
    private fun <T> page(list: List<T>, page: Int): List<T> = list.drop((maxOf(page, 1) - 1) * PAGE_SIZE).take(PAGE_SIZE)

    private fun json(body: JsonElement) = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    /**
     * The body holds only a code, whereas WordPress REST errors also carry a message and a data
     * object with the status.
     */
    private fun notFound() = MockResponse().setResponseCode(404)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody("{\"code\":\"not_found\"}")

    private fun resource(name: String): ByteArray? =
        SiteServer::class.java.classLoader.getResourceAsStream(name)?.use { it.readBytes() }

    companion object {
        private const val PAGE_SIZE = 10

        /** "dd/MM/yyyy HH:mm" -> "yyyyMMddHH:mm", which sorts as text. */
        private fun sortKey(d: String) = d.substring(6, 10) + d.substring(3, 5) + d.substring(0, 2) + d.substring(11)
    }
}
