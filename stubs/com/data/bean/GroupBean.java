// Stand-in for the outside data layer's GroupBean (com.data.bean).
package com.data.bean;

public class GroupBean {
	public int owner;
	public int ban;
	public boolean ban_chat1;
	public boolean ban_chat2;
	public int dissolve_opt;
	public int kick_opt;
}
