/*
 * Holds one merchant's account, password, platform and names, filled by Gson from JSON and passed
 * between Android components as a Parcelable.
 */
package com.fensaren.export_delivery.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AuthMerchantModel(
    val account: String,
    @SerializedName("merchant_id")
    val merchantId: String,
    val password: String,
    val platform: String,
    @SerializedName("merchant_name")
    val merchantName: String
) : Parcelable {

    /**
     * Reads the five strings in the same order writeToParcel writes them; a null read becomes an
     * empty string, so no property is ever null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * This order must match the Parcel constructor, or values would land in the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(account)
        parcel.writeString(merchantId)
        parcel.writeString(password)
        parcel.writeString(platform)
        parcel.writeString(merchantName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AuthMerchantModel> {
        override fun createFromParcel(parcel: Parcel): AuthMerchantModel {
            return AuthMerchantModel(parcel)
        }

        override fun newArray(size: Int): Array<AuthMerchantModel?> {
            return arrayOfNulls(size)
        }
    }
}
