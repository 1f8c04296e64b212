// Stand-in for the Baidu Map SDK v2's MKGeneralListener (com.baidu.mapapi): only a type here (the app passes null).
package com.baidu.mapapi;

public interface MKGeneralListener {
}
