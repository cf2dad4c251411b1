/*
 * Carries the "url" and "name" JSON values, which Gson maps into link and name, and writes them to
 * a Parcel so a Tag can be passed between Android components.
 */
package gr.garberel.garberel_app.network.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Tag (
        @SerializedName("url")
        val link : String,
        @SerializedName("name")
        val name: String
) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(link)
                parcel.writeString(name)
        }

        override fun describeContents(): Int {
                return 0
        }

        class Creator : Parcelable.Creator<Tag> {
                override fun createFromParcel(parcel: Parcel): Tag {
                        // The reads follow the write order, link then name. If one side were
                        // swapped, the two values would trade places without any error, and a null
                        // string throws at the !!.
                        return Tag(parcel.readString()!!, parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<Tag?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Tag> = Creator()
        }
}
