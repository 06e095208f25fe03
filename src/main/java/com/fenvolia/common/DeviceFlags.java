/*
 * Reads four device capability checks from Util once, at construction, so the getters return
 * cached values instead of querying the device again.
 */
package com.fenvolia.common;

import android.content.Context;

public class DeviceFlags{
	private boolean featureOne;
	private boolean featureTwo;
	private boolean featureThree;
	private Boolean featureFour;

	public DeviceFlags(Context context){
		featureOne = Util.hasFeatureOne(context);
		featureTwo = Util.hasFeatureTwo(context);
		featureThree = Util.hasFeatureThree(context);
		featureFour = Util.hasFeatureFour(context);
	}		
	
	public boolean isScreenOn() {
		return featureTwo;
	}
	
	public boolean isScreenUnlocked() {
		return featureThree;
	}
}
