/*
 * Stand-in for Baidu map's com.baidu.mapapi.map.MapView, which is not served. No map is drawn: only
 * each marker, as a plain red dot at its place (see Projection), and the shown info window, as the
 * view it was given, over its point. A tap is handed to its BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setColor(Color.RED);
	}

	public BaiduMap getMap() {
		if (map == null) {
			map = new BaiduMap(this);
		}
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Projection projection = getMap().getProjection();
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker) {
				Point p = projection.toScreenLocation(((Marker) overlay).getPosition());
				canvas.drawCircle(p.x, p.y, BaiduMap.MARKER_RADIUS, markerPaint);
			}
		}
		InfoWindow window = map.getInfoWindow();
		if (window != null) {
			Rect at = window.bounds(projection);
			canvas.save();
			canvas.translate(at.left, at.top);
			window.bitmap.view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			getMap().tap(new Point((int) event.getX(), (int) event.getY()));
		}
		return true;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
