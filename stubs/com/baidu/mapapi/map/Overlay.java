// Stand-in for the Baidu Map SDK v2's Overlay (com.baidu.mapapi.map): the base of what a MapView holds.
package com.baidu.mapapi.map;

public class Overlay {
}
