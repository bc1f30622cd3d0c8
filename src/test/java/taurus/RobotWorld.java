package taurus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taurus.core.plugin.redis.Redis;

import gameserver.GameServerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import redis.clients.jedis.Jedis;
import taurus.newRobot.RobotService;

/** The world the tests build in Redis and MariaDB: group 1 with play 1 of game 10 for two players. */
public class RobotWorld {

	public static Jedis db(int n) {
		// The caller must close the connection it gets.
		return Redis.use("group1_db" + n).getJedis();
	}

	/** Empties Redis and the account table, then writes group 1, play 1, game 10 and its server. */
	public static void reset() throws Exception {
		try (Jedis jedis = db(0)) {
			// flushAll empties every Redis database, not just database 0.
			jedis.flushAll();
		}
		sql("DELETE FROM account");
		account(800, "owner", 0, 0);
		try (Jedis db1 = db(1); Jedis db0 = db(0); Jedis db11 = db(11)) {
			db1.sadd("game_svr:10", "svr:10");
			// The tests expect pay1_2 to be charged to owner 800: 100 drops to 98.
			db1.hset("game:10", Map.of("pay1_2", "2", "opt1", "1"));
			// The tests expect the room to come from the tail, so 300003 goes first.
			db1.rpush("free_room", "300002", "300003");
			// Port 6311 is the port standIn opens.
			db0.hset("svr:10", Map.of("ip", "127.0.0.1", "port", "6311"));
			db0.hset("{user}:800", Map.of("id", "800", "diamo", "100"));
			db11.hset("group:1", "owner", "800");
			db11.hset("g{1}:play:1", Map.of("gameId", "10", "maxPlayers", "2", "config", "{\"opt\":1,\"AA\":0}",
					"shangxian_robot", "1", "leftover_robot", "2"));
		}
	}

	public static void sql(String sql, Object... params) throws Exception {
		try (Connection conn = DriverManager.getConnection(RobotService.setting("db.url"), RobotService.setting("db.user"),
				RobotService.setting("db.password")); PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			stmt.executeUpdate();
		}
	}

	public static void account(int id, String password, int jiqiren, int start) throws Exception {
		// Every account starts with diamo 10.
		sql("INSERT INTO account (id, password, jiqiren, start, diamo) VALUES (?, ?, ?, ?, 10)", id, password, jiqiren, start);
	}

	/** Robots 101 and 102 registered and reserved for play 1 ("0" each). */
	public static void reservedRobots() throws Exception {
		for (int id = 101; id <= 102; id++) {
			// 9998 is the jiqiren value the AddRedisRobot test expects to see registered as a
			// robot.
			account(id, "PASSWORD_PLACEHOLDER", 9998, 0);
			try (Jedis db2 = db(2)) {
				db2.hset("{robot}:" + id, "start", "1");
				db2.hset("g{1}:play:1", String.valueOf(id), "0");
			}
		}
	}

	/** A two-seat room of play 1 holding the given players. */
	public static void room(String id, String players) {
		try (Jedis db0 = db(0)) {
			db0.hset("room:" + id, Map.of("id", id, "group", "1", "gpid", "1", "game", "10", "maxPlayers", "2",
					"players", players, "status", "0", "open", "1", "AA", "0", "opt", "1"));
			db0.hset("room:" + id, Map.of("hpOnOff", "0", "hp_times", "1", "svr", "svr:10"));
		}
	}

	/** The game server stand-in on jiqiren's port, with these script lines. */
	public static GameServerStandIn standIn(String... script) throws Exception {
		// Each call writes a new temporary file.
		Path file = Files.createTempFile("script", ".jsonl");
		Files.write(file, List.of(script));
		return new GameServerStandIn(6311, file);
	}

	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls up to 300 times every 100 ms, about 30 s, then asserts once more so a failure
		// names what never happened.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean(), what);
	}

	/** Whether the stand-in got a request with this command and text. */
	public static boolean got(GameServerStandIn server, String cmd, String text) {
		synchronized (server.received) {
			// Each received line must hold the command as its third space-separated field; a
			// shorter line throws.
			return server.received.stream().anyMatch(r -> r.split(" ")[2].equals(cmd) && r.contains(text));
		}
	}
}
