/*
 * Wires one robot's TaurusClient to server commands for a mahjong-style game, acting only when
 * wanfaId is "10". The "onevent" listener branches on the command string. Some branches hand off
 * to HuNanChangSha. Some read and write the Redis hashes "{robortInfo}:<key>" and
 * "g{circleId}:play:<pid>" plus the shared jiqiren.robotsPerPlay counts. Others answer with
 * client.send. A client's key is found by scanning mapclient for an entry whose value equals it.
 * The five per-player card maps are refilled on "812" and read on "813", so "813" sees whatever
 * the latest "812" stored.
 */
package taurus.newRobot;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.events.Event;
import com.taurus.core.events.IEventListener;
import com.taurus.core.plugin.redis.Redis;
import com.taurus.core.util.ICallback;
import com.taurus.core.util.Logger;
import com.taurus.core.util.StringUtil;

import hunan.HuNanChangSha;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;

import taurus.client.Message;
import taurus.client.MessageResponse;
import taurus.client.SocketCode;
import taurus.client.TaurusClient;
import taurus.util.ChangShaSuanFaTest;
import taurus.util.TinHuChi;

/**
 * All state on an instance (the card maps and the HuNanChangSha object) is shared by every client
 * whose listeners were added through that instance's lianjie.
 */
public class lianjiejiqiren {
	private static final Logger log = Logger
			.getLogger(lianjiejiqiren.class);
	
	
	/**
	 * Joined with token as "session,token" into the "session" field of the "1003" request in
	 * ready; with both left empty the value sent is ",".
	 */
	public String session = "";

	public String token ="";
	
	private HuNanChangSha huNanChangSha = new HuNanChangSha();
	
