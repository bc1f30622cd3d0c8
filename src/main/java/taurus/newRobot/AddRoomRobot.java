/*
 * Drives robot placement through Redis. Groups in db11 with a positive shangxian_robot per play
 * get leftover_robot kept and robots assigned into a db2 play hash by addPlayRobot. Every room:*
 * key in the default db is then passed to two jiqiren calls. Finally all db2 play hashes are read
 * back, robots marked "1" are counted per play, and each circle's play-to-code map goes to
 * jiqiren.createRoomsForCircle. Steps share no fields; they communicate only through Redis
 * contents.
 */
package taurus.newRobot;

import com.taurus.core.plugin.redis.Redis;
import com.taurus.core.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;

public class AddRoomRobot
{

	private static final Logger log = Logger.getLogger(AddRoomRobot.class);

	/**
	 * 创建房间
	 * 
	 */
	public void addRoom()
	{
		// Both connections are closed in the finally block, so an exception anywhere in the flow
		// still releases them.
		Jedis jedis2 = Redis.use("group1_db2").getJedis(); // db2--数据库2
		Jedis jedis11 = Redis.use("group1_db11").getJedis(); // db11--数据库11
		try {
		System.out.println("进入1111111111111111111111111");
		if(jedis11.keys("group:*")!=null) {
			Set<String> groupIds = jedis11.keys("group:*");
			//获取所有的圈子id
			for (String group : groupIds) {
				// The group id is the text after the first colon, e.g. "group:12" gives "12".
				String groupId = group.substring(group.indexOf(":")+1);
				String groupKey = "g{"+groupId+"}:play:*";
				if(jedis11.keys(groupKey)!=null){
					Set<String> playIds = jedis11.keys(groupKey);
					for(String  pid:playIds){
						// The play id is the text after "play:", e.g. "g{12}:play:7" gives "7".
						String playId = pid.substring(pid.indexOf("play:")+5);
						String playKey = "g{"+groupId+"}:play:"+playId;
						String shangxian_robot = "0";
						// A play without shangxian_robot, or with a value of 0 or less, gets no
						// robots. A non-numeric value throws, which ends the whole run in the
						// outer catch.
						if(jedis11.hget(playKey,"shangxian_robot")!=null){
							shangxian_robot = jedis11.hget(playKey,"shangxian_robot");
							if(Integer.parseInt(shangxian_robot)>0){
								// leftover_robot is seeded only when absent. Later it is reset to
								// shangxian_robot only when every robot in the db2 play hash reads
								// "0".
								if(jedis11.hget(playKey,"leftover_robot")==null){
									jedis11.hset(playKey,"leftover_robot",shangxian_robot);
								}
								Map<String, String> robotStates = jedis2.hgetAll(playKey);
								log.info("靠靠靠靠靠靠靠靠靠靠靠靠靠靠靠靠靠靠靠"+ robotStates);
								// A play not yet present in db2 yields an empty map, which
								// areAllValuesZero treats as false, so no reset happens.
								boolean allRobotsFree = areAllValuesZero(robotStates);
								log.info("iiiiiiiiiiiiiiiiiiiiiiiiiiiiii"+allRobotsFree);
								if(allRobotsFree){
									jedis11.hset(playKey,"leftover_robot",shangxian_robot);
								}
								// addPlayRobot returns without changes when the db2 play hash
								// exists, so repeated runs do not reassign robots.
								addPlayRobot(groupId,playId,shangxian_robot);
							}
						}
					}
				}
			}
		}


		System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
		joinzhenrenRoom();
		System.out.println("进入22222222222222222222222");
		zhongJoninRoom();
		List<String> gKeys = scanKeysByPattern(jedis2, "g{*}:play:*");
			// 将数据按圈子存入到新数据
			Map<String, List<String>> circleToPlays = analyzePlayStructure(gKeys);
			// 根据圈子数据获取其中的玩法ID
			Map<String, Map<String, Map<String, String>>> playDetails = getPlayDetails(jedis2, circleToPlays);
			System.out.println("result" + playDetails);
			// 根据玩法ID分析是否创建房间并进入房间
			Map<String, Map<String, Integer>> circlePlayRoomMap = analyzeAndMarkRoomsWithCircle(playDetails);
			System.out.println("stringIntegerMap" + circlePlayRoomMap);
			List<String> circleIds = new ArrayList<>(circlePlayRoomMap.keySet());
			// Circle ids are sorted as strings, so "10" is handled before "9".
			Collections.sort(circleIds);
			for (String circleId : circleIds) {
				Map<String, Integer> playRoomMap = circlePlayRoomMap.get(circleId);
				System.out.println("创建房间,进入房间");
				jiqiren jiqiren = new jiqiren();
				System.out.println("circleId +++"+circleId);
				System.out.println("playRoomMap +++ "+playRoomMap);
				jiqiren.createRoomsForCircle(circleId, playRoomMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			jedis2.close();
			jedis11.close();
		}
	}
	
	
	/**
	 * Same room walk as joinzhenrenRoom but calling tcp_jiqirezhongkouhao; addRoom runs it after
	 * joinzhenrenRoom.
	 */
	public  void zhongJoninRoom() {
		Jedis jedis0 = Redis.use().getJedis();
		try {
			Set<String> roomIds = jedis0.keys("room:*");
			for (String id : roomIds) {
				jiqiren jiqiren = new jiqiren();
				jiqiren.tcp_jiqirezhongkouhao( id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			jedis0.close();
		}
		
	}
    /**
     * Returns true only if the map has at least one entry and every value is exactly "0". A null
     * or empty map gives false. For example {a=0,b=0} is true and {a=0,b=1} is false.
     */
    public static boolean areAllValuesZero(Map<String, String> map) {
        // 检查 Map 是否为空
        if (map == null || map.isEmpty()) {
            return false; // 如果为空，返回 false
        }

        // 遍历 Map 的值，检查是否都为 "0"
        for (String value : map.values()) {
            if (!"0".equals(value)) {
                return false; // 如果找到一个不为 "0" 的值，返回 false
            }
        }

        return true; // 所有值都为 "0"，返回 true
    }
	
	/**
	 * Only values equal to "1" are counted per play. Zero gives code 2, one gives code 1 and two
	 * or more give code 0. For example {r1=1,r2=0,r3=1} gives 0, and an empty hash gives 2.
	 */
	public Map<String, Map<String, Integer>> analyzeAndMarkRoomsWithCircle(
			Map<String, Map<String, Map<String, String>>> result) {

		// 存储圈子ID和对应的玩法房间关系
		Map<String, Map<String, Integer>> circlePlayRoomMap = new HashMap<>();

		// 遍历每个圈子
		for (Map.Entry<String, Map<String, Map<String, String>>> circleEntry : result.entrySet()) {
			String circleId = circleEntry.getKey();
			Map<String, Map<String, String>> playData = circleEntry.getValue();

			// 存储当前圈子的玩法与房间关系
			Map<String, Integer> playRoomMark = new HashMap<>();

			// 遍历每个玩法
			for (Map.Entry<String, Map<String, String>> playEntry : playData.entrySet()) {
				String playId = playEntry.getKey();
				Map<String, String> robotData = playEntry.getValue();

				// 统计值为 1 的数量
				int countOfOnes = 0;
				for (String value : robotData.values()) {
					if ("1".equals(value)) {
						countOfOnes++;
					}
				}

				// 根据 countOfOnes 设置房间标记
				if (countOfOnes == 0) {
					playRoomMark.put(playId, 2); // 创建房间
				} else if (countOfOnes == 1) {
					playRoomMark.put(playId, 1); // 进入房间
				} else if (countOfOnes >= 2) {
					playRoomMark.put(playId, 0); // 多余机器人
				}
			}

			// 将当前圈子的玩法房间关系存入结果集
			circlePlayRoomMap.put(circleId, playRoomMark);
		}

		return circlePlayRoomMap;
	}
    
    
    /**
     * Rebuilds each db2 key from circle and play id and loads the full hash, producing circle to
     * play to robot id to value.
     */
    public Map<String, Map<String, Map<String, String>>> getPlayDetails(Jedis jedis, 
            Map<String, List<String>> circleToPlays) {
		Map<String, Map<String, Map<String, String>>> result = new HashMap<>();
		
		for (Map.Entry<String, List<String>> entry : circleToPlays.entrySet()) {
		String circleId = entry.getKey();
		List<String> playIds = entry.getValue();
		
		Map<String, Map<String, String>> playDetails = new HashMap<>();
		
		for (String playId : playIds) {
		String redisKey = String.format("g{%s}:play:%s", circleId, playId);
		Map<String, String> robotData = jedis.hgetAll(redisKey);
		playDetails.put(playId, robotData);
		}
		
		result.put(circleId, playDetails);
		}
		
		return result;
    }
	/**
	 * Splits each key on ":". The circle id drops the leading "g{" and the trailing character, so
	 * "g{12}:play:7" gives circle "12" and play "7". Keys with fewer than three parts are skipped,
	 * and repeated keys add the play id again.
	 */
	public static Map<String, List<String>> analyzePlayStructure(List<String> gKeys) {
		Map<String, List<String>> circleToPlays = new HashMap<>();

		// 提取每个g{id}下的play数据
		for (String key : gKeys) {
			// 解析key
			String[] parts = key.split(":");
			if (parts.length >= 3) {
				String circlePart = parts[0]; // g{id}部分
				String circleId = circlePart.substring(2, circlePart.length() - 1);
				String playId = parts[2];

				// 将playId添加到对应的g{id}的列表中
				circleToPlays.computeIfAbsent(circleId, k -> new ArrayList<>()).add(playId);
			}
		}

		return circleToPlays;
	}


     /**
      * Loops until the server returns cursor "0". Count 1000 is only a batch-size hint, and any
      * key SCAN reports twice is kept twice in the list.
      */
     private static List<String> scanKeysByPattern(Jedis jedis, String pattern) {
		List<String> keys = new ArrayList<>();
		String cursor = ScanParams.SCAN_POINTER_START;
		ScanParams scanParams = new ScanParams();
		scanParams.match(pattern);
		scanParams.count(1000);
	
		do {
			ScanResult<String> scanResult = jedis.scan(cursor, scanParams);
			cursor = String.valueOf(scanResult.getCursor());
			keys.addAll(scanResult.getResult());
		} while (!cursor.equals(ScanParams.SCAN_POINTER_START));
	
		return keys;
	}
    public void addPlayRobot(String groupId,String playId,String shangxian_robot){
		Jedis jedis2 = Redis.use("group1_db2").getJedis(); // db2--数据库2
		String robotPlayKey = "g{"+groupId+"}:play:"+playId;
		boolean exists = jedis2.exists(robotPlayKey);
		if(!exists){
			// Twice shangxian_robot robots are needed, e.g. 3 needs 6. With fewer free robots it
			// only prints a warning and writes nothing.
			int num = Integer.parseInt(shangxian_robot)*2;
			List<String> freeRobotIds = getAvailableRobots();
			List<String> availableRobots = new ArrayList<>();
			if(freeRobotIds.size()>0){
				for(String key:freeRobotIds){
					// Ids from getAvailableRobots already lack the "{robot}:" prefix; an id
					// without a colon passes through whole because indexOf gives -1.
					String robotId = key.substring(key.indexOf(":")+1);
					availableRobots.add(robotId);
				}
			}
			if (availableRobots.size() < num) {
				System.out.println("警告：玩法 " + playId + " 需要 " + num + " 个机器人，但只有 " + availableRobots.size() + " 个可用");
				jedis2.close();
				return;
			}
			// 准备要写入 Redis 的数据
			Map<String, String> robotConfigs = new HashMap<>();
			// The first num free robots in set order are taken. Each is marked start "1" in its
			// own hash and entered with "0" in the play hash.
			for (int i = 0; i < num; i++) {
				String robotId = availableRobots.get(i);
				robotConfigs.put(robotId, "0");
				String robotKey = "{robot}:" + robotId;
				jedis2.hset(robotKey, "start", "1");
			}
			// 使用 hmset 一次性写入所有配置
			if (!robotConfigs.isEmpty()) {
				jedis2.hmset(robotPlayKey, robotConfigs);
				System.out.println("玩法 " + playId + " 已配置 " + num + " 个机器人");
			}
		}
		jedis2.close();
	}

	/**
	 * All HGETs are queued on one pipeline and resolved by sync. The second loop walks the same
	 * set in the same order, so each index matches its response. Robots whose start is missing or
	 * not "0" are left out.
	 */
	public List<String> getAvailableRobots() {
		Jedis jedis2 = Redis.use("group1_db2").getJedis();
		Set<String> allRobotKeys = jedis2.keys("{robot}:*");
		List<String> availableRobots = new ArrayList<>();
		Pipeline pipeline = jedis2.pipelined();
		List<Response<String>> responses = new ArrayList<>();
		for (String robotKey : allRobotKeys) {
			responses.add(pipeline.hget(robotKey, "start"));
		}
		pipeline.sync();
		int index = 0;
		for (String robotKey : allRobotKeys) {
			String startStatus = responses.get(index).get();
			if ("0".equals(startStatus)) {
				String robotId = robotKey.substring(robotKey.indexOf(":") + 1);
				availableRobots.add(robotId);
			}
			index++;
		}
		jedis2.close();
		return availableRobots;
	}


	/**
	 * Each full room:* key, prefix included, is passed to tcp_jiqirenzhenren. An exception stops
	 * the remaining rooms, and the connection is closed in finally.
	 */
	public void joinzhenrenRoom(){
		Jedis jedis0 = Redis.use().getJedis();
		try {
			Set<String> roomIds = jedis0.keys("room:*");
			for (String id : roomIds) {
				jiqiren jiqiren = new jiqiren();
				jiqiren.tcp_jiqirenzhenren( id);
			}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				jedis0.close();
			}
		
			
	}
}
