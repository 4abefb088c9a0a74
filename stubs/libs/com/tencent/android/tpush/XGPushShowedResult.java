// Stand-in for the Tencent XG push SDK's XGPushShowedResult: a notification the push service
// showed, with its title and text (a test plays the service, see XGPushBaseReceiver).
package com.tencent.android.tpush;

public class XGPushShowedResult {

	private final String title;
	private final String content;

	public XGPushShowedResult(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
