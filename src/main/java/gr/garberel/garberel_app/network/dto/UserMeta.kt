/*
 * Wraps the "user_image" and "nickname" JSON arrays, each of which Gson parses as a list of
 * strings, and makes the pair Parcelable.
 */
package gr.garberel.garberel_app.network.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class UserMeta (
        @SerializedName ("user_image")
        val user_image : List<String>,
        @SerializedName ("nickname")
        val nickname : List<String>) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeStringList(user_image)
                parcel.writeStringList(nickname)
        }

        override fun describeContents(): Int {
                return 0
        }

        class Creator : Parcelable.Creator<UserMeta> {
                override fun createFromParcel(parcel: Parcel): UserMeta {
                        // createStringArrayList rebuilds each list in write order, so an empty
                        // list comes back empty. It returns null only where a null list was
                        // written, and the !! turns that case into an exception.
                        return UserMeta(parcel.createStringArrayList()!!, parcel.createStringArrayList()!!)
                }

                override fun newArray(size: Int): Array<UserMeta?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<UserMeta> = Creator()
        }
}
