// Stand-in for the Baidu map SDK overlay on a map.
package com.baidu.mapapi.map;

public abstract class Overlay {
    int zIndex;
}
