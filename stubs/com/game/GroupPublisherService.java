// Stand-in for the outside game library's GroupPublisherService (com.game): publishes group events as JSON
// on the Redis channel "group_evt".
package com.game;

import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.redis.Redis;

import redis.clients.jedis.Jedis;

public class GroupPublisherService {
	public static void delRoomEvt(int groupId, String roomId) {
		ITObject evt = TObject.newInstance();
		evt.putString("cmd", "del_room");
		evt.putInt("gid", groupId);
		evt.putString("roomid", roomId);
		try (Jedis jedis = Redis.use("group1_db1").getJedis()) {
			jedis.publish("group_evt", evt.toJson());
		}
	}
}
