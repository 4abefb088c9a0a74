// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status and the overlays the app sets,
// and has its MapView draw them again.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private MapStatus status;
	final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.postInvalidate();
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		view.postInvalidate();
	}

	/** For tests: the overlays added so far, in order. */
	public List<OverlayOptions> getOverlaysForTest() {
		return overlays;
	}
}
