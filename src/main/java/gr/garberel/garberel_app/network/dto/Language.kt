/*
 * Carries a language entry's two URLs, display name and code, and flattens them to a Parcel and
 * back so it can be passed between Android components.
 */
package gr.garberel.garberel_app.network.dto

import android.os.Parcel
import android.os.Parcelable

class Language(val baseUrl: String, val stickyUrl: String, val language: String,
               val languageCode: String): Parcelable {

    /**
     * The four strings go out in a fixed order that the private Parcel constructor reads back one
     * for one, so reordering either side silently swaps fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(baseUrl)
        out.writeString(stickyUrl)
        out.writeString(language)
        out.writeString(languageCode)
    }

    override fun describeContents(): Int {return 0}

    class Creator: Parcelable.Creator<Language> {
        override fun createFromParcel(parcel: Parcel) =
                Language(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Language>(size)
    }

    private constructor(parcel: Parcel) : this(
            baseUrl = parcel.readString(),
            stickyUrl = parcel.readString(),
            language = parcel.readString(),
            languageCode = parcel.readString())

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Language> = Creator()
    }
}
