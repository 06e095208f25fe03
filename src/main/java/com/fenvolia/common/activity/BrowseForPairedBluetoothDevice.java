/*
 * Fills a text preference with a bonded Bluetooth device's name or MAC address. The choice is made
 * through two dialogs on a worker thread, each returning the user's answer directly. Every path
 * that ends without a device or an answer sets the value to null before returning.
 */
package com.fenvolia.common.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.EditTextPreference;

import com.fenvolia.common.AppResources.ResourceStrings;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ThrowingFunction;
import com.fenvolia.common.dialogs.ConfirmDialog;
import com.fenvolia.common.dialogs.picker.DialogItem;
import com.fenvolia.common.dialogs.picker.ListDialog;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

import java.util.Set;

public class BrowseForPairedBluetoothDevice extends TextPreferenceHandler {
	public BrowseForPairedBluetoothDevice(PreferenceActivitySingle<?> activity, int requestCode, EditTextPreference preference) {
		super(activity, requestCode, preference);
	}
	@Override
	protected String getExtraName() {
		return null;
	}

	@Override
	public String getDialogTitle() {
		return activity.getString(ResourceStrings.bluetooth_device);
	}

	@Override
	public String getDialogText() {
		return activity.getString(ResourceStrings.do_you_want_help_bluetooth_device);
	}

	@Override
	public String getAddOrReplaceMessage() {
		return null;
	}

	@Override
	public void proceed() {
		new Thread() {

			@Override
			public void run() {
				// getDefaultAdapter returns null on devices without Bluetooth support; this and
				// the empty-device case both clear the value and then tell the user why.
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetoothAdapter==null){
					setValue(null);
					Util.showMessage(activity, "Bluetooth adapter not found. Is Bluetooth off?");
					return;
				}
				
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				
				if (pairedDevices==null||pairedDevices.size()==0) {
					setValue(null);
					Util.showMessage(activity, "You don't have any paired devices. Please pair a device first to continue.");
					return;
				}
				
				// The first function builds each list row from the device's address and name; the
				// second maps a device to its address.
				BluetoothDevice device = ListDialog.pick(getActivity(), activity.getString(ResourceStrings.bluetooth_device), pairedDevices, new ThrowingFunction<BluetoothDevice, DialogItem>() {
					@Override
					public DialogItem call(BluetoothDevice device) throws Exception {
						return new DialogItem(device.getAddress(),device.getName(),null);
					}
				}, new ThrowingFunction<BluetoothDevice, String>() {
					@Override
					public String call(BluetoothDevice device) throws Exception {
						return device.getAddress();
					}
				});
				
				
				
				// With no device picked, the value is cleared and the name-or-MAC question is
				// skipped.
				if (device==null){
					setValue(null);
					return;
				}
				
				// True stores the name and false the address; null means the dialog gave no
				// answer, which clears the value.
				Boolean useName = ConfirmDialog.askConfirm(activity, "Name or MAC", "Do you want to use this device's name or MAC Address?", "Name", "MAC");
				if (useName==null) {
					setValue(null);
					return;
				}
				if (useName){
					setValue(device.getName());
				}else{
					setValue(device.getAddress());
				}
			}
		}.start();
	}

}
