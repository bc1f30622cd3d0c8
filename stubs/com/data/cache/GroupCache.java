// Stand-in for the outside data layer's GroupCache (com.data.cache): groups "group:<gid>" and plays
// "g{<gid>}:play:<pid>" in db11, members in db10; the key names of rooms and rewards are this stand-in's.
package com.data.cache;

import java.util.Map;

import com.data.bean.GroupBean;
import com.data.bean.GroupMemberBean;
import com.data.bean.GroupPlayBean;
import com.taurus.core.plugin.redis.Redis;

import redis.clients.jedis.Jedis;

public class GroupCache {
	public static String genRoomsKey(int groupId) {
		return "g{" + groupId + "}:rooms";
	}

	public static String genRewardKey(int groupId, int pid) {
		return "g{" + groupId + "}:reward:" + pid;
	}

	public static String genXiPaiRewardKey(int groupId, int pid) {
		return "g{" + groupId + "}:xipai_reward:" + pid;
	}

	private static Map<String, String> hash(String db, String key) {
		try (Jedis jedis = Redis.use(db).getJedis()) {
			return jedis.hgetAll(key);
		}
	}

	private static int num(Map<String, String> fields, String field, int absent) {
		String value = fields.get(field);
		return value == null ? absent : Integer.parseInt(value);
	}

	public static GroupBean getGroup(int groupId) {
		Map<String, String> fields = hash("group1_db11", "group:" + groupId);
		if (fields.isEmpty()) {
			return null;
		}
		GroupBean bean = new GroupBean();
		bean.owner = num(fields, "owner", 0);
		bean.ban = num(fields, "ban", 0);
		bean.ban_chat1 = num(fields, "ban_chat1", 0) == 1;
		bean.ban_chat2 = num(fields, "ban_chat2", 0) == 1;
		bean.dissolve_opt = num(fields, "dissolve_opt", 1);
		bean.kick_opt = num(fields, "kick_opt", 1);
		return bean;
	}

	public static GroupPlayBean getPlay(int groupId, int pid) {
		Map<String, String> fields = hash("group1_db11", "g{" + groupId + "}:play:" + pid);
		if (!fields.containsKey("gameId")) {
			return null;
		}
		GroupPlayBean bean = new GroupPlayBean();
		bean.gameId = num(fields, "gameId", 0);
		bean.config = fields.getOrDefault("config", "{}");
		bean.maxPlayers = num(fields, "maxPlayers", 0);
		bean.ban = num(fields, "ban", 0);
		bean.hpOnOff = num(fields, "hpOnOff", 0);
		bean.hpConfig = fields.getOrDefault("hpConfig", "{}");
		bean.hp_times = num(fields, "hp_times", 1);
		bean.rewardType = num(fields, "rewardType", 0);
		bean.rewardValueType = num(fields, "rewardValueType", 0);
		bean.xipai_rewardType = num(fields, "xipai_rewardType", 0);
		bean.xipai_rewardValueType = num(fields, "xipai_rewardValueType", 0);
		return bean;
	}

	public static GroupMemberBean getMember(int groupId, int uid) {
		if (hash("group1_db10", GroupMemberCache.genKey(groupId, uid)).isEmpty()) {
			return null;
		}
		GroupMemberBean bean = new GroupMemberBean();
		bean.uid = uid;
		return bean;
	}
}
