// Stand-in for the Baidu Map SDK v2's MKRoute (com.baidu.mapapi.search): one route; only a type here.
package com.baidu.mapapi.search;

public class MKRoute {
}
