/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect.wificonnect.model;

public class CodeMsgEntity {
	public final int code;
	public final String msg;

	public CodeMsgEntity(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return code + " " + msg;
	}
}
