// Stand-in for the Baidu Map SDK v2's MKTransitRoutePlan (com.baidu.mapapi.search): one transit plan; only a type here.
package com.baidu.mapapi.search;

public class MKTransitRoutePlan {
}
