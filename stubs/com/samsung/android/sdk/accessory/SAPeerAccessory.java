// Stand-in for the watch accessory SDK's accessory description (the SDK and a paired watch can't
// be had here): the peer's manufacturer (f) and model (g).
package com.samsung.android.sdk.accessory;

public class SAPeerAccessory {
	final String manufacturer;
	final String model;

	SAPeerAccessory(String manufacturer, String model) {
		this.manufacturer = manufacturer;
		this.model = model;
	}

	public String f() {
		return manufacturer;
	}

	public String g() {
		return model;
	}
}
