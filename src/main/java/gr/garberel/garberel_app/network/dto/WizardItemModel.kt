/*
 * Holds a title, a subtitle and an image string, all nullable, and parcels them in that fixed
 * order. Unlike the other classes here, it has no @SerializedName keys.
 */
package gr.garberel.garberel_app.network.dto

import android.os.Parcel
import android.os.Parcelable

class WizardItemModel (
        val title : String?,
        val subtitle : String?,
        var image: String?) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(title)
                parcel.writeString(subtitle)
                parcel.writeString(image)
        }

        override fun describeContents(): Int {
                return 0
        }

        class Creator : Parcelable.Creator<WizardItemModel> {
                override fun createFromParcel(parcel: Parcel): WizardItemModel {
                        // Every field is nullable, so a null written by writeToParcel is read back
                        // as null here, with no !! check.
                        return WizardItemModel(parcel.readString(), parcel.readString(), parcel.readString())
                }

                override fun newArray(size: Int): Array<WizardItemModel?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<WizardItemModel> = Creator()
        }

}
