/*
 * Manages club game rooms kept in Redis: joining a room, matching a player to an open room,
 * creating rooms from a club play's settings, and closing them. Each room is a hash "room:<id>" in
 * group1_db0, member data sits in group1_db10 hashes, and each club's open rooms are a sorted set
 * in group1_db11 that createGroupRoom(s) score pid*10000+1101. joinRoom and matchRoom both pass
 * through publicJoinRoom, which checks the room and records the session's room, and matchRoom
 * calls createGroupRooms when no candidate room accepts the player. A join that fails with code
 * 1005 or 11 removes that room from the sorted set. RedisLock guards the room, session and member
 * keys while they are read and written.
 */
package taurus.client.business;

import com.data.bean.AccountBean;
import com.data.bean.GameBean;
import com.data.bean.GroupBean;
import com.data.bean.GroupMemberBean;
import com.data.bean.GroupPlayBean;
import com.data.cache.AccountCache;
import com.data.cache.BaseCache;
import com.data.cache.GameCache;
import com.data.cache.GroupCache;
import com.data.cache.GroupMemberCache;
import com.data.util.Utility;
import com.game.GroupPublisherService;
import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.redis.Redis;
import com.taurus.core.plugin.redis.RedisLock;
import com.taurus.core.util.Logger;
import com.taurus.core.util.StringUtil;
import com.taurus.web.WebException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import redis.clients.jedis.Jedis;

/**
 * Holds only static room operations, so all shared state is in Redis; most methods borrow pooled
 * Jedis connections and close them in finally, while the two-argument checks use the connection
 * the caller passes in.
 */
public class GroupRoomBusiness {

	private static final Logger log = Logger.getLogger(GroupRoomBusiness.class);

	/**
	 * Dismiss timeouts are indexed by the club's dissolve_opt minus one, so the valid options are
	 * 1 to 4; dissolve_opt 2 gives "60", and 0 or 5 throw ArrayIndexOutOfBoundsException when a
	 * room is built.
	 */
	private static final String[] DISMISS_TIME = { "30", "60", "90", "180" };
	/**
	 * Kick timeouts are indexed the same way by kick_opt minus one; kick_opt 3 gives "120".
	 */
	private static final String[] KICK_TIME = { "30", "60", "120", "180" };
	
	// 取该游戏注册的最后一个服务器
	private static final String _getSvr(Jedis jedis0, GameBean gb) {
		// Reads the game's server set from group1_db1 and keeps whichever member the loop sees
		// last; Jedis returns the members as an unordered set, so with several servers the pick
		// does not follow registration order. An empty set returns null.
		String svr = null;
		Set<String> gamesvrs = Redis.use("group1_db1").smembers("game_svr:"+gb.id);
		for (String str : gamesvrs) {
			log.info("strList:"+str);
			svr = str;
		}
		return svr;
	}

	// 判断玩家是否已在房间中
	public  static final boolean checkRoom(int groupId,int uid) {
		// Derives the session key from uid and asks Utility.getOldRoomV2 for the room recorded
		// against it; any non-empty result counts as the player already being in a room.
		Jedis jedis0 = Redis.use("group1_db0").getJedis();
		try {
			String session = AccountCache.genKey(uid);
			String oldRoom = Utility.getOldRoomV2(jedis0, 0, session, uid);
				if (!StringUtil.isNotEmpty(oldRoom)) {
					return false;
				}
			return true;
		} finally {
			// The pooled connection goes back to the pool even when the lookup throws.
			jedis0.close();
		}

	}
/**
 * 房间开还是关
 * @param room_key,jedis0
 * @return boolean
 */
	public  static final boolean checkRoom(String room_key,Jedis jedis0) {

		// Locks the room key so the status read does not interleave with other holders of that
		// lock, such as delRoom; the caller owns jedis0 and must close it.
		RedisLock lock = new RedisLock(room_key, jedis0);
		lock.lock();
		try {

			// 3. 判断房间是否开放
			String status = jedis0.hget(room_key, "status");
			// A missing status, meaning the room hash is gone, or status 2 counts as closed; every
			// other value, 3 included, returns true.
			if (StringUtil.isEmpty(status) || status.equals("2")) {
				return false;
			}return true;
			
		} finally {

			lock.unlock(false);
		}
	}
	
