/*
 * Runs GroupRoomBusiness against the Redis world of RobotWorld.reset and checks the stored state
 * afterwards. It covers room creation, joining, deletion and the room checks.
 */
package taurus.client.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taurus.web.WebException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import taurus.RobotWorld;

class GroupRoomBusinessTest {

	@Test
	void createdRoomIsPaidByTheOwnerAndCountsLeftoverRobotsDown() throws Exception {
		RobotWorld.reset();

		// reset pushed 300002 then 300003 onto free_room, and the room takes 300003, the id at the
		// right end.
		String roomId = GroupRoomBusiness.createGroupRoom("{user}:101", 1, 1).getString("roomId");

		try (Jedis db0 = RobotWorld.db(0); Jedis db1 = RobotWorld.db(1); Jedis db11 = RobotWorld.db(11)) {
			assertEquals("300003", roomId);
			assertEquals(List.of("300002"), db1.lrange("free_room", 0, -1));
			assertEquals("10", db0.hget("room:300003", "game"));
			assertEquals("0", db0.hget("room:300003", "status"));
			assertEquals(11101.0, db11.zscore("g{1}:rooms", "room:300003"));
			// The group owner 800 is charged, not the creating user 101. The balance of 100 drops
			// by 2, the value of pay1_2 in game:10.
			assertEquals("98", db0.hget("{user}:800", "diamo"));
			// leftover_robot is counted down from the 2 that reset wrote.
			assertEquals("1", db11.hget("g{1}:play:1", "leftover_robot"));
		}
	}

	@Test
	void aPlayWithNoPayOrRobotCountStillGetsItsRoom() throws Exception {
		RobotWorld.reset();
		try (Jedis db0 = RobotWorld.db(0); Jedis db1 = RobotWorld.db(1); Jedis db11 = RobotWorld.db(11)) {
			// With no pay1_2 entry the room is still made, with pay "0". A missing leftover_robot
			// is not created.
			db1.hdel("game:10", "pay1_2");
			db11.hdel("g{1}:play:1", "leftover_robot");

			GroupRoomBusiness.createGroupRoom("{user}:101", 1, 1);

			assertEquals("0", db0.hget("room:300003", "pay"));
			assertNull(db11.hget("g{1}:play:1", "leftover_robot"));
		}
	}

	@Test
	void joiningARoomFollowsTheRoomAndThePlayer() throws Exception {
		RobotWorld.reset();
		RobotWorld.room("300001", "[900]");
		RobotWorld.room("300002", "[]");
		try (Jedis db0 = RobotWorld.db(0); Jedis db10 = RobotWorld.db(10); Jedis db11 = RobotWorld.db(11)) {
			for (int id = 101; id <= 103; id++) {
				db0.hset("{user}:" + id, "id", String.valueOf(id));
			}
			db0.hset("{user}:101", "room", "room:300001");
			// User 101 already sits in the open room 300001, so asking for 300002 returns 300001.
			assertEquals("300001", GroupRoomBusiness.joinRoom(1, "room:300002", "{user}:101", null).getString("room_id"));

			db0.hset("room:300001", "status", "2");
			db11.zadd("g{1}:rooms", 11101, "room:300001");
			// A room in status 2 refuses the join. It also clears the player's room field and
			// drops the room from the group's sorted set.
			assertThrows(WebException.class, () -> GroupRoomBusiness.joinRoom(1, "room:300001", "{user}:101", null));
			assertNull(db0.hget("{user}:101", "room"));
			assertNull(db11.zscore("g{1}:rooms", "room:300001"));

			db0.hset("room:300002", Map.of("AA", "1", "opt", "2"));
			// Another AA flag and opt still let 102 in.
			assertEquals("300002", GroupRoomBusiness.joinRoom(1, "room:300002", "{user}:102", null).getString("room_id"));

			db0.hset("room:300002", Map.of("AA", "0", "hpOnOff", "1", "limitInRoom", "5"));
			db10.hset("g{1}:member:103", "hp", "3");
			// With hpOnOff on and limitInRoom 5, an hp of 3 is refused. An hp beyond the int range
			// is admitted.
			assertThrows(WebException.class, () -> GroupRoomBusiness.joinRoom(1, "room:300002", "{user}:103", null));
			db10.hset("g{1}:member:103", "hp", "99999999999");
			assertEquals("300002", GroupRoomBusiness.joinRoom(1, "room:300002", "{user}:103", null).getString("room_id"));
		}
	}

	@Test
	void deletingAnUnstartedRoomRefundsItAndPublishesTheDeletion() throws Exception {
		RobotWorld.reset();
		GroupRoomBusiness.createGroupRoom("{user}:101", 1, 1);
		BlockingQueue<String> published = new ArrayBlockingQueue<>(1);
		JedisPubSub listener = new JedisPubSub() {
			@Override
			public void onMessage(String channel, String message) {
				published.add(message);
			}
		};
		Jedis subscriber = RobotWorld.db(1);
		// subscribe blocks, so it runs on its own thread. The await makes sure the deletion is not
		// published before the listener is in place, since Redis keeps no published messages.
		new Thread(() -> subscriber.subscribe(listener, "group_evt")).start();
		RobotWorld.await("subscribed", listener::isSubscribed);

		GroupRoomBusiness.delRoom(1, "300003");

		try (Jedis db0 = RobotWorld.db(0)) {
			// The 2 paid at creation is refunded to the owner, and the room is marked status 2.
			assertEquals("100", db0.hget("{user}:800", "diamo"));
			assertEquals("2", db0.hget("room:300003", "status"));
			assertEquals("2", db0.hget("room:300003", "cache_ver"));
		}
		assertTrue(published.poll(5, TimeUnit.SECONDS).contains("300003"));
		listener.unsubscribe();
	}

	@Test
	void roomChecksFollowTheRoomState() throws Exception {
		RobotWorld.reset();
		RobotWorld.room("300001", "[900]");
		try (Jedis db0 = RobotWorld.db(0)) {
			db0.hset("{user}:900", "room", "room:300001");
			// User 900's room field points at the open room. User 901 has no hash, so the check
			// fails for him.
			assertTrue(GroupRoomBusiness.checkRoom(1, 900));
			assertFalse(GroupRoomBusiness.checkRoom(1, 901));
			assertTrue(GroupRoomBusiness.checkRoom("room:300001", db0));
			assertFalse(GroupRoomBusiness.checkFakeRoom("room:300001", db0));

			db0.hset("room:300001", "status", "2");
			db0.hset("room:300001", "fake", "1");
			// Once the room is in status 2, both room checks fail. Setting fake to 1 turns
			// checkFakeRoom true.
			assertFalse(GroupRoomBusiness.checkRoom(1, 900));
			assertFalse(GroupRoomBusiness.checkRoom("room:300001", db0));
			assertTrue(GroupRoomBusiness.checkFakeRoom("room:300001", db0));
		}
	}
}
