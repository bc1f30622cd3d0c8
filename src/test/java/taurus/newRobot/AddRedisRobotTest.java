/*
 * Only account 101, with jiqiren 9998 and start 0, gets a {robot} key with start "0". Account 102
 * has start 1 and account 900 has jiqiren 0, so neither gets a key.
 */
package taurus.newRobot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import taurus.RobotWorld;

class AddRedisRobotTest {

	@Test
	void onlyFreeRobotsAreRegisteredAsFree() throws Exception {
		RobotWorld.reset();
		RobotWorld.account(101, "x", 9998, 0);
		RobotWorld.account(102, "x", 9998, 1);
		RobotWorld.account(900, "x", 0, 0);

		new AddRedisRobot().getData();

		try (Jedis db2 = RobotWorld.db(2)) {
			assertEquals(Set.of("{robot}:101"), db2.keys("{robot}:*"));
			assertEquals("0", db2.hget("{robot}:101", "start"));
		}
	}
}
