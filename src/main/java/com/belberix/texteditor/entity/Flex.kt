package com.belberix.texteditor.entity

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

/**
 * A stored template: its picture's storage location, frame size, layer colour and alpha, and tags.
 * The no-arg constructor is for Firestore; field order here is the parcel order.
 */
data class Flex(
    var id: String = "",
    var url: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var background: Int = Color.WHITE,
    var layerAlpha: Float = 100F,
    var tags: List<String> = listOf()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(url)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(background)
        parcel.writeFloat(layerAlpha)
        parcel.writeStringList(tags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Flex> {
        override fun createFromParcel(parcel: Parcel): Flex {
            return Flex(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readFloat(),
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<Flex?> {
            return arrayOfNulls(size)
        }
    }
}