	/**
	 * Adds the listeners once per call. wanfaId is captured and checked on every message.
	 * mapclient maps each robot key, also used as a Redis key suffix and hash field, to its
	 * TaurusClient.
	 */
	public void lianjie(TaurusClient client,String wanfaId,Map<String, Object> mapclient){
		client.addEventListener("onevent", new IEventListener() { 
			
			@Override 
			public void handleEvent(Event event) { 
				// Events with no "msg" parameter, or whose command is empty, are ignored before
				// any branching.
				Message message = (Message) event.getParameter("msg"); 
				if (message == null) { 
					return; 
				} 
				ITObject param = message.param; 
				//命令 
				String command = message.command; 
				System.out.println("command: "+command);
				if (StringUtil.isEmpty(command)) { return; } 
				//命令解析
				if ("66".equalsIgnoreCase(wanfaId) || "17".equalsIgnoreCase(wanfaId) || "108".equalsIgnoreCase(wanfaId)) {
				}else if ("10".equalsIgnoreCase(wanfaId)) {
					// Only wanfaId "10" reaches these branches; "66", "17", "108" and every other
					// id leave the message unhandled.
					if ("811".equalsIgnoreCase(command)) {
						// For this client's entry, marks the robot "2" in its play hash, but only
						// when its info hash has both circleId and pid and pid is not "0". Then it
						// passes the message to cardInHead.
						Jedis jedis2 = Redis.use("group1_db2").getJedis();
						for(Map.Entry<String,Object> entry : mapclient.entrySet()){
							log.info("mapclient++++++++++++++++++++++++++++++++"+mapclient);
							log.info("client++++++++++++++++++++++++++++++++++"+client);
							TaurusClient taurusClient = (TaurusClient)entry.getValue();
							if (client.equals(taurusClient)) {
								String key = entry.getKey();
								log.info("key+++++++++++++++++++++++++++++++++++"+key);
								if (jedis2.hget("{robortInfo}:"+key, "circleId") != null && jedis2.hget("{robortInfo}:"+key, "pid") != null) {
									String circleId = jedis2.hget("{robortInfo}:"+key, "circleId");
									log.info("circleId +++++++++++++++++++++++++"+circleId);
									String pid = jedis2.hget("{robortInfo}:"+key, "pid");
									log.info("pid +++++++++++++++++++++++++"+pid);
									// Example: circleId "c:15" and pid "5" give "g{c:15}:play:5",
									// and field key (say "1001") is set to "2".
									String playKey = "g{"+circleId+"}"+":play:"+pid;	
									// A pid of "0" means the robot holds no seat; "2009" and "817"
									// write it that way when clearing a robot.
									if (!pid.equals("0")) {
										log.info("getStart +++++++++++++++++++++++++"+playKey);
										jedis2.hset(playKey, key, "2");
									}								
								}
							}
						}
						// Closed before cardInHead runs, so all Redis work for "811" is finished
						// first.
						jedis2.close();
						huNanChangSha.cardInHead(command, message, client);
						log.info("client    "+client);
					}else if("812".equalsIgnoreCase(command) ){
						// Each array holds objects with playerId and a card array under the same
						// name, except outcard_map, whose cards sit under "outcards".
						ITArray outcard_map = param.getTArray("outcard_map");
						ITArray opchicards = param.getTArray("opchicards");
						ITArray oppengcards = param.getTArray("oppengcards");
						ITArray opmingcards = param.getTArray("opmingcards");
						ITArray opzicards = param.getTArray("opzicards");
						// Clearing first drops players absent from this message. A null array
						// leaves its map empty, and a repeated playerId keeps the later entry.
						playerOutcardsMap.clear();
						playerchisMap.clear();
						playerpengsMap.clear();
						playermingsMap.clear();
						playerzisMap.clear();
						if (outcard_map != null) {
							for (int i = 0; i < outcard_map.size(); i++) {
								ITObject playerData = outcard_map.getTObject(i);
								int playerId = playerData.getInt("playerId");
								ITArray outcardsArray = playerData.getTArray("outcards");
								List<Integer> outcardsList = new ArrayList<>();
								for (int j = 0; j < outcardsArray.size(); j++) {
									outcardsList.add(outcardsArray.getInt(j));
								}
								playerOutcardsMap.put(playerId, outcardsList);
							}
						}
						if (opchicards != null) {
							for (int i = 0; i < opchicards.size(); i++) {
								ITObject playerData = opchicards.getTObject(i);
								int playerId = playerData.getInt("playerId");
								ITArray outchiArray = playerData.getTArray("opchicards");
								List<Integer> outchiList = new ArrayList<>();
								for (int j = 0; j < outchiArray.size(); j++) {
									outchiList.add(outchiArray.getInt(j));
								}
								playerchisMap.put(playerId, outchiList);
							}
						}
						if (oppengcards != null) {
							for (int i = 0; i < oppengcards.size(); i++) {
								ITObject playerData = oppengcards.getTObject(i);
								int playerId = playerData.getInt("playerId");
								ITArray outpengArray = playerData.getTArray("oppengcards");
								List<Integer> outpengList = new ArrayList<>();
								for (int j = 0; j < outpengArray.size(); j++) {
									outpengList.add(outpengArray.getInt(j));
								}
								playerpengsMap.put(playerId, outpengList);
							}
						}
						if (opmingcards != null) {
							for (int i = 0; i < opmingcards.size(); i++) {
								ITObject playerData = opmingcards.getTObject(i);
								int playerId = playerData.getInt("playerId");
								ITArray outmingArray = playerData.getTArray("opmingcards");
								List<Integer> outmingList = new ArrayList<>();
								for (int j = 0; j < outmingArray.size(); j++) {
									outmingList.add(outmingArray.getInt(j));
								}
								playermingsMap.put(playerId, outmingList);
							}
						}
						if (opzicards != null) {
							for (int i = 0; i < opzicards.size(); i++) {
								ITObject playerData = opzicards.getTObject(i);
								int playerId = playerData.getInt("playerId");
								ITArray outziArray = playerData.getTArray("opzicards");
								List<Integer> outziList = new ArrayList<>();
								for (int j = 0; j < outziArray.size(); j++) {
									outziList.add(outziArray.getInt(j));
								}
								playerzisMap.put(playerId, outziList);
							}
						}
						// Called on the class rather than on huNanChangSha, after the maps are
						// rebuilt.
						HuNanChangSha.drawCard(command, message);
					}else if ("819".equalsIgnoreCase(command)) { 
						// getCard runs once for each entry whose value equals client, and is given
						// that entry's client and the whole mapclient.
						for(Map.Entry<String,Object> entry : mapclient.entrySet()){
							TaurusClient taurusClient = (TaurusClient)entry.getValue();
							if (client.equals(taurusClient)) {
								huNanChangSha.getCard(command, message, taurusClient,mapclient);
							}
						}
					}else if ("813".equalsIgnoreCase(command)) {
						 
						System.out.println("出牌提示 ++++++++++++++++++++++++++++++++");
						System.out.println("mapclient ++++++++++++++++"+mapclient);
						System.out.println("进入出牌11111111111111112222222");
						System.out.println("client4444444444444444"+client);
						
						
						// Passes the maps built by the most recent "812"; if none has arrived they
						// are empty.
						huNanChangSha.outCard(client, playerOutcardsMap, playerchisMap, playerpengsMap, playermingsMap, playerzisMap);
					}else if ("814".equalsIgnoreCase(command)) {
						huNanChangSha.actionCard(param,client);
					}else if("2002".equalsIgnoreCase(command)){
						System.out.println("comds:2002");
						// Answers "2002" with "1005" and an empty parameter object; the reply is
						// ignored.
						ITObject params = TObject.newInstance();
						client.send("1005", params, new ICallback<MessageResponse>() {
							@Override
							public void action(MessageResponse resp) {
								 
							}
						});
					} else if("2009".equalsIgnoreCase(command)){
						log.info("斤斤计较急急急急急急急急急====="+param);
						// Both connections are returned in the finally block on every path,
						// including early skips when a field is missing.
						Jedis jedis0 = Redis.use().getJedis();
						Jedis jedis2 = Redis.use("group1_db2").getJedis();
						try {
						// Here the key is the client's game id rather than a mapclient lookup; it
						// is both the info-hash suffix and the play-hash field.
						String aid = client.getGameID();
						String robortInfoKey = "{robortInfo}:"+aid;
						log.info("连接的id---------------:"+aid);
						ITObject params = TObject.newInstance();
						if (jedis2.hget(robortInfoKey, "pid") != null) {
							String circleId = jedis2.hget(robortInfoKey, "circleId");
							String pid = jedis2.hget(robortInfoKey, "pid");
							String playKey = "g{"+circleId+"}:play:"+pid;							
							if (jedis2.hget(robortInfoKey, "room_id") != null) {
								String roomid = jedis2.hget(robortInfoKey, "room_id");
								String roomKey = "room:"+roomid;
								Integer start = param.getInt("start");
								log.info("获取数据的key----------------"+playKey);//g{qflicircle:15}:play:5
								// start of 1 marks the robot "2" right away, so the later checks
								// of that field leave it in the room.
								if (start==1) {
									log.info("进入修好状态12345------------"+aid);
									jedis2.hset(playKey, aid, "2");
									log.info("进入修好状态ttttttttttttttt------------"+jedis2.hget(playKey, aid));
								}
								String players = "";
								String[] playerIds;
								// players is stored bracketed, e.g. "[12,34]" becomes "12,34" and
								// splits into two ids, so the exit path below is skipped. It runs
								// only when one player remains and pid is not "0".
								if (jedis0.hget(roomKey, "players") != null) {
									players = jedis0.hget(roomKey, "players");
									if (!players.equals("[]")) {
										players = players.substring(1,players.length()-1);
										playerIds = players.split(",");//拿到房间里面的玩家
										if(playerIds.length==1 && !pid.equals("0")){
											System.out.println("comds4:2002");
											Jedis jedis20 = Redis.use("group1_db11").getJedis();
											System.out.println("进入 -------------------------");
											// Raises leftover_robot for this play by one in
											// group1_db11 before the robot decides whether to
											// leave.
											jedis20.hincrBy(playKey, "leftover_robot", 1);//修改机器人的数量
											jedis20.close();
											System.out.println("mapclient--------------"+mapclient);
											for(Map.Entry<String,Object> entry : mapclient.entrySet()){//通过client 判断哪一个机器人推出房间
												log.info("client-----key1----"+client);
												log.info("entry.getValue()--------连接"+entry.getValue());
												if (client.equals(entry.getValue())) {
													log.info("2009状态start---------"+start);
													
													// Any value but "2" starts the exit. The per-play
													// count in jiqiren.robotsPerPlay drops by one but
													// never below zero.
													String value = jedis2.hget(playKey, aid);
													log.info("2009-----value----"+value);
													if (!value.equals("2")) {
														if(jiqiren.robotsPerPlay != null){					
															if (jiqiren.robotsPerPlay.containsKey(Integer.parseInt(pid))) {
																Integer num = jiqiren.robotsPerPlay.get(Integer.parseInt(pid));
																if (num > 0) {
																	jiqiren.robotsPerPlay.put(Integer.parseInt(pid), num -1);
																}							
															}
														}
														System.out.println("jiqiren.count2000000000000-------------"+jiqiren.robotsPerPlay);
														if (jiqiren.robotsPerPlay != null) {
															if (jiqiren.robotsPerPlay.containsKey(Integer.parseInt(pid))) {
																// When the count has reached zero and both fields
																// exist, leftover_robot is reset to shangxian_robot;
																// e.g. shangxian_robot "3" makes leftover_robot "3".
																Integer count = jiqiren.robotsPerPlay.get(Integer.parseInt(pid));
																Jedis jedis12 = Redis.use("group1_db11").getJedis();
																String shangxianRobot = jedis12.hget(playKey, "shangxian_robot");
																String leftoverRobot = jedis12.hget(playKey, "leftover_robot");
																if (shangxianRobot!=null && leftoverRobot != null) {
																	if (count == 0) {
																		System.out.println("key leftover_robot "+playKey);
																		jedis12.hset(playKey, "leftover_robot", shangxianRobot);
																	}
																}
																jedis12.close();
															}
														}
														
														// Blocks this event thread for five seconds, then
														// rereads the field. If another handler set "2"
														// meanwhile the robot stays; otherwise it sends
														// "1005" to leave.
														sleepTime(5000);
														String valueAfterWait = jedis2.hget(playKey, aid);
														log.info("redis----状态状态111223243546----"+valueAfterWait);
														if (!valueAfterWait.equals("2")) {
															TaurusClient taurusClient = (TaurusClient)entry.getValue();
															taurusClient.send("1005", params, new ICallback<MessageResponse>() {
																@Override
																public void action(MessageResponse resp) {
																	log.info("退出状态---------"+resp);
																	log.info("退出状态getKey---------"+robortInfoKey);
																	log.info("退出状态key---------"+playKey);
																	log.info("退出状态aid---------"+aid);
																	// On a confirmed exit the robot's info hash and its
																	// play entry are all set to "0", which later
																	// handlers treat as "not seated"; for example, "811"
																	// skips its write when pid is "0". The reply comes
																	// after the handler has given its connections back,
																	// so it borrows one of its own.
																	Jedis jedis2ForReply = Redis.use("group1_db2").getJedis();
																	jedis2ForReply.hset(robortInfoKey, "circleId", "0");
																	jedis2ForReply.hset(robortInfoKey, "pid", "0");
																	jedis2ForReply.hset(robortInfoKey, "room_id", "0");
																	jedis2ForReply.hset(playKey, aid, "0");//g{qflicircle:15}:play:5
																	jedis2ForReply.close();
																}
															});
														}
													}
												}
											}
										}
									}
								}
							}
						}						
						} finally {
							jedis2.close();
							jedis0.close();
						}
					}else if("2001".equalsIgnoreCase(command)){
						log.info("2001-------状态状态------"+param);						
					}
					else if ("817".equalsIgnoreCase(command)) {
						// Resets this instance's hand groups and static flags in TinHuChi and
						// ChangShaSuanFaTest. Because those fields are static, every instance in
						// the process sees the reset.
						huNanChangSha.getChangShaCardInhand().clear();
						huNanChangSha.getChuGuoCardInhand().clear();
						huNanChangSha.getpongGroup().clear();
						huNanChangSha.getchowGroup().clear();
						TinHuChi.lastTingCount = 0;
						TinHuChi.isMoreThanLast=false;
						ChangShaSuanFaTest.isTin = false;
						ChangShaSuanFaTest.isChi = false;
						ChangShaSuanFaTest.isPeng = false;
						ChangShaSuanFaTest.tinCards.clear();
						
						// Types 1 and 2 also clear the robot's seat in Redis; any other type only
						// resets state and readies.
						Integer type = param.getInt("type");
						if (type == 1 || type == 2) {
							Jedis jedis11s = Redis.use("group1_db11").getJedis();
							try {
								Jedis jedis21 = Redis.use("group1_db2").getJedis();
								try {
									for(Map.Entry<String,Object> entry : mapclient.entrySet()){
										TaurusClient taurusClient = (TaurusClient)entry.getValue();
										if (client.equals(taurusClient)) {
											String key = entry.getKey();
											if (jedis21.hget("{robortInfo}:"+key, "circleId") != null && jedis21.hget("{robortInfo}:"+key, "pid") != null) {
												String circleId = jedis21.hget("{robortInfo}:"+key, "circleId");
												String pid = jedis21.hget("{robortInfo}:"+key, "pid");
												String playKey = "g{"+circleId+"}"+":play:"+pid;//g{qianfen:1}:play:1
												// Sets the play field to "0", lowers the per-play
												// count (not below zero) and zeroes the info hash.
												// It then applies the same leftover_robot reset used
												// by "2009".
												jedis21.hset(playKey, key, "0");//{qianfen:1}aid 0
												System.out.println("jiqiren.count2886746435243211-------------"+jiqiren.robotsPerPlay);
												if (jiqiren.robotsPerPlay != null) {					
													if (jiqiren.robotsPerPlay.containsKey(Integer.parseInt(pid))) {
														Integer num = jiqiren.robotsPerPlay.get(Integer.parseInt(pid));
														if (num > 0) {
															jiqiren.robotsPerPlay.put(Integer.parseInt(pid), num -1);
														}							
													}
												}
												jedis21.hset("{robortInfo}:"+key, "circleId", "0");
												jedis21.hset("{robortInfo}:"+key, "pid", "0");
												jedis21.hset("{robortInfo}:"+key, "room_id", "0");
												System.out.println("jiqiren.count2-------------"+jiqiren.robotsPerPlay);
												if (jiqiren.robotsPerPlay != null) {
													if (jiqiren.robotsPerPlay.containsKey(Integer.parseInt(pid))) {
														Integer count = jiqiren.robotsPerPlay.get(Integer.parseInt(pid));
														Jedis jedis12 = Redis.use("group1_db11").getJedis();
														String shangxianRobot = jedis12.hget(playKey, "shangxian_robot");
														String leftoverRobot = jedis12.hget(playKey, "leftover_robot");
														if (shangxianRobot!=null && leftoverRobot != null) {
															if (count == 0) {
																jedis12.hset(playKey, "leftover_robot", shangxianRobot);
															}
														}
														jedis12.close();
													}
												}												
											}
										}
									}
								} catch (Exception e) {
									// Exceptions are printed and swallowed, so the connections
									// still close and ready is still called.
									e.printStackTrace();
								}finally{
									jedis21.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								jedis11s.close();
							}
						}	
						// Runs for every "817" whatever its type, blocking one second before
						// sending "1003".
						ready(client);
					} else if ("815".equalsIgnoreCase(command)) {  
						// Passes the raw parameters to shanchuchuguopai.
						huNanChangSha.shanchuchuguopai(param);
					} else if ("820".equalsIgnoreCase(command)) {
						// Static call with the command and whole message.
						HuNanChangSha.changePlayer(command, message);
					}else if("2008".equalsIgnoreCase(command)){
						
					}
					else if ("825".equalsIgnoreCase(command)) {
						// "825" and "835" send "612" with qi 0 and id 1, while "822" sends only id
						// 1; all replies are ignored.
						ITObject params = TObject.newInstance();
						params.putInt("qi", 0);
						params.putInt("id", 1);
						client.send("612", params, new ICallback<MessageResponse>() { 
							@Override 
							public void action(MessageResponse resp) { } 
						});
					}else if("822".equalsIgnoreCase(command)){
						ITObject params=TObject.newInstance();
						params.putInt("id",1);
						client.send("612", params, new ICallback<MessageResponse>() {
							@Override
							public void action(MessageResponse resp) {
							}
						});
						
					}else if ("835".equalsIgnoreCase(command)) {
						ITObject params = TObject.newInstance();
						params.putInt("qi", 0);
						params.putInt("id", 1);
						client.send("612", params, new ICallback<MessageResponse>() { 
							@Override 
							public void action(MessageResponse resp) { } 
						});
					}
				
				} 
			
			}
		
			} );
		
		// Reads the socket code on connection events; a Connect code currently triggers no action.
		client.addEventListener("connect", new IEventListener() { 
			@Override 
			public void handleEvent(Event event) { 
				SocketCode code =(SocketCode)event.getParameter("code");
				if(code == SocketCode.Connect) {
				}
			} } 
		);	
	}

	/**
	 * Sleeps one second on the calling thread, then sends "1003" with the combined session string.
	 * An interruption is printed and the send still happens, and the result is always null.
	 */
	public String ready(TaurusClient client) {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ITObject params = TObject.newInstance();
		params.putString("session", session+","+token);
		client.send("1003", params, new ICallback<MessageResponse>() {
			@Override
			public void action(MessageResponse resp) {

			}
		});
		return null;
	}
	/**
	 * Blocks the caller for time milliseconds. An interruption is printed and swallowed, so it may
	 * return early with the thread's interrupt status cleared.
	 */
	public static void sleepTime(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

	}

	// 记录每个玩家的出牌列表，key为玩家编号，value为该玩家的出牌列表
	private Map<Integer, List<Integer>> playerOutcardsMap = new HashMap<>();
	/**
	 * Like playerOutcardsMap, these hold per-player lists from "opchicards", "oppengcards",
	 * "opmingcards" and "opzicards". Each is cleared and rebuilt on every "812" and read only by
	 * outCard on "813".
	 */
	private Map<Integer, List<Integer>> playerchisMap = new HashMap<>();
	private Map<Integer, List<Integer>> playerpengsMap = new HashMap<>();
	private Map<Integer, List<Integer>> playermingsMap = new HashMap<>();
	private Map<Integer, List<Integer>> playerzisMap = new HashMap<>();
}
