/*
 * Describes a menu entry that Gson fills from the SerializedName keys and that can hold nested
 * entries of the same type. writeToParcel recurses into the children, and the private constructor
 * reads the same field order back, calling CREATOR for each child, so the two sides must change
 * together.
 */
package gr.garberel.garberel_app.network.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Menu(@SerializedName("item_id") val itemId: Int,
           @SerializedName("item_title") val itemTitle: String,
           @SerializedName("item_url") val itemUrl: String,
           @SerializedName("item_children") val itemChildren: List<Menu>?,
           @SerializedName("item_enabled") val itemEnabled: Boolean,
           @SerializedName("item_external") val itemExternal: Boolean,
           @SerializedName("ios_action") val iosAction: String,
           @SerializedName("android_action") val androidAction: String): Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(itemId)
        out.writeString(itemTitle)
        out.writeString(itemUrl)
        // A flag int tells a null child list (0) from a present one (1), so an empty list comes
        // back empty rather than null; two children write 1, 2, then each child's fields.
        if (itemChildren == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(itemChildren.size)
            itemChildren.forEach {
                it.writeToParcel(out, flags)
            }
        }
        // Booleans travel as ints, 1 for true and 0 for false, and the reader takes any non-zero
        // value as true.
        out.writeInt(if (itemEnabled) 1 else 0)
        out.writeInt(if (itemExternal) 1 else 0)
        out.writeString(iosAction)
        out.writeString(androidAction)
    }

    override fun describeContents(): Int {return 0}

    class Creator: Parcelable.Creator<Menu> {
        override fun createFromParcel(parcel: Parcel) =
                Menu(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Menu>(size)
    }

    private constructor(parcel: Parcel) : this(
            itemId = parcel.readInt(),
            itemTitle = parcel.readString(),
            itemUrl = parcel.readString(),
            itemChildren = if (parcel.readInt() == 0)
                null
            else {
                // This size is the count written just before the children, and each child is
                // rebuilt by this same constructor, so the nesting depth follows the data.
                parcel.readInt().let { size ->
                    ArrayList<Menu>(size).apply {
                        repeat(size) {
                            add(CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            },
            itemEnabled = parcel.readInt() != 0,
            itemExternal = parcel.readInt() != 0,
            iosAction = parcel.readString(),
            androidAction = parcel.readString())

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Menu> = Creator()
    }
}
