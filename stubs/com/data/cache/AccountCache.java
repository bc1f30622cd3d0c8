// Stand-in for the outside data layer's AccountCache (com.data.cache): the session hash "{user}:<uid>" in db0.
package com.data.cache;

import com.data.bean.AccountBean;
import com.taurus.core.plugin.redis.Redis;

public class AccountCache {
	public static String genKey(int uid) {
		return "{user}:" + uid;
	}

	public static AccountBean getAccount(String session) {
		String id = Redis.use().hget(session, "id");
		if (id == null) {
			return null;
		}
		AccountBean bean = new AccountBean();
		bean.id = Integer.parseInt(id);
		return bean;
	}
}
