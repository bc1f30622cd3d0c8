// Stand-in for the outside framework's RedisLock (com.taurus.core.plugin.redis): a lock held as the key
// "lock:<key>" (SET NX with a 30 s expiry) in the database of the Jedis it is given.
package com.taurus.core.plugin.redis;

import java.util.UUID;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.SetParams;

public class RedisLock {
	private final String lockKey;
	private final Jedis jedis;
	private final String owner = UUID.randomUUID().toString();

	public RedisLock(String key, Jedis jedis) {
		this.lockKey = "lock:" + key;
		this.jedis = jedis;
	}

	public void lock() {
		while (!"OK".equals(jedis.set(lockKey, owner, SetParams.setParams().nx().px(30000)))) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Releases the lock, and with close also gives the Jedis back to its pool. */
	public void unlock(boolean close) {
		if (owner.equals(jedis.get(lockKey))) {
			jedis.del(lockKey);
		}
		if (close) {
			jedis.close();
		}
	}

	public void unlock() {
		unlock(true);
	}
}
