// Stand-in for the payment framework's device id: a random id made once and kept in the app's system storage.
package com.lanvelix.cbframework.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvelix.cbframework.CBFramework;

import java.util.UUID;

public class CBDeviceIdentification {

	public static synchronized String getAssembleEquipmentId() {
		SharedPreferences sp = CBFramework.getApplication().getSharedPreferences("cbframework_device", Context.MODE_PRIVATE);
		String id = sp.getString("equipment_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("equipment_id", id).commit();
		}
		return id;
	}
}
