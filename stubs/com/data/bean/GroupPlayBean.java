// Stand-in for the outside data layer's GroupPlayBean (com.data.bean): config and hpConfig are JSON texts.
package com.data.bean;

public class GroupPlayBean {
	public int gameId;
	public String config;
	public int maxPlayers;
	public int ban;
	public int hpOnOff;
	public String hpConfig;
	public int hp_times;
	public int rewardType;
	public int rewardValueType;
	public int xipai_rewardType;
	public int xipai_rewardValueType;
}
