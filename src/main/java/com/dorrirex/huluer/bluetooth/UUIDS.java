/*
 * Holds UUIDs in the Bluetooth base-UUID form; the service looks up UUIDD as the descriptor it
 * writes on a characteristic to switch notifications on or off.
 */
package com.dorrirex.huluer.bluetooth;

import java.util.UUID;

public class UUIDS
{
	public static UUID UUID0 = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static UUID UUID1 = UUID
			.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static UUID UUID2 = UUID
			.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static UUID UUID3 = UUID
			.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	public static UUID UUID4 = UUID
			.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

	public static UUID UUIDD = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

}
