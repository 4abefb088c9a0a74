// Stand-in for the Baidu map SDK's BaiduMapOptions: the stand-in map draws no zoom controls, so
// the setting is only kept.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	boolean zoomControlsEnabled = true;

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}
}