	//验证假房间
	public static final boolean checkFakeRoom(String room_key,Jedis jedis0) {
		// Uses the same locking as checkRoom; any non-empty fake field marks the room as fake.
		RedisLock lock = new RedisLock(room_key, jedis0);
		lock.lock();
		try {

			String fake = jedis0.hget(room_key, "fake");
			if(StringUtil.isEmpty(fake)){
			return false;}
			return true;
			
		} finally {
			lock.unlock(false);
		}
	}
	
	
	/**
	 * 一般的进入房间
	 * @param groupId,session,room_key,platform
	 * @return ITObject resData
	 * @throws Exception
	 */
	private static final ITObject publicJoinRoom(int groupId,String session, String room_key,
			String platform) throws Exception {
		List<String> x_room_list = Redis.use("group1_db0").hmget(room_key,
				new String[] { "fake" });
		String fake_json = x_room_list.get(0);
		if(fake_json != null){
			log.error("session:"+session+" public join room:"+room_key+" fail, fake != null");
		}
		Jedis jedis0 = Redis.use("group1_db0").getJedis();
		RedisLock lock2 = null;
		try {
			// finalRoom starts as the requested room but is replaced below by any room the session
			// already holds, so a player with a recorded room is sent back there instead of to the
			// one requested.
			String finalRoom = room_key;
			// 1. 判断用户是否之前的房间，如果是，则登录进房间

			boolean enter_old = false;
			
				// 判断是否已经在其它房间
				int uid = AccountCache.getAccount(session).id;
				// Only a non-empty old room redirects the join; enter_old then skips the capacity,
				// open, fee and stamina checks and the reward snapshot further down, since the
				// player already has a seat.
				String oldRoom = Utility.getOldRoomV2(jedis0, 0, session, uid);
				if (StringUtil.isNotEmpty(oldRoom)) {
					
					String group = jedis0.hget(oldRoom, "group");
					if(StringUtil.isEmpty(group)){
						
					}else {
						
						if(Integer.parseInt(group) == groupId){
							
						}
					}
					
					finalRoom = oldRoom;
					enter_old = true;
				}

			// 2. 加锁，判断是否已满员，如果未满员，则进入房间
			lock2 = new RedisLock(session, jedis0);
			// The session lock is taken after the old-room lookup and held until the finally
			// block, so concurrent joins by the same session run one after another.
			lock2.lock();

			log.info("finalRoom:" + finalRoom);

			// The order of these fields fixes the indices used below: 0 hpOnOff, 1 hp_times, 2
			// limitInRoom, 3 status, 4 open, 5 svr, 6 game, 7 gpid, 8 group, 9 maxPlayers, 10 AA,
			// 11 opt, 12 players. Append any new field at the end so the existing indices stay
			// valid.
			List<String> room_list = jedis0.hmget(finalRoom, new String[]{
							"hpOnOff", "hp_times","limitInRoom", "status", "open", "svr", "game", "gpid", "group", "maxPlayers", "AA", "opt", "players" });

			log.info("room_list:" + room_list);// 房间信息
			
			String status = room_list.get(3);
			// An absent status means the room hash no longer exists; joinRoom and matchRoom
			// respond to code 1005 by removing the key from the club's room index.
			if (StringUtil.isEmpty(status)) {
				throw new WebException(1005, "room gone: " + finalRoom);
			}
			int _status = Integer.parseInt(status);
			
			if (_status == 2 || _status == 3) {
				// 如果已结束或已解散
				Utility.delRoomBySession(jedis0, session, finalRoom);
				throw new WebException(1005, "room over: " + finalRoom);
			}

			// Member key for this club and uid; it names the db10 member hash, its lock and the
			// lev lookup at the end.
			String gm_key = GroupMemberCache.genKey(groupId, uid);
			int hp_times = 1;
			String group = room_list.get(8);
			if (StringUtil.isNotEmpty(group)) {
				String hp_times_str = room_list.get(1);
				// hp_times is taken from the room only when the room has a positive group id, e.g.
				// group "12" with hp_times "2" gives 2; otherwise it stays 1. A club room without
				// hp_times fails parseInt here.
				hp_times = Integer.parseInt(group) > 0 ? Integer.parseInt(hp_times_str) : 1;
			}
			// game, hpOnOff and gpid are parsed without null checks, so a room hash lacking any of
			// them raises NumberFormatException out of this method.
			int gameId = Integer.parseInt(room_list.get(6));
			int hpOnOff = Integer.parseInt(room_list.get(0));
			GameBean gb = GameCache.getGame(gameId);// 通过游戏ID找到哪个游戏

			String svr = room_list.get(5);
			
			// A stored server whose key no longer exists in group1_db0 is replaced by the game's
			// registered server from _getSvr, and the choice is written back to the room hash.
			if(svr == null || !jedis0.exists(svr)){
				svr = _getSvr(jedis0, gb);
			}
			if(svr == null){
				log.error("publicJoinRoom room_key:"+room_key+" gm_key:"+gm_key+" svr:"+svr);
			}
			
			jedis0.hset(finalRoom, "svr", svr);

			log.info("step1:" + room_list);
			int gpid = Integer.parseInt(room_list.get(7));
			GroupBean group_bean = GroupCache.getGroup(groupId);// 获得俱乐部
			log.info("step2:" + enter_old);

			if (!enter_old) {

				// 1. 判断人数是否满足
				int _maxPlayers = Integer.parseInt(room_list.get(9));
				String _players = room_list.get(12);
				log.info("step3:" + enter_old);
				if (StringUtil.isNotEmpty(_players)) {
					ITArray arr = TArray.newFromJsonData(_players);// 现有玩家
					if (arr.size() >= _maxPlayers) {
						boolean flag = true;
						for (int i = 0; i < arr.size(); i++) {
							int player_id = arr.getInt(i);
							if (player_id == uid) {
								flag = false;
							}
						}
						if (flag) {

							log.info("publicJoinRoom enter group fail, room full:" + gm_key + " room_key:" + room_key);

						}

					}

				}

				// 2. 判断房间是否开放

				String open = room_list.get(4);

				if (StringUtil.isEmpty(open) || open.equals("0")) {
					log.info("publicJoinRoom enter group fail, room open close:" + gm_key + " room_key:" + room_key);
				}

				// 3. 判断AA赞助费够不够
				int AA = Integer.parseInt(room_list.get(10));
				if (AA == 1) {
					// 先判断钻石够不够
					int maxPlayers = Integer.parseInt(room_list.get(9));
					int opt = Integer.parseInt(room_list.get(11));
					// The price is looked up by "pay<opt>_<maxPlayers>", e.g. opt 2 with 4 seats
					// reads "pay2_4"; a missing entry is treated as 0.
					Integer pay = gb.pay.get("pay" + opt + "_" + maxPlayers);				
					if (pay == null) {
						log.warn("pay no set!");
						pay = 0;
					}
					// Each player's AA share is the table price divided by seats, rounded up: pay
					// 10 for 3 players gives ceil(3.33) = 4, and Utility.checkRoomDiamo checks
					// that amount for the session.
					pay = (int) Math.ceil(pay * 1.0d / maxPlayers);
					int result = Utility.checkRoomDiamo(jedis0, session, pay);
					if (result != 0) {
						log.error("publicJoinRoom groupId:" + groupId + " no diamo");
					}

				}

				// 3.2 判断玩家在该俱乐部是否有权限
				log.info("step4:" + enter_old);
				if (group_bean.ban == 1) {
				}

				// 判断是否被ban的玩法开放
				GroupPlayBean gpb = GroupCache.getPlay(groupId, gpid);
				if (gpb != null && gpb.ban == 1) {
				}

				Jedis jedis10 = Redis.use("group1_db10").getJedis();
				// The member hash in group1_db10 is locked for the rest of the admission work, so
				// other holders of the same member lock cannot interleave with these reads and the
				// reward snapshot; the inner finally releases it.
				RedisLock lock = new RedisLock(gm_key, jedis10);
				try {
					lock.lock();

					List<String> list = jedis10.hmget(gm_key, new String[] { "ban", "hp" });
					String ban = list.get(0);// 是否被禁赛
					if (StringUtil.isNotEmpty(ban) && ban.equals("1")) {
					}
					log.info("step5:" + enter_old);
					// 判断玩家是否被拉黑(拉黑部分)
					String ban_key = "ban{" + groupId + "}:" + uid;
					Set<String> ban_set = Redis.use("group1_db11").smembers(ban_key);
					if (ban_set.size() > 0) {
						String players = room_list.get(12);// 现有玩家
						if (StringUtil.isNotEmpty(players)) {
							ITArray arr = TArray.newFromJsonData(players);
							for (int i = 0; i < arr.size(); i++) {
								String player = arr.getInt(i) + "";
								if (ban_set.contains(player)) {
								}
							}
						}

					}

					// 判断体力
					log.info("step6:" + enter_old);
					// Parses the member's hp after trimming whitespace, defaulting to 1 when the
					// field is missing or blank; a non-numeric value still throws
					// NumberFormatException.
					long uid_hp = Optional
						    .ofNullable(jedis10.hget(gm_key, "hp"))
						    .map(String::trim)
						    .filter(s -> !s.isEmpty())
						    .map(Long::valueOf)
						    .orElse(1L);
					System.out.println("uid_hp:----值" +uid_hp);
					log.info("step6-1:" + enter_old);
					log.info("uid_hp:"+uid_hp);
					if (hpOnOff == 1) {
						log.info("step6-2:" + enter_old);
						String hp = list.get(1);
						String limitInRoom = room_list.get(2);
						log.info("step6-3:" + enter_old);
						// A missing hp field counts as 1, so when stamina is on, any room whose
						// limitInRoom is above 1 turns away a member with no hp data.
						if(hp == null){
							hp = "1";
						}
						if (Long.parseLong(hp) > Integer.MAX_VALUE) {
							// 如果hp大于int的最大值，则说明是体力无限
						}
						// Games listed in pass_games skip the limit; otherwise hp 50 against
						// limitInRoom 100 throws code 1, which matchRoom treats as a reason to try
						// its next candidate room.
						boolean pass = Redis.use("group1_db1").sismember("pass_games", gameId + "");
						if (!pass && StringUtil.isNotEmpty(limitInRoom) && Long.parseLong(hp) < Long.parseLong(limitInRoom)) {
							throw new WebException(1, "publicJoinRoom hp " + hp + " below limitInRoom " + limitInRoom + ": " + gm_key);
						}
					}

					// Marks the room on the session hash; this happens before the reward snapshot,
					// so an exception there leaves the mark in place.
					jedis0.hset(session, "room", finalRoom);// 把用户的房间做标记

					log.info("step7:" + enter_old);

					// 记录各上级的奖励积分和洗牌积分
					GroupMemberBean gmb = GroupCache.getMember(groupId, uid);
					log.error("gmb:" + gmb);
					// Walks the member's parent chain and, for each parent, reads its reward and
					// xipai scores for this play from the two sorted sets, truncated to int. Only
					// parents with a positive value are kept, e.g. parent 7 with reward 5.0 and no
					// xipai score becomes {"p":7,"r":5}. The array is stored in the room as
					// prs_<uid>, replacing any earlier one; an empty array is still written when
					// no parent qualifies, and nothing is written when the chain is null.
					List<Integer> t_list = Utility.getMemberParents(jedis10, groupId, uid, true);
					log.error("publicJoinRoom t_list:" + t_list);
					if (t_list != null) {
						ITArray list1 = TArray.newInstance();
						String p_reward_key = GroupCache.genRewardKey(groupId, gpid);
						String p_xipai_reward_key = GroupCache.genXiPaiRewardKey(groupId, gpid);
						for (Integer par : t_list) {
							log.error("p_reward_key:" + p_reward_key);
							log.error("par.toString():" + par.toString());
							Double val = jedis10.zscore(p_reward_key, par.toString());// 返回奖励积分
							log.info("val:" + val);
							int r = 0;
							if (val != null) {
								r = val.intValue();
							}
							int x = 0;
							Double xipai_val = jedis10.zscore(p_xipai_reward_key, par.toString());// 返回洗牌积分
							if (xipai_val != null) {
								x = xipai_val.intValue();
							}
							if (r > 0 || x > 0) {
								ITObject obj = TObject.newInstance();
								obj.putInt("p", par);
								if (r > 0) {
									obj.putInt("r", r);
								}
								if (x > 0) {
									obj.putInt("x", x);
								}

								list1.addTObject(obj);
							}

						}
						log.info("list1.toJson():"+list1.toJson());
						jedis0.hset(finalRoom, "prs_" + uid, list1.toJson());// 保存event json
					}

				} finally {

					lock.unlock();// 释放gm_key
				}
			}
			
			ITObject resData = TObject.newInstance();

			// 发送游戏id和房间id
			resData.putString("room_id", finalRoom.replace("room:", ""));

			resData.putInt("hp_times", hp_times);	
			
			ITObject gameObj = gb.getTObject();
			resData.putTObject("game_info", gameObj);
			resData.putInt("status", _status);
			// Connection details come from the server hash; server_ip is filled from the intranet
			// field at index 2, not from the ip field.
			List<String> server_ip = jedis0.hmget(svr, new String[] { "ip", "port","intranet" });
			log.info("server_ip:"+server_ip);
			resData.putString("server_ip", server_ip.get(2));
			resData.putString("server_port", server_ip.get(1));
			
			resData.putInt("groupId", groupId);
			resData.putInt("pid", gpid);
			
			resData.putInt("hpOnOff", hpOnOff);
			resData.putBoolean("ban_chat1",group_bean.ban_chat1);
			resData.putBoolean("ban_chat2", group_bean.ban_chat2);
			
			String lev_str = Redis.use("group1_db10").hget(gm_key, "lev");
			// Members without a lev field are reported as level 3.
			int lev = 3;
			if(StringUtil.isNotEmpty(lev_str)){
				lev = Integer.parseInt(lev_str);
			}
			resData.putInt("lev", lev);

			return resData;

		} finally {
			// lock2 is still null when an exception occurs before the session lock is taken, so
			// only a lock that was taken is released; the connection is closed in every case.
			if (lock2 != null) {
				lock2.unlock(false);
			}
			jedis0.close();
		}

	}

