// Stand-in for the Sina Weibo SDK's WeiboParameters: the request's name/value pairs, in order.
package com.ralvovio.driverbook.weibo.sina;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, String> {
}
