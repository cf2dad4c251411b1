/*
 * Carries a post file's URL and its optional caption, filled by Gson when the JSON is read and
 * written to and read from a Parcel.
 */
package gr.garberel.garberel_app.network.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * An image or video of a post. PostItem and PostMeta write it inline, so createFromParcel reads
 * exactly what writeToParcel writes.
 */
class FileMeta (
        @SerializedName("file_url")
        val file_url : String,
        @SerializedName("caption")
        val caption : String?) : Parcelable {

        /**
         * Flags are ignored, and both strings are written even when caption is null, which
         * writeString allows.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(file_url)
                parcel.writeString(caption)
        }

        override fun describeContents(): Int {
                return 0
        }

        class Creator : Parcelable.Creator<FileMeta> {
                override fun createFromParcel(parcel: Parcel): FileMeta {
                        // A null read back for file_url becomes an empty string to fit the
                        // non-null property, while caption keeps its null.
                        return FileMeta(parcel.readString() ?: "", parcel.readString())
                }

                override fun newArray(size: Int): Array<FileMeta?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<FileMeta> = Creator()
        }
}
