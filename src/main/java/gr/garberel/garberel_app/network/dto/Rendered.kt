/*
 * Holds the "rendered" string and "protected" flag that Gson fills from a JSON object, and makes
 * the pair Parcelable so it can be handed between Android components. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order: the string first, then the
 * flag.
 */
package gr.garberel.garberel_app.network.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Rendered (
        @SerializedName ("rendered")
        val rendered : String,
        @SerializedName ("protected")
        val `protected` : Boolean) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(rendered)
                // The flag is written as the int 1 or 0, and createFromParcel treats any nonzero
                // int as true.
                parcel.writeInt(if (`protected`) 1 else 0)
        }

        override fun describeContents(): Int {
                return 0
        }

        class Creator : Parcelable.Creator<Rendered> {
                override fun createFromParcel(parcel: Parcel): Rendered {
                        // The !! throws if the parcel held a null string in the first slot.
                        return Rendered(parcel.readString()!!, parcel.readInt() != 0)
                }

                override fun newArray(size: Int): Array<Rendered?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Rendered> = Creator()
        }

}
