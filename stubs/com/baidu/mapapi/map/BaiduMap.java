// Stand-in for the Baidu map SDK map: keeps its centre, zoom and overlays; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Only records the camera, the overlays and the flags. Unlike Baidu's SDK, it draws nothing and
 * never calls the drag listener.
 */
public class BaiduMap {
    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private final List<Overlay> overlays = new ArrayList<>();
    private float zoom = 12f;
    private LatLng center;
    private boolean myLocationEnabled;
    private OnMarkerDragListener dragListener;

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.target != null) {
            center = update.target;
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlays.add(overlay);
        return overlay;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public float getZoom() {
        return zoom;
    }

    public LatLng getCenter() {
        return center;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }
}
