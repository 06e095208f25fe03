/*
 * Reads four device capability checks from Util once, at construction, so the getters return
 * cached values instead of querying the device again.
 */
package com.fenvolia.common;

import android.content.Context;

public class DeviceFlags{
	private boolean deviceSecure;
	private boolean screenOn;
	private boolean screenUnlocked;
	private Boolean deviceLocked;

	public DeviceFlags(Context context){
		deviceSecure = Util.isDeviceSecure(context);
		screenOn = Util.isScreenOn(context);
		screenUnlocked = Util.isScreenUnlocked(context);
		deviceLocked = Util.isDeviceLocked(context);
	}		
	
	public boolean isScreenOn() {
		return screenOn;
	}
	
	public boolean isScreenUnlocked() {
		return screenUnlocked;
	}
}
