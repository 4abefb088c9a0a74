// Stand-in for the Baidu map SDK's OverlayOptions: what is laid over the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
