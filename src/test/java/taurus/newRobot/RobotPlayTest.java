package taurus.newRobot;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taurus.core.events.Event;
import com.taurus.core.events.IEventListener;
import com.taurus.core.entity.TObject;

import gameserver.GameServerStandIn;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import taurus.RobotWorld;
import taurus.client.Message;
import taurus.client.TaurusClient;

/** A robot seated beside a waiting player answers what the game server stand-in sends. */
class RobotPlayTest {
	/**
	 * Database 2, opened again before each test; it holds the play hash g{1}:play:1, whose fields
	 * are robot ids, and the {robortInfo}:<id> hashes.
	 */
	private Jedis db2;

	@BeforeEach
	void seatBesideAWaitingPlayer() throws Exception {
		RobotWorld.reset();
		RobotWorld.reservedRobots();
		RobotWorld.room("300001", "[900]");
		// robotsPerPlay is static on jiqiren and outlives a test, so it is cleared here; otherwise
		// entries left by an earlier test would carry into the next.
		jiqiren.robotsPerPlay.clear();
		db2 = RobotWorld.db(2);
	}

	/** Seats a robot and gives its id, as the stand-in printed it with the robot's first request. */
	private String seatedRobot(GameServerStandIn server) throws Exception {
		new AddRoomRobot().joinzhenrenRoom();
		// The id is the second space-separated word of the first request, so joinzhenrenRoom must
		// have made a request before it returns, or get(0) fails.
		return server.received.get(0).split(" ")[1];
	}

	@Test
	void aRobotPlaysItsHand() throws Exception {
		// Five server messages are scripted: 811 with a 13-card card_list, 812, 819 with card 302,
		// 813, and 814 offering one tip with id 4.
		try (GameServerStandIn server = RobotWorld.standIn(
				"{\"cmd\":\"811\",\"param\":{\"card_list\":[101,102,103,105,105,106,107,108,201,202,203,209,301]}}",
				"{\"cmd\":\"812\",\"param\":{\"card\":0}}",
				"{\"cmd\":\"819\",\"param\":{\"player\":0,\"card\":302}}",
				"{\"cmd\":\"813\",\"param\":{}}",
				"{\"cmd\":\"814\",\"param\":{\"tip_list\":[{\"type\":2,\"id\":4,\"weight\":2,\"card\":105,\"opcard\":[105]}]}}")) {
			String robot = seatedRobot(server);

			// The robot answers on its own thread, so the test first waits for a 612 request
			// holding an "id" field, and only then checks Redis and the 611 request.
			RobotWorld.await("612", () -> RobotWorld.got(server, "612", "\"id\""));
			// After the hand, the robot's entry is expected to read "2", not the "1" it had when
			// seated.
			assertEquals("2", db2.hget("g{1}:play:1", robot));
			// 209 is one of the dealt cards, and the test expects it in a 611 request.
			assertTrue(RobotWorld.got(server, "611", "\"card\":209"));
		}
	}

	@Test
	void theRoundEndReleasesTheRobotAndReadiesIt() throws Exception {
		try (Jedis db11 = RobotWorld.db(11)) {
			db11.hset("g{1}:play:1", "shangxian_robot", "3");
		}
		// Only cmd 817 with type 1 is scripted; both resources close when the block ends, db11
		// first.
		try (GameServerStandIn server = RobotWorld.standIn("{\"cmd\":\"817\",\"param\":{\"type\":1}}");
				Jedis db11 = RobotWorld.db(11)) {
			String robot = seatedRobot(server);

			// The first 1003 comes from seating, so a second one shows the robot asked again after
			// the round ended; the spaces around 1003 match the whole word only.
			RobotWorld.await("second 1003", () -> server.received.stream().filter(r -> r.contains(" 1003 ")).count() == 2);
			// After the round end, both the play entry and room_id are expected back at "0", and
			// leftover_robot in db11 is expected to carry the "3" written to shangxian_robot.
			assertEquals("0", db2.hget("g{1}:play:1", robot));
			assertEquals("0", db2.hget("{robortInfo}:" + robot, "room_id"));
			assertEquals("3", db11.hget("g{1}:play:1", "leftover_robot"));
		}
	}

	@Test
	void aRobotAloneAtItsTableLeavesIt() throws Exception {
		try (GameServerStandIn server = RobotWorld.standIn("{\"cmd\":\"2009\",\"param\":{\"start\":0}}")) {
			String robot = seatedRobot(server);

			// The robot is expected to send a 1005 request containing {} and then to have its play
			// entry fall back to "0".
			RobotWorld.await("1005", () -> RobotWorld.got(server, "1005", "{}"));
			RobotWorld.await("released", () -> "0".equals(db2.hget("g{1}:play:1", robot)));
			assertEquals("0", db2.hget("{robortInfo}:" + robot, "pid"));
		}
	}

	@Test
	void aLeaveNoticeForAnUnseatedRobotGivesItsConnectionsBack() {
		// The anonymous TaurusClient keeps each listener in this list instead of attaching it to a
		// connection, so the test can call the handlers itself.
		List<IEventListener> handlers = new CopyOnWriteArrayList<>();
		TaurusClient client = new TaurusClient("127.0.0.1:1", "101", TaurusClient.ConnectionProtocol.Tcp) {
			@Override
			public void addEventListener(String name, IEventListener listener) {
				handlers.add(listener);
			}
		};
		// lianjie must register at least one listener; handlers.get(0) below is the first one
		// registered.
		new lianjiejiqiren().lianjie(client, "10", new HashMap<>());
		Message notice = new Message();
		notice.command = "2009";
		notice.param = TObject.newFromJsonData("{\"start\":0}");
		// robot 101 has no seat ({robortInfo}:101 holds no pid); each notice gives its connections back
		assertDoesNotThrow(() -> {
			// 130 rounds is more than the 128 connections the Redis class lets its pool hand out,
			// so if each notice held on to one from that pool, the loop would run it dry.
			for (int i = 0; i < 130; i++) {
				handlers.get(0).handleEvent(new Event("onevent", "msg", notice));
			}
		});
	}
}
