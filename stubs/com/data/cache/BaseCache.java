// Stand-in for the outside data layer's BaseCache (com.data.cache).
package com.data.cache;

import redis.clients.jedis.Jedis;

public class BaseCache {
	public static void updateCacheVer(Jedis jedis, String key) {
		jedis.hincrBy(key, "cache_ver", 1);
	}
}
