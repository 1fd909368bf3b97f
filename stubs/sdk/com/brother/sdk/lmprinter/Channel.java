// Stand-in for the label-printer SDK whose classes the tree holds under com.brother (a Brother-style SDK;
// no registry serves it): the classes the tree lacks, with the members its callers use.
package com.brother.sdk.lmprinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;

/** How to reach a printer: its channel type and address (IP, MAC or BLE local name). */
public class Channel {
    public enum ChannelType {
        Bluetooth,
        Wifi,
        USB,
        BluetoothLowEnergy
    }

    public enum ExtraInfoKey {
        ModelName,
        SerialNumber,
        MacAddress,
        NodeName,
        Location
    }

    private final ChannelType channelType;
    private final String channelInfo;
    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    private final UsbManager usbManager;
    private final Map<ExtraInfoKey, String> extraInfo = new HashMap<>();

    private Channel(ChannelType channelType, String channelInfo, Context context,
                    BluetoothAdapter bluetoothAdapter, UsbManager usbManager) {
        this.channelType = channelType;
        this.channelInfo = channelInfo;
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.usbManager = usbManager;
    }

    public static Channel newBluetoothChannel(String macAddress, BluetoothAdapter adapter) {
        return new Channel(ChannelType.Bluetooth, macAddress, null, adapter, null);
    }

    public static Channel newBluetoothLowEnergyChannel(String localName, Context context, BluetoothAdapter adapter) {
        return new Channel(ChannelType.BluetoothLowEnergy, localName, context, adapter, null);
    }

    public static Channel newUsbChannel(UsbManager usbManager) {
        return new Channel(ChannelType.USB, "", null, null, usbManager);
    }

    public static Channel newWifiChannel(String ipAddress) {
        return new Channel(ChannelType.Wifi, ipAddress, null, null, null);
    }

    public ChannelType getChannelType() { return channelType; }
    public String getChannelInfo() { return channelInfo; }
    public Context getContext() { return context; }
    public BluetoothAdapter getBluetoothAdapter() { return bluetoothAdapter; }
    public UsbManager getUsbManager() { return usbManager; }
    public Map<ExtraInfoKey, String> getExtraInfo() { return extraInfo; }
}