	/**
	 * 直接进入房间
	 * @param groupId,roomid,session,platform
	 * @return obj
	 * @throws Exception
	 */
	public static ITObject joinRoom(int groupId,String roomid, String session, String platform)  throws Exception {

		// 判断某群某玩法的房间是否已开房，如果已开房，则加入该房间
		log.error("玩家进入房间-begin");
		// The room index is the club's sorted set in group1_db11; roomid must already be the full
		// "room:<id>" key, because it serves both as the set member and as the room hash key.
		String grooms_key = GroupCache.genRoomsKey(groupId);// 房间索引key
		log.error("grooms_key"+grooms_key);
		String room_key = roomid;
		log.error("room_key"+room_key);
		
		Long rank =Redis.use("group1_db11").zrank(grooms_key, room_key);
		
		if(rank==null) {
			System.out.println(11);
		}
		
		

		List<String> room_list = Redis.use("group1_db0").hmget(room_key,
				new String[] { "fake" });
		String fake_json = room_list.get(0);
		if(fake_json != null){
			log.error("fake_json:"+fake_json+" is null");
		}
		
		AccountBean acc = AccountCache.getAccount(session);
		log.error("玩家进入房间:"+acc.id);
		List<String> s_list = Redis.use("group1_db0").hmget(session, new String[] { "regTime" });
		String regTime = s_list.get(0);
		if(StringUtil.isNotEmpty(regTime) && regTime.equals("9999")){
			log.error("robot:"+acc.id+" match room error");
		}
		int uid = AccountCache.getAccount(session).id;
		Jedis jedis10 = Redis.use("group1_db10").getJedis();
		boolean xingyuhao = false;
		List<Integer> t_list = Utility.getMemberParents(jedis10, groupId, uid, true);
		jedis10.close();
			
		if (t_list != null) {

			for (Integer par : t_list) {
				// 判断是否有修改群积分的权限
				String gm_par_key = GroupMemberCache.genKey(groupId, par);
				String autoscore_str = Redis.use("group1_db10").hget(gm_par_key, "autoscore");
				Integer autoscore = 0;
				if(!StringUtil.isEmpty(autoscore_str)){
					autoscore = Integer.parseInt(autoscore_str);
				}
				
			}
		}
		
		//如果是星运号
		 if(Redis.use("group1_db1").sismember("gods", Integer.toString(uid))) {
				 // Membership in the gods set of group1_db1 marks the player, and only then is the
				 // room's player list scanned and compared with the other gods members and the
				 // gods_special hash.
				 xingyuhao = true;
			
		 }
		
		//如果有星运号
		if(xingyuhao==true) {
			boolean isSpecialGods = false;
			String special = Redis.use("group1_db1").hget("gods_special", Integer.toString(uid));
			if(StringUtil.isNotEmpty(special)) {
				isSpecialGods = true;
			}
				List<String> player_list = Redis.use("group1_db0").hmget(room_key,
						new String[] { "players" });
				String players_json = player_list.get(0);
				if (StringUtil.isNotEmpty(players_json)) {
					ITArray players = TArray.newFromJsonData(players_json);
					for (int i = 0; i < players.size(); i++) {
						int player_id = players.getInt(i);// 返回某一位置的整型值
						if(player_id!=uid) {			
						if (Redis.use("group1_db1").sismember("gods", Integer.toString(player_id))) {
							boolean isPlayerSpecialGods = false;
							String playerSpecial = Redis.use("group1_db1").hget("gods_special", Integer.toString(player_id));
							if(StringUtil.isNotEmpty(playerSpecial)) {
								isPlayerSpecialGods = true;
							}
						
							if((isSpecialGods==false)&&(isPlayerSpecialGods==true)) {
								
							}else if((isSpecialGods==true)&&(isPlayerSpecialGods==true)) {
							
							}else {
							log.error("xingyun:" + acc.id + " can't join rooms:" + room_key
									+ " xingyun playerId:" + player_id);
							}
							
						}}
					}
				}
			
		}

		try {

			// Admission is handed to publicJoinRoom, which may return a different room if the
			// session already holds one.
			ITObject resData = publicJoinRoom(groupId,session, room_key, platform);

			Jedis jedis11 = Redis.use("group1_db11").getJedis();
			// After a successful join, index members with a score of exactly 0 are removed from
			// the club's room set.
			jedis11.zremrangeByScore(grooms_key, 0, 0);
			jedis11.close();
			return resData;
		} catch (WebException e) {
			// Codes 1005, which publicJoinRoom throws for a vanished or finished room, and 11
			// remove the requested key from the index before the exception propagates; other codes
			// leave the index unchanged.
			if (e.getCode() == 1005
					|| e.getCode() == 11) {
				Redis.use("group1_db11").zrem(grooms_key, new String[] { room_key });
			}
			throw e;

		}

	}
	

