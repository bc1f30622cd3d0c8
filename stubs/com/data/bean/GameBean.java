// Stand-in for the outside data layer's GameBean (com.data.bean): pay keyed "pay<opt>_<maxPlayers>", opt -> times.
package com.data.bean;

import java.util.HashMap;
import java.util.Map;

import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;

public class GameBean {
	public int id;
	public Map<String, Integer> pay = new HashMap<>();
	public Map<Integer, Integer> opt = new HashMap<>();

	public ITObject getTObject() {
		ITObject obj = TObject.newInstance();
		obj.putInt("game_id", id);
		return obj;
	}
}
