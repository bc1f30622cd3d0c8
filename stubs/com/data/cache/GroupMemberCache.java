// Stand-in for the outside data layer's GroupMemberCache (com.data.cache): member hashes live in db10.
package com.data.cache;

public class GroupMemberCache {
	public static String genKey(int groupId, int uid) {
		return "g{" + groupId + "}:member:" + uid;
	}
}
