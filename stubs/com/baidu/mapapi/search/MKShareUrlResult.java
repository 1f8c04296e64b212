// Stand-in for the Baidu Map SDK v2's MKShareUrlResult (com.baidu.mapapi.search): a share-URL result; only a type here.
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