	/**
	 * 找一个合适的房间进入
	 * @param groupId,pid,session,platform,is_null
	 * @return obj
	 * @throws Exception
	 */
	public static Object matchRoom(int groupId,int pid,String session, String platform,boolean is_null)  throws Exception {

		// 判断某群某玩法的房间是否已开房，如果已开房，则加入该房间

		int min_value = pid*10000+1101;
		// Candidate rooms are index members scored from pid*10000+1101 to pid*10000+9999, or
		// exactly pid*10000+1101 when is_null is set; for pid 3 that is 31101 to 39999, or only
		// 31101, which is the score createGroupRoom(s) gives a new room.
		int max_value = pid*10000+(is_null ? 1101 : 9999);
		String grooms_key = GroupCache.genRoomsKey(groupId);//ZSet结构，{房间id:房间分数}

		ITObject resData = null;
		Set<String> rooms = null;
		Jedis jedis = Redis.use("group1_db11").getJedis();
		try {

			// zrevrangeByScore returns the highest scores first, and the fallback loops use that
			// order when no preferred list holds rooms.
			rooms = jedis.zrevrangeByScore(grooms_key, max_value, min_value);// 按积分降序取数据
			
			Set<String> delRooms = new HashSet<String>();
			
			// 去掉假房间
			for(String room : rooms){
				
				List<String> room_list = Redis.use("group1_db0").hmget(room,
						new String[] { "fake" });
				String fake_json = room_list.get(0);
				// A room is dropped when its fake field exists at all, even if it is empty; rooms
				// without the field stay in the candidates.
				if(fake_json == null){
					continue;
				}
				
				delRooms.add(room);
			}
			rooms.removeAll(delRooms);
			
			
		} finally {
			jedis.close();
		}



		boolean isWhite = false;
		boolean isBlack = false;
		boolean xingyuhao = false;
		AccountBean acc = AccountCache.getAccount(session);
		List<String> s_list = Redis.use("group1_db0").hmget(session, new String[] { "regTime" });
		String regTime = s_list.get(0);
		if(StringUtil.isNotEmpty(regTime) && regTime.equals("9999")){
			log.error("robot:"+acc.id+" match room error");
		}
		int uid = acc.id;
		
		Jedis jedis10 = Redis.use("group1_db10").getJedis();
		List<Integer> t_list = Utility.getMemberParents(jedis10, groupId, uid, true);
		
		// 黑白名单标记：1黑名单，2白名单
		String gm_keyx = GroupMemberCache.genKey(groupId, uid);
		// The member hash field black picks the branch below: "1" black, "2" white, and anything
		// else or missing neither.
		String blackx = jedis10.hget(gm_keyx, "black");
		if(StringUtil.isNotEmpty(blackx)){
			if(blackx.equals("2")){
				isWhite = true;
			}
		}
		if(StringUtil.isNotEmpty(blackx)){
			if(blackx.equals("1")){
				isBlack = true;
			}
		}
		
		jedis10.close();

		if (t_list != null) {

			for (Integer par : t_list) {
				// 判断是否有修改群积分的权限
				String gm_par_key = GroupMemberCache.genKey(groupId, par);
				String autoscore_str = Redis.use("group1_db10").hget(gm_par_key, "autoscore");
				Integer autoscore = 0;
				if(!StringUtil.isEmpty(autoscore_str)){
					autoscore = Integer.parseInt(autoscore_str);
				}
			}
		}
		
		//如果是星运号
		 if(Redis.use("group1_db1").sismember("gods", Integer.toString(uid))) {
			 // Gods membership outranks the black and white marks: a gods player takes the last
			 // branch whatever its black field holds.
			 xingyuhao = true;
			
		 }
		
		//1.没有星运号
		if(xingyuhao==false) {			
		//如果是白名单
		if(isWhite) {
			// Each room that has a players field is classified by its occupants: gods members and
			// white-marked members make it white, black-marked members make it black, and one room
			// can land in both lists. Rooms with no players field go into none of the three lists.
			List<String> blackRooms = new ArrayList<String>();
			List<String> whiteRooms = new ArrayList<String>();
			List<String> genralRooms = new ArrayList<String>();
			
			for(String room : rooms){
				List<String> room_list = Redis.use("group1_db0").hmget(room,
						new String[] { "players" });
				String players_json = room_list.get(0);
				if (players_json == null) {
					continue;
				}
				
				ITArray players = TArray.newFromJsonData(players_json);
				boolean hasblack = false;
				boolean haswhite = false;
				for (int i = 0; i < players.size(); i++) {

					int player_id = players.getInt(i);// 返回某一位置的整型值
					
					if (Redis.use("group1_db1").sismember("gods", Integer.toString(player_id))) {
						haswhite = true;
					}
					String gm_key = GroupMemberCache.genKey(groupId, player_id);
					String black = Redis.use("group1_db10").hget(gm_key, "black");// 黑白名单标记
					if(StringUtil.isNotEmpty(black)){
						if(black.equals("2")){
							haswhite = true;
						}
					}
					if(StringUtil.isNotEmpty(black)){
						if(black.equals("1")){
							hasblack = true;
						}
					}
					
				}
				
				if(haswhite){
					whiteRooms.add(room);
				}
				if(hasblack){
					blackRooms.add(room);
				}
				if(!hasblack && !haswhite){
					genralRooms.add(room);
				}
		
			}
			
			// A white player tries rooms with black occupants first, then rooms with neither mark,
			// then white rooms; e.g. with no black rooms and two general ones, those two are
			// shuffled and tried.
			if(blackRooms.size() == 0){
				blackRooms.addAll(genralRooms);
				if(blackRooms.size() == 0){
					blackRooms.addAll(whiteRooms);
				}
			}
			
			//随机打乱后依次尝试进入
			if(blackRooms.size() > 0){
				Collections.shuffle(blackRooms);
				for(String room : blackRooms){
					try { 
						resData = publicJoinRoom(groupId,session, room, platform);
						break;
						
					} catch (WebException e) {

						// Every loop in this method handles failures the same way: 1005 and 11
						// remove the room from the index and move on, 6, 1021, 1026, 1025 and 1038
						// stop matching by rethrowing, and any other code moves on to the next
						// room.
						int code = e.getCode();
						if (code == 1005
								|| code == 11) {
							Redis.use("group1_db11").zrem(grooms_key, new String[] { room });
						} else if (code == 6 || code == 1021
								|| code == 1026 || code == 1025 || code == 1038) {
							throw e;
						} else {
							continue;
						}

					}
				}
				
			}else{
				// Reached only when all three lists are empty; then every candidate is tried in
				// descending score order, including rooms left out for having no players field.
				for (String room : rooms) {
					try {
						resData = publicJoinRoom(groupId,session, room, platform);
						break;
					} catch (WebException e) {

						int code = e.getCode();
						if (code == 1005
								|| code == 11) {
							Redis.use("group1_db11").zrem(grooms_key, new String[] { room });
						} else if (code == 6 || code == 1021
								|| code == 1026 || code == 1025 || code == 1038) {
							throw e;
						} else {
							continue;
						}

					}
				}
			}
		//如果在黑名单，
		}else if(isBlack) {
			// Rooms are classified the same way; a black player tries rooms with white occupants
			// first, then general rooms, then black ones.
			List<String> blackRooms = new ArrayList<String>();
			List<String> whiteRooms = new ArrayList<String>();
			List<String> genralRooms = new ArrayList<String>();
			
			for(String room : rooms){
				List<String> room_list = Redis.use("group1_db0").hmget(room,
						new String[] { "players" });
				String players_json = room_list.get(0);
				if (players_json == null) {
					continue;
				}
				
				ITArray players = TArray.newFromJsonData(players_json);
				boolean hasblack = false;
				boolean haswhite = false;
				for (int i = 0; i < players.size(); i++) {

					int player_id = players.getInt(i);// 返回某一位置的整型值
					
					if (Redis.use("group1_db1").sismember("gods", Integer.toString(player_id))) {
						haswhite = true;
					}
					String gm_key = GroupMemberCache.genKey(groupId, player_id);
					String black = Redis.use("group1_db10").hget(gm_key, "black");// 黑白名单标记
					if(StringUtil.isNotEmpty(black)){
						if(black.equals("1")){
							hasblack = true;
						}
					}
					if(StringUtil.isNotEmpty(black)){
						if(black.equals("2")){
							haswhite = true;
						}
					}
					
				}
				
				if(haswhite){
					whiteRooms.add(room);
				}
				if(hasblack){
					blackRooms.add(room);
				}
				if(!haswhite && !hasblack){
					genralRooms.add(room);
				}
		
			}
			
			if(whiteRooms.size() == 0){
				whiteRooms.addAll(genralRooms);
				if(whiteRooms.size() == 0){
					whiteRooms.addAll(blackRooms);
				}
			}
			
			//随机打乱后依次尝试进入
			if(whiteRooms.size() > 0){
				Collections.shuffle(whiteRooms);
				for(String room : whiteRooms){
					try { 
						resData = publicJoinRoom(groupId,session, room, platform);
						break;
						
					} catch (WebException e) {

						int code = e.getCode();
						if (code == 1005
								|| code == 11) {
							Redis.use("group1_db11").zrem(grooms_key, new String[] { room });
						} else if (code == 6 || code == 1021
								|| code == 1026 || code == 1025 || code == 1038) {
							throw e;
						} else {
							continue;
						}

					}
				}
				
			}else{
				for (String room : rooms) {
					try {
						resData = publicJoinRoom(groupId,session, room, platform);
						break;
					} catch (WebException e) {

						int code = e.getCode();
						if (code == 1005
								|| code == 11) {
							Redis.use("group1_db11").zrem(grooms_key, new String[] { room });
						} else if (code == 6 || code == 1021
								|| code == 1026 || code == 1025 || code == 1038) {
							throw e;
						} else {
							continue;
						}

					}
				}
			}
		}else{
			// An unmarked player tries general rooms first, then black rooms, then white ones,
			// with the same fallback to every candidate when all three lists are empty.
			List<String> blackRooms = new ArrayList<String>();
			List<String> whiteRooms = new ArrayList<String>();
			List<String> genralRooms = new ArrayList<String>();

			// 3.1 顺次逐个遍历房间(检查房间内白名单和普通人)
			for (String room : rooms) {
				List<String> room_list = Redis.use("group1_db0").hmget(room,
						new String[] { "players" });
				String players_json = room_list.get(0);
				if (players_json == null) {
					continue;
				}			
				
				ITArray players = TArray.newFromJsonData(players_json);

				boolean hasblack = false;
				boolean haswhite = false;

				for (int i = 0; i < players.size(); i++) {

					int player_id = players.getInt(i);		
					if (Redis.use("group1_db1").sismember("gods", Integer.toString(player_id))) {
						haswhite = true;
					}		
					String gm_key = GroupMemberCache.genKey(groupId, player_id);
					String black = Redis.use("group1_db10").hget(gm_key, "black");// 黑白名单标记
					if(StringUtil.isNotEmpty(black)){
						if(black.equals("1")){
							hasblack = true;
						}
					}
					if(StringUtil.isNotEmpty(black)){
						if(black.equals("2")){
							haswhite = true;
						}
					}
					
				}
				
				if(haswhite){
					whiteRooms.add(room);
				}
				if(hasblack){
					blackRooms.add(room);
				}
				if(!hasblack && !haswhite){
					genralRooms.add(room);
				}
		
			}
			
			if(genralRooms.size() == 0){
				genralRooms.addAll(blackRooms);
				if(genralRooms.size() == 0){
					genralRooms.addAll(whiteRooms);
				}
			}
			
			
			//随机打乱后依次尝试进入
			if(genralRooms.size() > 0){
				Collections.shuffle(genralRooms);
				for(String room : genralRooms){
					try { 
						resData = publicJoinRoom(groupId,session, room, platform);
						break;
						
					} catch (WebException e) {

						int code = e.getCode();
						if (code == 1005
								|| code == 11) {
							Redis.use("group1_db11").zrem(grooms_key, new String[] { room });
						} else if (code == 6 || code == 1021
								|| code == 1026 || code == 1025 || code == 1038) {
							throw e;
						} else {
							continue;
						}

					}
				}
				
			}else{
				for (String room : rooms) {
					try {
						resData = publicJoinRoom(groupId,session, room, platform);
						break;
					} catch (WebException e) {

						int code = e.getCode();
						if (code == 1005
								|| code == 11) {
							Redis.use("group1_db11").zrem(grooms_key, new String[] { room });
						} else if (code == 6 || code == 1021
								|| code == 1026 || code == 1025 || code == 1038) {
							throw e;
						} else {
							continue;
						}

					}
				}
			}
			
		}
			
		//2.自己是星运号
		}else {
			
			// A gods player classifies rooms while skipping its own id, so it is not counted
			// against itself in a room that already lists it.
			List<String> blackRooms = new ArrayList<String>();
			List<String> whiteRooms = new ArrayList<String>();
			List<String> genralRooms = new ArrayList<String>();

			// 3.1 顺次逐个遍历房间(检查房间内白名单和普通人)
			for (String room : rooms) {
				List<String> room_list = Redis.use("group1_db0").hmget(room,
						new String[] { "players" });
				String players_json = room_list.get(0);
				if (players_json == null) {
					continue;
				}			
				
				ITArray players = TArray.newFromJsonData(players_json);

				boolean hasblack = false;
				boolean haswhite = false;

				for (int i = 0; i < players.size(); i++) {

					int player_id = players.getInt(i);
					if(player_id!=uid) {		
					
					if (Redis.use("group1_db1").sismember("gods", Integer.toString(player_id))) {
						haswhite = true;
					}		
					String gm_key = GroupMemberCache.genKey(groupId, player_id);
					String black = Redis.use("group1_db10").hget(gm_key, "black");// 黑白名单标记
					if(StringUtil.isNotEmpty(black)){
						if(black.equals("2")){
							haswhite = true;
						}
					}
					if(StringUtil.isNotEmpty(black)){
						if(black.equals("1")){
							hasblack = true;
						}
					}}
					
				}
				
				if(haswhite){
					whiteRooms.add(room);
				}
				if(hasblack){
					blackRooms.add(room);
				}
				if(!haswhite && !hasblack){
					genralRooms.add(room);
				}
		
			}
			
			// A gods player tries black rooms, then general ones; rooms marked only white are
			// never tried, and this branch has no pass over all candidates, so when both lists are
			// empty no existing room is tried and matching goes straight to room creation.
			if(blackRooms.size() == 0){
				blackRooms.addAll(genralRooms);
				
			}
				if(blackRooms.size() > 0){
					Collections.shuffle(blackRooms);
					for(String room : blackRooms){
						try { 
							resData = publicJoinRoom(groupId,session, room, platform);
							break;
							
						} catch (WebException e) {

							int code = e.getCode();
							if (code == 1005
									|| code == 11) {
								Redis.use("group1_db11").zrem(grooms_key, new String[] { room });
							} else if (code == 6 || code == 1021
									|| code == 1026 || code == 1025 || code == 1038) {
								throw e;
							} else {
								continue;
							}

						}
					}
					
				}
				
			}

		// A successful join returns the full room key, putting back the prefix publicJoinRoom
		// stripped; if no room accepted the player, createGroupRooms builds a new room and only
		// its key is returned, without joining the player to it.
		if (resData != null) {
			return "room:" + resData.getString("room_id");
		}
		String key = createGroupRooms(session, groupId, pid);
		System.out.println("key +++++++++++++++++"+key);
		return key;
	}
	

