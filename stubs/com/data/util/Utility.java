// Stand-in for the outside data layer's Utility (com.data.util): diamonds are the session field "diamo",
// every payment or refund is recorded as a JSON line on the list "diamo_log" in db1, and a member's parent
// is the field "parentId" of its member hash in db10.
package com.data.util;

import java.util.ArrayList;
import java.util.List;

import com.data.cache.AccountCache;
import com.data.cache.GroupMemberCache;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.redis.Redis;
import com.taurus.core.util.StringUtil;

import redis.clients.jedis.Jedis;

public class Utility {
	/** The room marked in the session while it still exists and is not over, else "". */
	public static String getOldRoomV2(Jedis jedis0, int gameId, String session, int uid) {
		String room = jedis0.hget(session, "room");
		if (StringUtil.isEmpty(room)) {
			return "";
		}
		String status = jedis0.hget(room, "status");
		if (status == null || status.equals("2") || status.equals("3")) {
			return "";
		}
		return room;
	}

	public static void delRoomBySession(Jedis jedis0, String session, String room) {
		if (room.equals(jedis0.hget(session, "room"))) {
			jedis0.hdel(session, "room");
		}
	}

	private static long diamo(Jedis jedis0, String session) {
		String diamo = jedis0.hget(session, "diamo");
		return diamo == null ? 0 : Long.parseLong(diamo);
	}

	/** 0 when the session's diamonds cover pay, else 1. */
	public static int checkRoomDiamo(Jedis jedis0, String session, int pay) {
		return diamo(jedis0, session) >= pay ? 0 : 1;
	}

	/** Takes pay from the session's diamonds: [0 when paid else 1, diamonds left]. */
	public static ArrayList<Long> payDiamo(Jedis jedis0, String session, int pay) {
		ArrayList<Long> result = new ArrayList<>();
		long diamo = diamo(jedis0, session);
		if (diamo < pay) {
			result.add(1L);
			result.add(diamo);
		} else {
			result.add(0L);
			result.add(jedis0.hincrBy(session, "diamo", -pay));
		}
		return result;
	}

	/** Records a payment already taken. */
	public static void payDiamo(int reason, int uid, int gameId, int pay, int curDiamo, int groupId, int pid) {
		ITObject record = TObject.newInstance();
		record.putInt("reason", reason);
		record.putInt("uid", uid);
		record.putInt("game", gameId);
		record.putInt("pay", pay);
		record.putInt("diamo", curDiamo);
		record.putInt("group", groupId);
		record.putInt("pid", pid);
		Redis.use("group1_db1").lpush("diamo_log", record.toJson());
	}

	/** Gives pay back to uid and records it. */
	public static void payDiamo(int reason, int uid, int gameId, int pay, int groupId, int pid) {
		long diamo = Redis.use().hincrBy(AccountCache.genKey(uid), "diamo", pay);
		payDiamo(reason, uid, gameId, -pay, (int) diamo, groupId, pid);
	}

	/** The member's chain of parents in the group, nearest first, or null when it has none. */
	public static List<Integer> getMemberParents(Jedis jedis10, int groupId, int uid, boolean withSelf) {
		List<Integer> parents = new ArrayList<>();
		String parent = jedis10.hget(GroupMemberCache.genKey(groupId, uid), "parentId");
		while (StringUtil.isNotEmpty(parent) && !parent.equals("0") && !parents.contains(Integer.parseInt(parent))) {
			parents.add(Integer.parseInt(parent));
			parent = jedis10.hget(GroupMemberCache.genKey(groupId, Integer.parseInt(parent)), "parentId");
		}
		return parents.isEmpty() ? null : parents;
	}
}
