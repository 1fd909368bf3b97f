/*
 * Packs a discovered printer's channel type, model name, channel info and extra-info map into a
 * Parcel and rebuilds it from one. writeToParcel and createFromParcel must keep the same layout:
 * the channel type's enum name, then the two strings, then a count followed by key-name/value
 * string pairs. Changing either side without the other corrupts every later read.
 */
package com.fensaren.project_common.new_printer.brother

import android.os.Parcel
import android.os.Parcelable
import com.brother.sdk.lmprinter.Channel

class DiscoveredPrinterInfo(
    private var channelType: Channel.ChannelType,
    private var modelName: String,
    private var channelInfo: String,
    private var extraInfo: Map<Channel.ExtraInfoKey, String>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(channelType.name)
            writeString(modelName)
            writeString(channelInfo)
            val size = extraInfo.size
            writeInt(size)
            extraInfo.forEach {
                // Keys are written by enum name, so the reader can restore them with valueOf.
                writeString(it.key.name)
                writeString(it.value)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<DiscoveredPrinterInfo> {
        override fun createFromParcel(parcel: Parcel): DiscoveredPrinterInfo {
            // LinkedHashMap keeps the pairs in the order they were written.
            return DiscoveredPrinterInfo(
                Channel.ChannelType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!,
                LinkedHashMap<Channel.ExtraInfoKey, String>().apply {
                    // The count is read first, then that many pairs, so a zero count gives an
                    // empty map. valueOf throws on an unknown key name, and !! throws if a null
                    // string is read.
                    val size = parcel.readInt()
                    repeat(size) {
                        put(
                            Channel.ExtraInfoKey.valueOf(parcel.readString()!!),
                            parcel.readString()!!
                        )
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<DiscoveredPrinterInfo?> {
            return arrayOfNulls(size)
        }
    }
}
