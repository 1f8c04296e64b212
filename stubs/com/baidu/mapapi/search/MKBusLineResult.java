// Stand-in for the Baidu Map SDK v2's MKBusLineResult (com.baidu.mapapi.search): a bus line search result; only a type here.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
