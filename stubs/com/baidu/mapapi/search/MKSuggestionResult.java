// Stand-in for the Baidu Map SDK v2's MKSuggestionResult (com.baidu.mapapi.search): a suggestion search result; only a type here.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
