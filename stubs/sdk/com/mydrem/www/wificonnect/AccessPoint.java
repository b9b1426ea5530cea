/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A secured network seen in a scan.
 */
public class AccessPoint implements Parcelable {
	private final String ssid;
	private final String capabilities;

	public AccessPoint(String ssid, String capabilities) {
		this.ssid = ssid;
		this.capabilities = capabilities;
	}

	public String getSSID() {
		return ssid;
	}

	public String getCapabilities() {
		return capabilities;
	}

	@Override
	public String toString() {
		return ssid + " " + capabilities;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ssid);
		dest.writeString(capabilities);
	}

	public static final Creator<AccessPoint> CREATOR = new Creator<AccessPoint>() {
		@Override
		public AccessPoint createFromParcel(Parcel in) {
			return new AccessPoint(in.readString(), in.readString());
		}

		@Override
		public AccessPoint[] newArray(int size) {
			return new AccessPoint[size];
		}
	};
}
