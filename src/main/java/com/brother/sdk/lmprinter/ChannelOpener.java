package com.brother.sdk.lmprinter;

import com.brother.ptouch.sdk.Printer;

import host.ChannelOpenResult;
import net.obnelia.PrinterDriver;

public class ChannelOpener {

	/**
	 * Open a new channel.
	 * @param channel The value for communication.
	 * @return Result of open channel.
	 */
	public static ChannelOpenResult open(Channel channel) {
		return openWithCredential(channel, null);
	}

	/**
	 * Open a new channel with credentials.
	 * @param channel The value for communication.
	 * @param channelCredential The value is unused currently.
	 * @return Result of open channel.
	 */
	public static ChannelOpenResult openWithCredential(Channel channel, ChannelCredential channelCredential) {
		// Each call creates a fresh Printer and session, so opened channels share no state.
		PrinterSession session = new PrinterSession(new Printer());
		// This runs before the driver is built, so the session already holds the port and address
		// when open is called.
		configureChannel(session, channel);

		PrinterDriver driver = new PrinterDriver(session);
		OpenChannelError.ErrorCode errorCode = OpenChannelError.ErrorCode.NoError;

		// On failure the driver is closed and the result carries a null driver together with the
		// error. A SecurityException becomes InsufficientPermissions. On success errorCode stays
		// NoError.
		try {
			if(!driver.open()) {
				errorCode = OpenChannelError.ErrorCode.OpenStreamFailure;
				driver.close();
				driver = null;
			}
		} catch (SecurityException e) {
			errorCode = OpenChannelError.ErrorCode.InsufficientPermissions;
			driver.close();
			driver = null;
		}

		return new ChannelOpenResult(new OpenChannelError(errorCode), driver);
	}

	public static void configureChannel(PrinterSession session, Channel channel) {
		// A channel type with no case here leaves the session's port unchanged.
		switch (channel.getChannelType()) {
			case USB:
				session.connectUsb(channel.getUsbManager());
				break;
			case Bluetooth:
				session.connectBluetooth(channel.getBluetoothAdapter(), channel.getChannelInfo());
				break;
			case BluetoothLowEnergy:
				// BLE connections use a fixed 5000 ms timeout.
				session.connectBle(channel.getBluetoothAdapter(), channel.getContext(), 5000, channel.getChannelInfo());
				break;
			case Wifi:
				session.connectNet(channel.getChannelInfo());
				break;
		}
	}
}