	/**
	 * 创建房间
	 * @param session,groupId,pid
	 * @return obj
	 * @throws Exception
	 */
	public static final ITObject createGroupRoom(String session,int groupId, int pid)  throws Exception {
		Jedis jedis0 = Redis.use("group1_db0").getJedis();
		Jedis jedis11 = Redis.use("group1_db11").getJedis();
		
		// The play hash in group1_db11 whose leftover_robot counter drops by one for each room
		// this method creates.
		String playKey = "g{" + groupId + "}:play:" + pid;
		try {
			GroupPlayBean gpb = GroupCache.getPlay(groupId, pid);// 玩法
			// GroupCache.getPlay supplies the gameId, maxPlayers, config JSON and reward and hp
			// settings that are copied into the room.
			int gameId = gpb.gameId;
			GameBean gb = GameCache.getGame(gameId);

			// The server is picked from the game's registered set; publicJoinRoom replaces the
			// stored svr at join time if its key no longer exists.
			String svr = _getSvr(jedis0, gb);
			if(svr == null){
				log.error("createGroupRoom gameId:"+gameId+" svr:"+svr);
			}
			
			String grooms_key = GroupCache.genRoomsKey(groupId);//ZSet结构，{房间id:房间分数}
			GroupBean group = GroupCache.getGroup(groupId);
			ITObject configData = TObject.newFromJsonData(gpb.config);
			int maxPlayers = gpb.maxPlayers;
			// opt selects both the price key and the times entry; e.g. opt 1 with 4 seats reads
			// pay1_4.
			int opt = configData.getInt("opt");

			String owner_session = AccountCache.genKey(group.owner);
			Integer pay = gb.pay.get("pay" + opt + "_" + maxPlayers);

			if (pay == null) {
				log.warn("pay no set!");
				pay = 0;
			}

			// 扣群主的钻石

			if (pay > 0) {

				// The club owner pays the full price up front: Utility.payDiamo returns a list
				// whose first element is checked against 0 and whose second is passed as cur_diamo
				// to the second payDiamo call, together with type 97, owner, game, price, club and
				// play.
				ArrayList<Long> result_list = Utility.payDiamo(jedis0, owner_session, pay);
				long result =  result_list.get(0);				
				if (result != 0) {
					log.error("createGroupRoom groupId:"+groupId+" pid:" + pid + " group.owner:" + group.owner + " no diamo");
				}
				long cur_diamo = result_list.get(1);
				Utility.payDiamo(97, group.owner, gameId, pay, (int)cur_diamo, groupId, pid);
			}

			int dissolve_opt = group.dissolve_opt;
			int kick_opt = group.kick_opt;
			// 从空闲队列取走一个房间号
			String newRoomId=Redis.use("group1_db1").rpop("free_room");
			String room_key = "room:" + newRoomId;
			// create_time is stored in whole seconds.
			long time = System.currentTimeMillis() / 1000;
			Map<String, String> roomMap = new HashMap<String, String>();
			roomMap.put("id", newRoomId);
			roomMap.put("owner", owner_session);
			roomMap.put("svr", svr);
			roomMap.put("AA", "0");
			roomMap.put("pay", pay + "");
			roomMap.put("agent", "1");
			roomMap.put("group", groupId+"");
			roomMap.put("gpid", pid+"");
			roomMap.put("payer", group.owner+"");
			roomMap.put("maxPlayers", maxPlayers+ "");
			// times is looked up in the game's opt map by the play's opt; an absent entry is
			// stored as the text "null".
			roomMap.put("times", gb.opt.get(opt) + "");
			roomMap.put("opt", opt + "");
			roomMap.put("status", "0");
			roomMap.put("hpOnOff", gpb.hpOnOff + "");
			roomMap.put("rewardType", gpb.rewardType + "");
			roomMap.put("rewardValueType", gpb.rewardValueType + "");
			roomMap.put("xipai_rewardType", gpb.xipai_rewardType + "");
			roomMap.put("xipai_rewardValueType", gpb.xipai_rewardValueType + "");
			roomMap.put("dismiss_time", DISMISS_TIME[dissolve_opt-1]);
			roomMap.put("kick_time", KICK_TIME[kick_opt-1]);
			
			// When stamina is on, the play's hpConfig is copied into options as hpData, and its
			// limitInRoom, if present, is also stored as a room field that publicJoinRoom compares
			// with each member's hp.
			roomMap.put("hp_times", gpb.hp_times+"");
			if (gpb.hpOnOff == 1 ) {
				ITObject hpObj = TObject.newFromJsonData(gpb.hpConfig);
				if (hpObj.getInt("limitInRoom") != null) {
					roomMap.put("limitInRoom", hpObj.getInt("limitInRoom") + "");
				}
				configData.putTObject("hpData", hpObj);
			}
			// opt and AA are removed from the options JSON; opt is kept as its own room field, and
			// AA is fixed to "0", so publicJoinRoom skips the per-player AA check and delRoom acts
			// on the stored payer.
			configData.del("opt");
			configData.del("AA");
			roomMap.put("options", configData.toJson());
			roomMap.put("game", gameId + "");
			roomMap.put("open", "1");
			roomMap.put("round", "0");
			roomMap.put("create_time", time + "");
			roomMap.put("cache_ver", "1");

			// hmset merges into any existing hash, so fields such as fake or players already
			// present under this key survive and are read back below.
			jedis0.hmset(room_key, roomMap);// 写入房间数据

			String leftover_robot = jedis11.hget(playKey, "leftover_robot");
			if (leftover_robot != null) {
				int count = Integer.parseInt(leftover_robot)-1;
				jedis11.hset(playKey, "leftover_robot", String.valueOf(count));
			}
			ITObject resData = TObject.newInstance();
			resData.putInt("gameId", gameId);
			resData.putString("roomId", newRoomId);
			
			String fake = jedis0.hget(room_key, "fake");// 是否为假房间
			// A room key that already had a fake field is set to status 3, given a new cache
			// version and set to expire in 20 seconds through the default Redis handle, and it is
			// not indexed; otherwise it joins the club index with score pid*10000+1101, e.g. 51101
			// for pid 5.
			if (StringUtil.isNotEmpty(fake)) {
				log.info("create room:" + newRoomId + " session:" + session + " fake:" + fake
						+ " pay:" + pay + " players:" + jedis0.hget(room_key, "players"));
				Redis.use().hset(room_key, "status", "3");
				Redis.use().hincrBy(room_key, "cache_ver", 1);
				Redis.use().expire(room_key, 20);// 设置20秒生存时间
				

			} else {
				Redis.use("group1_db11").zadd(grooms_key, (pid*10000)+1101, room_key);
			}
			
			return resData;
		} finally {
			jedis0.close();
			jedis11.close();
		}
	}
	
	
	/**
	 * 创建房间，返回房间key
	 * @param session,groupId,pid
	 * @return room_key
	 * @throws Exception
	 */
	private static final String createGroupRooms(String session,int groupId, int pid)  throws Exception {
		// Builds the same room hash as createGroupRoom, owner charge included, but leaves the
		// play's leftover_robot counter alone and returns the room key, which matchRoom hands back
		// to its caller, instead of a response object.
		Jedis jedis0 = Redis.use("group1_db0").getJedis();
		try {
			GroupPlayBean gpb = GroupCache.getPlay(groupId, pid);// 玩法
			System.out.println("gph+++++++++++++++++++++++++++"+gpb);
			int gameId = gpb.gameId;
			GameBean gb = GameCache.getGame(gameId);

			String svr = _getSvr(jedis0, gb);
			System.out.println("gameId +++++"+gameId);
			System.out.println("svr +++++"+gameId);
			if(svr == null){
				log.error("createGroupRoom gameId:"+gameId+" svr:"+svr);
			}
			
			String grooms_key = GroupCache.genRoomsKey(groupId);//ZSet结构，{房间id:房间分数}
			GroupBean group = GroupCache.getGroup(groupId);
			ITObject configData = TObject.newFromJsonData(gpb.config);
			int maxPlayers = gpb.maxPlayers;
			int opt = configData.getInt("opt");

			String owner_session = AccountCache.genKey(group.owner);
			Integer pay = gb.pay.get("pay" + opt + "_" + maxPlayers);
			
			if (pay == null) {
				log.warn("pay no set!");
				pay = 0;
			}

			// 扣群主的钻石

			if (pay > 0) {

				ArrayList<Long> result_list = Utility.payDiamo(jedis0, owner_session, pay);
				long result =  result_list.get(0);				
				if (result != 0) {
					log.error("createGroupRoom groupId:"+groupId+" pid:" + pid + " group.owner:" + group.owner + " no diamo");
				}
				long cur_diamo = result_list.get(1);
				Utility.payDiamo(97, group.owner, gameId, pay, (int)cur_diamo, groupId, pid);
			}

			int dissolve_opt = group.dissolve_opt;
			int kick_opt = group.kick_opt;
			// 从空闲队列取走一个房间号
			String newRoomId=Redis.use("group1_db1").rpop("free_room");
			String room_key = "room:" + newRoomId;
			long time = System.currentTimeMillis() / 1000;
			Map<String, String> roomMap = new HashMap<String, String>();
			roomMap.put("id", newRoomId);
			roomMap.put("owner", owner_session);
			roomMap.put("svr", svr);
			roomMap.put("AA", "0");
			roomMap.put("pay", pay + "");
			roomMap.put("agent", "1");
			roomMap.put("group", groupId+"");
			roomMap.put("gpid", pid+"");
			roomMap.put("payer", group.owner+"");
			roomMap.put("maxPlayers", maxPlayers+ "");
			roomMap.put("times", gb.opt.get(opt) + "");
			roomMap.put("opt", opt + "");
			roomMap.put("status", "0");
			roomMap.put("hpOnOff", gpb.hpOnOff + "");
			roomMap.put("rewardType", gpb.rewardType + "");
			roomMap.put("rewardValueType", gpb.rewardValueType + "");
			roomMap.put("xipai_rewardType", gpb.xipai_rewardType + "");
			roomMap.put("xipai_rewardValueType", gpb.xipai_rewardValueType + "");
			roomMap.put("dismiss_time", DISMISS_TIME[dissolve_opt-1]);
			roomMap.put("kick_time", KICK_TIME[kick_opt-1]);
			
			roomMap.put("hp_times", gpb.hp_times+"");
			if (gpb.hpOnOff == 1 ) {
				ITObject hpObj = TObject.newFromJsonData(gpb.hpConfig);
				if (hpObj.getInt("limitInRoom") != null) {
					roomMap.put("limitInRoom", hpObj.getInt("limitInRoom") + "");
				}
				configData.putTObject("hpData", hpObj);
			}
			configData.del("opt");
			configData.del("AA");
			roomMap.put("options", configData.toJson());
			roomMap.put("game", gameId + "");
			roomMap.put("open", "1");
			roomMap.put("round", "0");
			roomMap.put("create_time", time + "");
			roomMap.put("cache_ver", "1");

			jedis0.hmset(room_key, roomMap);// 写入房间数据
			
			String fake = jedis0.hget(room_key, "fake");// 是否为假房间
			if (StringUtil.isNotEmpty(fake)) {
				log.info("create room:" + newRoomId + " session:" + session + " fake:" + fake
						+ " pay:" + pay + " players:" + jedis0.hget(room_key, "players"));
				Redis.use().hset(room_key, "status", "3");
				Redis.use().hincrBy(room_key, "cache_ver", 1);
				Redis.use().expire(room_key, 20);// 设置20秒生存时间
				

			} else {
				Redis.use("group1_db11").zadd(grooms_key, (pid*10000)+1101, room_key);
			}
			
			return room_key;
		} finally {
			jedis0.close();
		}
	}
	/**
	 * 删除房间
	 * @param groupId,roomId
	 * @return ITObject
	 * @throws Exception
	 */
	public static final ITObject delRoom(int groupId, String roomId)  throws Exception {
		String tag_key = "room:" + roomId;
		Jedis jedis0 = Redis.use("group1_db0").getJedis();
		// Locks the room key on group1_db0 for the whole close; checkRoom and checkFakeRoom lock
		// the same key.
		RedisLock lock = new RedisLock(tag_key, jedis0);

		try {
			lock.lock();
			// 0-准备开始，1-已开始，2-已结束，3-已解散

			List<String> list = jedis0.hmget(tag_key, new String[] { "AA", "payer",
					"pay", "group", "game", "status", "gpid", "fake", "players" });

			String status = list.get(5);
			if (StringUtil.isEmpty(status)) {
				
			}
			// A missing status makes parseInt throw here, before anything is written.
			int _status = Integer.parseInt(status);

			String group = list.get(3);
			int _gid = 0;
			if (StringUtil.isNotEmpty(group)) {
				_gid = Integer.parseInt(group);
			}
			String strGpid = list.get(6);
			int _gpid = 0;
			if (StringUtil.isNotEmpty(strGpid)) {
				_gpid = Integer.parseInt(strGpid);
			}
			String strFake = list.get(7);
			// Only a room still at status 0 that is neither fake nor AA triggers the payDiamo call
			// with type 4 for the stored payer and pay; e.g. AA "0", payer "12", pay "8" calls it
			// with 12 and 8, while started, finished or AA rooms skip it.
			if (_status == 0 && strFake == null) {
				int gameId = Integer.parseInt(list.get(4));

				boolean pay_AA = Integer.parseInt(list.get(0)) == 1;
				if (!pay_AA) {
					int payer = Integer.parseInt(list.get(1));
					int pay = Integer.parseInt(list.get(2));
					
					Utility.payDiamo(4, payer, gameId, pay, groupId, _gpid);
				}
			}
			if (strFake != null) {
				// 释放假房间占用的机器人
				try {
					// Each player of a fake room is removed from the used_robot set; a missing or
					// malformed players value is caught and ignored, so the close still completes.
					ITArray players = TArray.newFromJsonData(list.get(8));
					for (int i = 0; i < players.size(); i++) {

						int player_id = players.getInt(i);// 返回某一位置的整型值
						Redis.use("group1_db1").srem("used_robot", new String[] { Integer
								.toString(player_id) });
					}
				} catch (Exception e) {

				}
			}

			// Status 2 is written for every room, fake or not; after that the cache version is
			// bumped and a delete event is published for the club.
			jedis0.hset(tag_key, "status", "2");// 房间状态改成删除

			BaseCache.updateCacheVer(jedis0, tag_key);// 更新版本

			GroupPublisherService.delRoomEvt(groupId, roomId);// 发送redis pub

			ITObject obj = TObject.newInstance();
			

			// The returned object is empty, so callers learn only whether the close succeeded or
			// threw.
			return obj;

		} finally {
			// The room lock is released even when a step above throws.
			lock.unlock();

		}
	}

}
