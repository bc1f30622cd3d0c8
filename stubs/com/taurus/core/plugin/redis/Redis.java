// Stand-in for the outside framework's Redis plug-in (com.taurus.core.plugin.redis): one pooled Jedis
// connection pool per named database ("group1_db<N>" is database N) of the Redis server in
// robot.properties; use() is group1_db0. Each command borrows a connection and gives it back.
package com.taurus.core.plugin.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import taurus.newRobot.RobotService;

public class Redis {
	private static final Map<String, Redis> DATABASES = new ConcurrentHashMap<>();
	private final JedisPool pool;

	private Redis(int database) {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(128);
		config.setMaxWaitMillis(10000);
		pool = new JedisPool(config, RobotService.setting("redis.host"),
				Integer.parseInt(RobotService.setting("redis.port")), 5000, null, database);
	}

	public static Redis use() {
		return use("group1_db0");
	}

	public static Redis use(String name) {
		return DATABASES.computeIfAbsent(name,
				n -> new Redis(Integer.parseInt(n.substring(n.lastIndexOf("_db") + 3))));
	}

	public Jedis getJedis() {
		return pool.getResource();
	}

	private <T> T call(Function<Jedis, T> command) {
		try (Jedis jedis = pool.getResource()) {
			return command.apply(jedis);
		}
	}

	public String hget(String key, String field) {
		return call(j -> j.hget(key, field));
	}

	public Long hset(String key, String field, String value) {
		return call(j -> j.hset(key, field, value));
	}

	public List<String> hmget(String key, String... fields) {
		return call(j -> j.hmget(key, fields));
	}

	public Long hincrBy(String key, String field, long value) {
		return call(j -> j.hincrBy(key, field, value));
	}

	public Set<String> smembers(String key) {
		return call(j -> j.smembers(key));
	}

	public Boolean sismember(String key, String member) {
		return call(j -> j.sismember(key, member));
	}

	public Long srem(String key, String... members) {
		return call(j -> j.srem(key, members));
	}

	public String rpop(String key) {
		return call(j -> j.rpop(key));
	}

	public Long lpush(String key, String... values) {
		return call(j -> j.lpush(key, values));
	}

	public Long zadd(String key, double score, String member) {
		return call(j -> j.zadd(key, score, member));
	}

	public Long zrank(String key, String member) {
		return call(j -> j.zrank(key, member));
	}

	public Long zrem(String key, String... members) {
		return call(j -> j.zrem(key, members));
	}

	public Long expire(String key, int seconds) {
		return call(j -> j.expire(key, seconds));
	}
}
