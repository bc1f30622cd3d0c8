package taurus.client.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

		String roomId = GroupRoomBusiness.createGroupRoom("{user}:101", 1, 1).getString("roomId");

		try (Jedis db0 = RobotWorld.db(0); Jedis db11 = RobotWorld.db(11)) {
			assertEquals("300003", roomId);
			assertEquals("10", db0.hget("room:300003", "game"));
			assertEquals("0", db0.hget("room:300003", "status"));
			assertEquals(11101.0, db11.zscore("g{1}:rooms", "room:300003"));
			assertEquals("98", db0.hget("{user}:800", "diamo"));
			assertEquals("1", db11.hget("g{1}:play:1", "leftover_robot"));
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
		new Thread(() -> subscriber.subscribe(listener, "group_evt")).start();
		RobotWorld.await("subscribed", listener::isSubscribed);

		GroupRoomBusiness.delRoom(1, "300003");

		try (Jedis db0 = RobotWorld.db(0)) {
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
			assertTrue(GroupRoomBusiness.checkRoom(1, 900));
			assertFalse(GroupRoomBusiness.checkRoom(1, 901));
			assertTrue(GroupRoomBusiness.checkRoom("room:300001", db0));
			assertFalse(GroupRoomBusiness.checkFakeRoom("room:300001", db0));

			db0.hset("room:300001", "status", "2");
			db0.hset("room:300001", "fake", "1");
			assertFalse(GroupRoomBusiness.checkRoom(1, 900));
			assertFalse(GroupRoomBusiness.checkRoom("room:300001", db0));
			assertTrue(GroupRoomBusiness.checkFakeRoom("room:300001", db0));
		}
	}
}
