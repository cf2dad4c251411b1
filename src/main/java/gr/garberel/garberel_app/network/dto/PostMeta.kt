/*
 * Wraps a list of image file records under the nx_post_images JSON key and parcels it as a count
 * followed by each FileMeta record.
 */
package gr.garberel.garberel_app.network.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PostMeta(@SerializedName("nx_post_images") val nx_images: List<FileMeta>): Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(nx_images.size)
        nx_images.forEach {
            it.writeToParcel(out, flags)
        }
    }

    override fun describeContents(): Int {return 0}

    class Creator: Parcelable.Creator<PostMeta> {
        override fun createFromParcel(parcel: Parcel) =
                PostMeta(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PostMeta>(size)
    }

    /**
     * Reading mirrors writeToParcel: the leading int gives how many records FileMeta.CREATOR
     * rebuilds, and an empty list writes only 0.
     */
    private constructor(parcel: Parcel) : this(
            nx_images = parcel.readInt().let { size ->
                ArrayList<FileMeta>(size).apply {
                    repeat(size) {
                        add(FileMeta.CREATOR.createFromParcel(parcel))
                    }
                }
            })

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PostMeta> = Creator()
    }
}
