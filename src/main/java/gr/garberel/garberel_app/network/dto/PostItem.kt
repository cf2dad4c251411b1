/*
 * Holds one post as Gson parses it, with image and video file lists, tags and related posts, plus
 * three fields (source_url, user_image, isBookmarked) that have no SerializedName key.
 * writeToParcel and the private Parcel constructor must agree field by field. Each list is a count
 * followed by its elements, and related posts reuse this same format recursively.
 */
package gr.garberel.garberel_app.network.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PostItem(@SerializedName("id") val id: String,
               @SerializedName("date_published") val date: String,
               @SerializedName("date_modified") val modified: String,
               @SerializedName("title") val title: String,
               @SerializedName("author") val author: String,
               @SerializedName("cat") val categoryName: String,
               @SerializedName("image") val nx_images: List<FileMeta>,
               @SerializedName("video") val nx_videos: List<FileMeta>,
               @SerializedName("content") var content: String,
               @SerializedName("related") val related: List<PostItem>,
               @SerializedName("tags") val tags: ArrayList<Tag>,
               @SerializedName("url") val url: String,
               @SerializedName("lead") val lead: String?,
               @SerializedName("hypertitle") val hypertitle: String?,
               var source_url: String,
               var user_image: String,
               var isBookmarked: Boolean = false): Parcelable {

    /**
     * The order here is the wire format: six strings, the image and video lists, content, related
     * posts, tags, then five strings and the bookmark flag.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(date)
        out.writeString(modified)
        out.writeString(title)
        out.writeString(author)
        out.writeString(categoryName)
        // Each list is written as its size followed by its elements, with no null marker, so the
        // reader always builds a list; two images write 2, then both FileMeta records.
        out.writeInt(nx_images.size)
        nx_images.forEach {
            it.writeToParcel(out, flags)
        }
        out.writeInt(nx_videos.size)
        nx_videos.forEach {video ->
            video.writeToParcel(out, flags)
        }
        out.writeString(content)
        // Each related post writes its own full record, including its own related list, so nesting
        // repeats until a post with an empty related list is reached.
        out.writeInt(related.size)
        related.forEach {
            it.writeToParcel(out, flags)
        }
        out.writeInt(tags.size)
        tags.forEach { tag ->
            tag.writeToParcel(out, flags);
        }
        out.writeString(url)
        // lead and hypertitle are nullable, and Parcel stores a null string so that readString
        // gives null back for them.
        out.writeString(lead);
        out.writeString(hypertitle);
        out.writeString(source_url);
        out.writeString(user_image);
        // The bookmark state is stored as 1 or 0 and read back as true for any non-zero int.
        out.writeInt(if (isBookmarked) 1 else 0);
    }

    override fun describeContents(): Int {return 0}

    class Creator: Parcelable.Creator<PostItem> {
        override fun createFromParcel(parcel: Parcel) =
                PostItem(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PostItem>(size)
    }

    private constructor(parcel: Parcel) : this(
            id = parcel.readString(),
            date = parcel.readString(),
            modified = parcel.readString(),
            title = parcel.readString(),
            author = parcel.readString(),
            categoryName = parcel.readString(),
            nx_images = parcel.readInt().let { size ->
                ArrayList<FileMeta>(size).apply {
                    repeat(size) {
                        add(FileMeta.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            nx_videos = parcel.readInt().let { size ->
                ArrayList<FileMeta>(size).apply {
                    repeat(size) {
                        add(FileMeta.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            content = parcel.readString(),
            related = parcel.readInt().let { size ->
                ArrayList<PostItem>(size).apply {
                    repeat(size) {
                        add(CREATOR.createFromParcel(parcel))
                    }
                }
            },
            tags = parcel.readInt().let { size ->
                ArrayList<Tag>(size).apply {
                    repeat(size) {
                        add(Tag.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            url = parcel.readString(),
            lead = parcel.readString(),
            hypertitle = parcel.readString(),
            source_url = parcel.readString(),
            user_image = parcel.readString(),
            isBookmarked = parcel.readInt() != 0)

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PostItem> = Creator()
    }
}
