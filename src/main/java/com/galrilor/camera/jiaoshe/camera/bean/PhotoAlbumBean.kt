/*
 * Describes a photo album entry and passes it between Android components as a Parcelable. The
 * secondary constructor reads the fields in exactly the order writeToParcel writes them, with the
 * booleans stored as the ints 1 or 0, so adding or moving a field means changing both places
 * together.
 */
package com.galrilor.camera.jiaoshe.camera.bean

import android.os.Parcel
import android.os.Parcelable

data class PhotoAlbumBean(
    var path: String? = null,
    var isChoose: Boolean = false,
    var isShowChoose: Boolean = true,
    var name: String? = null,
    var time: String? = null,
    var format: String? = null,
    var paths:List<String>? = null,
    var title :String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeInt(if (isChoose) 1 else 0)
        parcel.writeInt(if (isShowChoose) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(time)
        parcel.writeString(format)
        // A null list is written as length -1, which createStringArrayList reads back as null.
        parcel.writeStringList(paths)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhotoAlbumBean> {
        override fun createFromParcel(parcel: Parcel): PhotoAlbumBean {
            return PhotoAlbumBean(parcel)
        }

        override fun newArray(size: Int): Array<PhotoAlbumBean?> {
            return arrayOfNulls(size)
        }
    }
}
