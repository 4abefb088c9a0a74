// Stand-in for the Baidu map SDK's MapView: a plain view with no map tiles. It fills itself with a
// light colour and draws each marker's icon at its position relative to the map centre, the tip of
// the icon on the point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class MapView extends View {

	private static final int BACKGROUND = 0xFFEAF2E3;

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		MapStatus status = map.getMapStatus();
		if (status == null || status.target == null) {
			return;
		}
		// Degrees per pixel at this zoom, for 256-pixel tiles covering 360 degrees at zoom 0.
		double degreesPerPixel = 360 / (256 * Math.pow(2, status.zoom));
		for (OverlayOptions overlay : map.overlays) {
			if (!(overlay instanceof MarkerOptions)) {
				continue;
			}
			MarkerOptions marker = (MarkerOptions) overlay;
			Bitmap icon = marker.getIcon().getBitmap();
			float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - status.target.longitude) / degreesPerPixel);
			// Latitude is scaled linearly, unlike the Mercator projection of the Baidu map.
			float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - status.target.latitude) / degreesPerPixel);
			canvas.drawBitmap(icon, x - icon.getWidth() / 2, y - icon.getHeight(), null);
		}
	}
}
