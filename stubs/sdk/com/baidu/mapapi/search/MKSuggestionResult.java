// Stand-in for the Baidu search SDK's suggestion result: only a parameter type here, no request produces one.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
