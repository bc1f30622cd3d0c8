/*
 * Looks up the account row that matches both id and password, then writes id, diamo and regTime as
 * strings into the session hash and adds a fresh random token to the token set. Only the token
 * goes back to the caller. The session key stays on the instance for getSession.
 */
package taurus.client.business;

import com.data.cache.AccountCache;
import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.database.DataBase;
import com.taurus.core.plugin.redis.Redis;
import com.taurus.web.WebException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import redis.clients.jedis.Jedis;

/**
 * Logs an account in by id and password: the session hash "{user}:<id>" gets what the caches read,
 * and a new token joins the set "{user}:<id>_token".
 */
public class AccountBusiness {
	/**
	 * Set only by a successful idPasswordLogin; it is null before one, and a refused login keeps
	 * the previous key.
	 */
	private String session;

	public ITObject idPasswordLogin(int id, String password) throws Exception {
		// One row must match id and password together, so a wrong id and a wrong password give the
		// same refusal.
		ITArray rows = DataBase.use().executeQueryByTArray(
				"SELECT id, diamo, reg_time FROM `account` WHERE id = ? AND password = ?", id, password);
		if (rows.size() == 0) {
			// Error code 1 for either mismatch; the message carries the id but never the password.
			throw new WebException(1, "wrong id or password: " + id);
		}
		ITObject account = rows.getTObject(0);
		session = AccountCache.genKey(id);
		String token = UUID.randomUUID().toString();
		Map<String, String> sessionData = new HashMap<>();
		sessionData.put("id", String.valueOf(id));
		sessionData.put("diamo", String.valueOf(account.getInt("diamo")));
		sessionData.put("regTime", String.valueOf(account.getInt("reg_time")));
		Jedis jedis0 = Redis.use().getJedis();
		try {
			// hmset overwrites just these three fields, so other fields already in the session
			// hash stay.
			jedis0.hmset(session, sessionData);
			// sadd keeps earlier tokens, so each successful login adds one more token to the set
			// rather than replacing the last.
			jedis0.sadd(session + "_token", token);
		} finally {
			// Closed in finally, so the connection is released even when a Redis write throws.
			jedis0.close();
		}
		ITObject result = TObject.newInstance();
		result.putString("token", token);
		return result;
	}

	public String getSession() {
		return session;
	}
}
