// Stand-in for the outside data layer's GameCache (com.data.cache): the hash "game:<id>" in db1, whose
// fields "pay<opt>_<maxPlayers>" give the pay and "opt<opt>" the times.
package com.data.cache;

import java.util.Map;

import com.data.bean.GameBean;
import com.taurus.core.plugin.redis.Redis;

import redis.clients.jedis.Jedis;

public class GameCache {
	public static GameBean getGame(int gameId) {
		Map<String, String> fields;
		try (Jedis jedis = Redis.use("group1_db1").getJedis()) {
			fields = jedis.hgetAll("game:" + gameId);
		}
		if (fields.isEmpty()) {
			return null;
		}
		GameBean bean = new GameBean();
		bean.id = gameId;
		fields.forEach((field, value) -> {
			if (field.startsWith("pay")) {
				bean.pay.put(field, Integer.parseInt(value));
			} else if (field.startsWith("opt")) {
				bean.opt.put(Integer.parseInt(field.substring(3)), Integer.parseInt(value));
			}
		});
		return bean;
	}
}
