package taurus.newRobot;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gameserver.GameServerStandIn;

import java.util.Map;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import taurus.RobotWorld;

/** Robots are reserved for a play and seated, and they connect to the game server stand-in. */
class RobotSeatingTest {

	@Test
	void robotsAreReservedOnlyWhenThePlayCanHaveThemAll() throws Exception {
		RobotWorld.reset();
		try (Jedis db2 = RobotWorld.db(2)) {
			for (int id = 101; id <= 103; id++) {
				// Three robots start at "0"; addPlayRobot is expected to take exactly two of them
				// for play 1, write each as "0" in the play hash and set its start to "1".
				db2.hset("{robot}:" + id, "start", "0");
			}
			new AddRoomRobot().addPlayRobot("1", "1", "1");
			Map<String, String> play = db2.hgetAll("g{1}:play:1");
			assertEquals(2, play.size());
			for (String robot : play.keySet()) {
				assertEquals("0", play.get(robot));
				assertEquals("1", db2.hget("{robot}:" + robot, "start"));
			}

			// Only one robot is still at start "0", and play 2 gets none: its hash is not created
			// at all, rather than filled in part.
			new AddRoomRobot().addPlayRobot("1", "2", "1");
			assertFalse(db2.exists("g{1}:play:2"));
		}
		try (Jedis db11 = RobotWorld.db(11)) {
			// shangxian_robot "x" is not a number, and addRoom must get past this play without
			// throwing.
			db11.hset("g{1}:play:3", "shangxian_robot", "x");
			assertDoesNotThrow(() -> new AddRoomRobot().addRoom());
		}
	}

	@Test
	void aRobotSitsBesideAWaitingPlayer() throws Exception {
		RobotWorld.reset();
		RobotWorld.reservedRobots();
		RobotWorld.room("300001", "[900]");
		try (GameServerStandIn server = RobotWorld.standIn(); Jedis db2 = RobotWorld.db(2)) {
			new AddRoomRobot().joinzhenrenRoom();

			// Either 101 or 102 may be the seated robot, so the test takes 101 if its entry is
			// "1", else 102, and the next line checks that choice.
			String robot = db2.hget("g{1}:play:1", "101").equals("1") ? "101" : "102";
			assertEquals("1", db2.hget("g{1}:play:1", robot));
			assertEquals("300001", db2.hget("{robortInfo}:" + robot, "room_id"));
			// The trailing comma makes the match end at the session key, so {user}:101 cannot
			// match a longer id such as {user}:1010.
			RobotWorld.await("1003", () -> RobotWorld.got(server, "1003", "{user}:" + robot + ","));
			// 1002 is checked without waiting, so it must already have arrived by the time the
			// awaited 1003 does.
			assertTrue(RobotWorld.got(server, "1002", "{user}:" + robot + ","));
		}
	}

	@Test
	void aRobotFillsAnEmptyTwoSeatRoom() throws Exception {
		RobotWorld.reset();
		RobotWorld.reservedRobots();
		// The room has an empty player list.
		RobotWorld.room("300001", "[]");
		try (GameServerStandIn server = RobotWorld.standIn(); Jedis db2 = RobotWorld.db(2)) {
			new AddRoomRobot().zhongJoninRoom();

			// Exactly one entry in the play hash is expected to equal 1.
			assertEquals(1, jiqiren.countValuesEqualToOne(db2, "g{1}:play:1"));
			RobotWorld.await("1003", () -> RobotWorld.got(server, "1003", "{user}:"));
		}
	}

	@Test
	void aPlayWithNoSeatedRobotGetsRoomsWithRobots() throws Exception {
		RobotWorld.reset();
		for (int id = 101; id <= 102; id++) {
			RobotWorld.account(id, "PASSWORD_PLACEHOLDER", 9998, 0);
		}
		new AddRedisRobot().getData();
		try (GameServerStandIn server = RobotWorld.standIn(); Jedis db0 = RobotWorld.db(0); Jedis db2 = RobotWorld.db(2)) {
			new AddRoomRobot().addRoom();

			// Robot 101 is expected to be placed first, and 102 is then expected in that same
			// room.
			String robot = "101";
			String roomId = db2.hget("{robortInfo}:" + robot, "room_id");
			assertEquals("1", db2.hget("g{1}:play:1", robot));
			// The room made for the play is expected to have game "10" in db0.
			assertEquals("10", db0.hget("room:" + roomId, "game"));
			RobotWorld.await("1003", () -> RobotWorld.got(server, "1003", "{user}:" + robot + ","));
			assertEquals(roomId, db2.hget("{robortInfo}:102", "room_id"));
			// Checks the diamo left on session {user}:800 after the room is made.
			assertEquals("98", db0.hget("{user}:800", "diamo"));
		}
	}

	@Test
	void aRobotThatCannotBeSeatedStaysFree() throws Exception {
		RobotWorld.reset();
		RobotWorld.room("300001", "[900]");
		RobotWorld.room("300002", "[]");
		try (Jedis db2 = RobotWorld.db(2)) {
			// Both robots are at "2", so neither is free, and both placement calls must return
			// without throwing.
			db2.hset("g{1}:play:1", Map.of("101", "2", "102", "2"));
			assertDoesNotThrow(() -> new jiqiren().tcp_jiqirenzhenren("room:300001"));
			assertDoesNotThrow(() -> new jiqiren().tcp_jiqirezhongkouhao("room:300002"));

			// robot 101 has no account, so its login fails
			db2.hset("g{1}:play:1", "101", "0");
			// Room 300002 now holds player 901.
			RobotWorld.room("300002", "[901]");
			new jiqiren().createRoomsForCircle("1", Map.of("1", 1));
			// The failed login must leave 101's entry at "0" rather than move it to a seated
			// value.
			assertEquals("0", db2.hget("g{1}:play:1", "101"));
			// each failed placement gives its connections back, so the pool still lends one after 130
			for (int i = 0; i < 130; i++) {
				// Each of the 130 calls must throw; 130 is more than the 128 connections the Redis
				// class's pool allows.
				assertThrows(Exception.class, () -> new jiqiren().tcp_jiqirenzhenren("room:300001"));
			}
			// This connection is not among the try resources, so it is closed at once; the line
			// has no assertion and fails the test only if opening it throws.
			RobotWorld.db(0).close();
		}
	}
}
