/*
 * Holds three URL strings that Gson reads from the JSON keys "24", "48" and "96" into urlS, urlM
 * and urlL. It also serializes them to a Parcel so the object can move between Android components.
 */
package gr.garberel.garberel_app.network.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Urls (
        @SerializedName("24")
        val urlS : String,
        @SerializedName("48")
        val urlM : String,
        @SerializedName("96")
        val urlL : String) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(urlS)
                parcel.writeString(urlM)
                parcel.writeString(urlL)
        }

        override fun describeContents(): Int {
                return 0
        }

        class Creator : Parcelable.Creator<Urls> {
                override fun createFromParcel(parcel: Parcel): Urls {
                        // These three reads mirror the three writes in the order urlS, urlM, urlL.
                        // All three are plain strings, so a change in order on only one side would
                        // not fail and would quietly mix up the fields.
                        return Urls(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<Urls?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Urls> = Creator()
        }
}
