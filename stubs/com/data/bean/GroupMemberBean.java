// Stand-in for the outside data layer's GroupMemberBean (com.data.bean).
package com.data.bean;

public class GroupMemberBean {
	public int uid;

	@Override
	public String toString() {
		return "GroupMemberBean[uid=" + uid + "]";
	}
}
