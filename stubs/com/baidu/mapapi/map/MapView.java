// Stand-in for the Baidu map SDK view: a plain View holding its BaiduMap; shows nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing; the lifecycle calls only set a flag, and onDestroy just clears the map's
 * overlays.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap();
    private boolean scaleControl = true;
    private boolean paused = false;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        map.getOverlays().clear();
    }
}
