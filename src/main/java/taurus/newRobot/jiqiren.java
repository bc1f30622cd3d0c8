/*
 * Places robot accounts into game rooms whose state is kept in Redis. The two tcp_ methods take a
 * room key id and read the room hash from db0. They check the play's leftover_robot value in db11
 * and pick a random robot whose value is "0" in the per-play hash in db2. They then get a token
 * and session for that robot, join it through GroupRoomBusiness, mark it "1", record where it
 * sits, and hand the connection to lianjiejiqiren. createRoomsForCircle does the same per play,
 * but obtains the room through matchRoom instead of taking a given one. The token, session, client
 * and wanfaId fields are overwritten on each placement, so joinRoom and ready always send with
 * whatever the latest placement stored.
 */
package taurus.newRobot;

import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.redis.Redis;
import com.taurus.core.util.ICallback;
import com.taurus.core.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

import taurus.client.MessageResponse;
import taurus.client.TaurusClient;
import taurus.client.business.AccountBusiness;
import taurus.client.business.GroupRoomBusiness;

//动态创建机器人
public class jiqiren{
    private static final Logger log = Logger.getLogger(jiqiren.class);
    /**
     * Holds the "game" field of the room last handled; it selects the connection branch and is
     * passed to lianjiejiqiren.
     */
    public String wanfaId ="";
    /**
     * Set either to "{user}:<robotId>" when a stored token is reused, or from
     * AccountBusiness.getSession() after a login; every send joins it with token as
     * "session,token".
     */
    private String session = "";
    public String token = "";
    /**
     * Reassigned only inside the game-value branches, so for other values it still holds whatever
     * an earlier call or setClient left, null on a fresh instance.
     */
    private TaurusClient client = null;
    //存储机器人的连接，以机器人id为键
    private Map<String, Object> mapclient = new HashMap<>();

    //每个玩法已分配的机器人数量
    public static Map<Integer, Integer> robotsPerPlay = new HashMap<Integer, Integer>();

    public TaurusClient getClient() {
        return client;
    }

    /**
     * joinRoom and ready send through whichever client is set here or by the placement methods.
     */
    public void setClient(TaurusClient client) {
        this.client = client;
    }


    //检测茶楼是否存在房间，自动添加机器人
    public void tcp_jiqirenzhenren(String id){
        // db0 holds the room hashes and user token sets, db11 the per-play leftover_robot value,
        // and db2 the per-play robot state hash and the robot info hashes; all three are closed in
        // the finally block.
        Jedis jedis0 = Redis.use("group1_db0").getJedis();
        Jedis jedis11 = Redis.use("group1_db11").getJedis();
        Jedis jedis2 = Redis.use("group1_db2").getJedis();
        String roomKey="";
        // The room id is everything after the first ':', so "room:123" gives "123" and the key is
        // rebuilt as "room:123"; with no ':', indexOf is -1 and the whole string is used.
        String roomId = id.substring(id.indexOf(":") + 1);
        roomKey="room:"+roomId;
        try {
        String gpid = jedis0.hget(roomKey, "gpid");
        String group = jedis0.hget(roomKey, "group");
        // For group "5" and gpid "7" this is "g{5}:play:7", the same key name used in both db11
        // and db2.
        String playKey = "g{"+group+"}:play:"+gpid;
        String roomPlayers = jedis0.hget(roomKey, "players");

        // Nothing happens unless the play has a leftover_robot field, and a robot is only added
        // while that value parses above zero.
        if(jedis11.hget(playKey, "leftover_robot")!=null){
            String leftover_robot = jedis11.hget(playKey, "leftover_robot");
            // Handles rooms that already have someone in them; a room whose list is exactly "[]"
            // is left to tcp_jiqirezhongkouhao.
            if(roomPlayers!=null && !roomPlayers.equals("[]")){
                List<String> allRobotIds = getAllRobotIds();
                log.info("所有机器人------"+allRobotIds);
                String players = jedis0.hget(roomKey, "players");
                // The list is stored bracketed and comma-separated, so "[101,202]" becomes
                // "101,202" and then ["101", "202"].
                players = players.substring(1, players.length() - 1);
                String[] playerIds = players.split(","); // 分割成数组
                String maxPlayers = jedis0.hget(roomKey, "maxPlayers");

                // 遍历数组元素
                if (Integer.parseInt(maxPlayers) == 2 && playerIds.length == 1) {
                    // Reached only for a two-seat room with exactly one occupant, so the loop body
                    // runs once, on that single player, and a robot is added only if that player
                    // is not itself a robot.
                    for (int i = 0; i < playerIds.length; i++) {
                        String playerId = playerIds[i];
                        // 判断playerid是否在allRobotIds集合中
                        if (!allRobotIds.contains(playerId)&& Integer.parseInt(leftover_robot)>0) {
                            // Fields are robot ids and values are states: "0" is free and "1" is
                            // placed. For example, {"301":"0","302":"1"} yields ["301"].
                            Map<String, String> robotStates = jedis2.hgetAll(playKey);
                            List<String> zeroValueKeys = getKeysWithValueZero(robotStates);
                            log.info("值为0的机器人ID------" + zeroValueKeys);
                            // This is null when no robot id has value "0", and then the room
                            // gets no robot.
                            String robotId = getRandomKeyFromList(zeroValueKeys);
                            log.info("随机给的用户id------" + robotId);
                            // Leaving the one-pass loop still runs the finally block, so the
                            // connections are closed.
                            if (robotId == null) {
                                break;
                            }

                            // Only the "10" value opens a new TCP connection, on port 6311 under
                            // the robot id, and keeps it in mapclient under that id; the other two
                            // checks do nothing here.
                            wanfaId = jedis0.hget(roomKey, "game");
                            if ("22".equalsIgnoreCase(wanfaId)) {
                            }
                            ;
                            if ("10".equalsIgnoreCase(wanfaId)) {
                                client = new TaurusClient(RobotService.setting("game.host") + ":6311", robotId, TaurusClient.ConnectionProtocol.Tcp);
                                client.connect();
                                mapclient.put(robotId, client);
                            }
                            ;
                            if ("66".equalsIgnoreCase(wanfaId)) {

                            }
                            ;
                            // If db0 has the key "{user}:<robotId>_token", a stored token from
                            // that set is reused with session "{user}:<robotId>". Otherwise the
                            // robot logs in by id and password, and AccountBusiness supplies the
                            // token and session.
                            ITObject login = null;
                            AccountBusiness accountBusiness = new AccountBusiness();
                            if (jedis0.keys("{user}:" + robotId + "_token").size() != 0) {
                                Set<String> tokenKeys = jedis0.keys("{user}:" + robotId + "_token");
                                if (tokenKeys == null) {
                                    try {
                                        login = accountBusiness.idPasswordLogin(Integer.parseInt(robotId), "PASSWORD_PLACEHOLDER");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    token = login.getString("token");
                                    session = accountBusiness.getSession();
                                } else {
                                    // A Redis set has no order, so when several tokens are stored,
                                    // get(0) takes any one of them.
                                    Set<String> tokens = jedis0.smembers("{user}:" + robotId + "_token");
                                    List<String> tokenList = new ArrayList<>(tokens);
                                    session = "{user}:" + robotId;
                                    token = tokenList.get(0);
                                }
                            } else {
                                try {
                                    login = accountBusiness.idPasswordLogin(Integer.parseInt(robotId), "PASSWORD_PLACEHOLDER");
                                } catch (
                                        Exception e) {
                                    e.printStackTrace();
                                }
                                token = login.getString("token");
                                session = accountBusiness.getSession();
                            }
                            try {
                                // The server-side join uses the group id and the full room key. If
                                // it or anything up to the info writes throws, the robot stays "0"
                                // in db2, no connection is handed over, and continue ends the
                                // one-pass loop.
                                ITObject roomInfos = GroupRoomBusiness.joinRoom(Integer.parseInt(group), roomKey, session, null);
                                log.info("房间数据数据时数据1213234453543545------"+roomInfos);
                                String joinedRoomId = roomInfos.getString("room_id");
                                // Marking the robot "1" keeps later calls' getKeysWithValueZero
                                // from picking it again.
                                jedis2.hset(playKey, robotId, "1");
                                // The "{robortInfo}:<robotId>" hash in db2 records the circle,
                                // play and room the robot was placed in.
                                String robortInfoKey = "{robortInfo}:" + robotId;
                                jedis2.hset(robortInfoKey, "circleId", group);
                                jedis2.hset(robortInfoKey, "pid", gpid);
                                jedis2.hset(robortInfoKey, "room_id", joinedRoomId);
                                log.info("进入真人-- 用户id  ----" + robotId);
                                log.info("进入真人-- group  ----" + jedis2.hget(robortInfoKey, "circleId"));
                                log.info("进入真人-- gpid  ----" + jedis2.hget(robortInfoKey, "pid"));
                                log.info("进入真人-- room_id  ----" + jedis2.hget(robortInfoKey, "room_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            // joinRoom sleeps 5 s and then sends "1002"; ready sleeps 1 s and then
                            // sends "1003". The calling thread therefore blocks about 6 s for each
                            // robot placed.
                            joinRoom(Integer.parseInt(robotId));
                            ready();
                            // robotsPerPlay is static, so this per-play counter is shared by every
                            // instance of the class.
                            robotsPerPlay.put(Integer.valueOf(gpid), robotsPerPlay.getOrDefault(Integer.parseInt(gpid), 0) + 1); // 统计每个键出现的次数
                            // The new lianjiejiqiren gets the current token, session, client and
                            // game value, plus the shared mapclient holding the connections opened
                            // so far.
                            lianjiejiqiren robotConnection = new lianjiejiqiren();
                            robotConnection.token = token;
                            robotConnection.session = session;
                            robotConnection.lianjie(client, wanfaId, mapclient);
                        }
                    }
                }

            }
        }
        } finally {
        jedis0.close();
        jedis2.close();
        jedis11.close();
        }
        // Printed only when the try block completes without an uncaught exception.
        System.out.println(roomKey);
    }


    //检测茶楼是否存在房间，自动添加机器人
    public void tcp_jiqirezhongkouhao(String id){
        // Mirrors tcp_jiqirenzhenren for a two-seat room whose player list is exactly "[]": it
        // places at most one robot and returns instead of breaking out of a loop.
        Jedis jedis0 = Redis.use("group1_db0").getJedis();
        Jedis jedis11 = Redis.use("group1_db11").getJedis();
        Jedis jedis2 = Redis.use("group1_db2").getJedis();
        String roomKey="";
        String roomId = id.substring(id.indexOf(":") + 1);
        roomKey="room:"+roomId;
        try {
        String gpid = jedis0.hget(roomKey, "gpid");
        String group = jedis0.hget(roomKey, "group");
        String playKey = "g{"+group+"}:play:"+gpid;
        String roomPlayers = jedis0.hget(roomKey, "players");

        if(jedis11.hget(playKey, "leftover_robot")!=null){
            String leftover_robot = jedis11.hget(playKey, "leftover_robot");
            if(roomPlayers!=null && roomPlayers.equals("[]")){
                String maxPlayers = jedis0.hget(roomKey, "maxPlayers");
                if (Integer.parseInt(maxPlayers) == 2 && Integer.parseInt(leftover_robot)>0) {
                    // Counts robots already marked "1" for this play. With
                    // {"301":"1","302":"1","303":"0"} the count is 2, so no robot is added to this
                    // empty room.
                    int count = countValuesEqualToOne(jedis2, playKey);
                    System.out.println("count 数量 +++++++++++++++++++++" + count);
                    if(count < 2){
                        Map<String, String> robotStates = jedis2.hgetAll(playKey);
                        List<String> zeroValueKeys = getKeysWithValueZero(robotStates);
                        System.out.println("值为0的机器人ID: " + zeroValueKeys);
                        String robotId = getRandomKeyFromList(zeroValueKeys);
                        System.out.println("随机给的用户id----" + robotId);
                        // Returning inside the try still runs the finally block and closes all
                        // three connections.
                        if (robotId == null) {
                            return;
                        }
                        wanfaId = jedis0.hget(roomKey, "game");
                        if ("22".equalsIgnoreCase(wanfaId)) {
                        }
                        ;
                        if ("10".equalsIgnoreCase(wanfaId)) {

                            client = new TaurusClient(RobotService.setting("game.host") + ":6311", robotId, TaurusClient.ConnectionProtocol.Tcp);
                            client.connect();
                            mapclient.put(robotId, client);
                        }
                        ;
                        if ("66".equalsIgnoreCase(wanfaId)) {

                        }
                        ;
                        ITObject login = null;
                        AccountBusiness accountBusiness = new AccountBusiness();
                        if (jedis0.keys("{user}:" + robotId + "_token").size() != 0) {
                            Set<String> tokenKeys = jedis0.keys("{user}:" + robotId + "_token");
                            if (tokenKeys == null) {
                                try {
                                    login = accountBusiness.idPasswordLogin(Integer.parseInt(robotId), "PASSWORD_PLACEHOLDER");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                token = login.getString("token");
                                session = accountBusiness.getSession();
                            } else {
                                Set<String> tokens = jedis0.smembers("{user}:" + robotId + "_token");
                                List<String> tokenList = new ArrayList<>(tokens);
                                session = "{user}:" + robotId;
                                token = tokenList.get(0);
                            }
                        } else {
                            try {
                                login = accountBusiness.idPasswordLogin(Integer.parseInt(robotId), "PASSWORD_PLACEHOLDER");
                            } catch (
                                    Exception e) {
                                e.printStackTrace();
                            }
                            token = login.getString("token");
                            session = accountBusiness.getSession();
                        }
                        try {
                            ITObject roomInfos = GroupRoomBusiness.joinRoom(Integer.parseInt(group), roomKey, session, null);
                            String joinedRoomId = roomInfos.getString("room_id");
                            jedis2.hset(playKey, robotId, "1");
                            String robortInfoKey = "{robortInfo}:" + robotId;
                            jedis2.hset(robortInfoKey, "circleId", group);
                            jedis2.hset(robortInfoKey, "pid", gpid);
                            jedis2.hset(robortInfoKey, "room_id", joinedRoomId);
                            log.info("中括号-- 用户id  ----" + robotId);
                            log.info("中括号-- group  ----" + jedis2.hget(robortInfoKey, "circleId"));
                            log.info("中括号-- gpid  ----" + jedis2.hget(robortInfoKey, "pid"));
                            log.info("中括号-- room_id  ----" + jedis2.hget(robortInfoKey, "room_id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a failed join the robot stays "0" and the method ends before any
                            // send or hand-over.
                            return;
                        }
                        joinRoom(Integer.parseInt(robotId));
                        ready();
                        robotsPerPlay.put(Integer.valueOf(gpid), robotsPerPlay.getOrDefault(Integer.parseInt(gpid), 0) + 1); // 统计每个键出现的次数
                        lianjiejiqiren robotConnection = new lianjiejiqiren();
                        robotConnection.token = token;
                        robotConnection.session = session;
                        robotConnection.lianjie(client, wanfaId, mapclient);
                    }
                }
            }
        }
        } finally {
        jedis0.close();
        jedis2.close();
        jedis11.close();
        }
    }

    public void createRoomsForCircle(String circleId, Map<String, Integer> playRoomMap) {
        // For each play in playRoomMap, tries requiredRooms times to take a free robot, match it
        // into a room and connect it; the three connections are closed after both loops.
        Jedis jedis2 = Redis.use("group1_db2").getJedis();
        Jedis jedis11 = Redis.use("group1_db11").getJedis();
        Jedis jedis0 = Redis.use("group1_db0").getJedis();
        // Keys sort as strings, so play "10" is handled before play "9".
        List<Map.Entry<String, Integer>> sortedPlays = playRoomMap.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .collect(Collectors.toList());
        for (Map.Entry<String, Integer> entry : sortedPlays) {
            String playId = entry.getKey();
            int requiredRooms = entry.getValue();
            // A zero or negative count skips the play entirely.
            if (requiredRooms <= 0) {
                System.out.println("玩法 " + playId + ": 跳过创建 (需求数=" + requiredRooms + ")");
                continue;
            }
            // isPlaying becomes false if any room in db0 has the player list "[]". The scan does
            // not look at playId, so every play gets the same result, and placement below happens
            // only when no empty room exists.
            boolean isPlaying = true;
            Set<String> roomIds = jedis0.keys("room:*");
            // 遍历所有房间并查询其状态
            for (String id : roomIds) {
                String roomId = id.substring(id.indexOf(":") + 1);
                String roomKey = "room:" + roomId;
                String players = jedis0.hget(roomKey, "players");
                if(players!=null && players.equals("[]")){
                    isPlaying = false;
                }
            }
            System.out.println("玩法 " + playId + ": 创建 " + requiredRooms + " 个房间");
            List<Future<Void>> futures = new ArrayList<>();
            // Each pass adds at most one robot, so a count of 3 makes at most three placements for
            // that play.
            for (int i = 1; i <= requiredRooms; i++) {
                try {
                    // 获取当前玩法的剩余机器人数量
                    // 在添加机器人之前检查 redis
                    String playKey = "g{" + circleId + "}:play:" + playId;
                    if(jedis11.hget(playKey, "leftover_robot")!=null && isPlaying){
                        String leftover_robot = jedis11.hget(playKey, "leftover_robot");
                        if (Integer.parseInt(leftover_robot) > 0) {
                            Map<String, String> robotStates = jedis2.hgetAll(playKey);
                            List<String> zeroValueKeys = getKeysWithValueZero(robotStates);
                            System.out.println("值为0的机器人ID: " + zeroValueKeys);
                            // When no robot is free this is null; the id then fails to parse
                            // during login, and the generic catch below ends that pass.
                            String robotId = getRandomKeyFromList(zeroValueKeys);
                            System.out.println("随机给的用户id----" + robotId);
                            ITObject login = null;
                            AccountBusiness accountBusiness = new AccountBusiness();
                            if (jedis0.keys("{user}:" + robotId + "_token").size() != 0) {
                                Set<String> tokenKeys = jedis0.keys("{user}:" + robotId + "_token");
                                if (tokenKeys == null) {
                                    // Unlike the tcp_ methods, a login failure here is not caught
                                    // locally; it goes to the catch clauses at the end of the
                                    // pass.
                                    login = accountBusiness.idPasswordLogin(Integer.parseInt(robotId), "PASSWORD_PLACEHOLDER");
                                    token = login.getString("token");
                                    session = accountBusiness.getSession();
                                } else {
                                    Set<String> tokens = jedis0.smembers("{user}:" + robotId + "_token");
                                    List<String> tokenList = new ArrayList<>(tokens);
                                    session = "{user}:" + robotId;
                                    token = tokenList.get(0);
                                }
                            } else {
                                login = accountBusiness.idPasswordLogin(Integer.parseInt(robotId), "PASSWORD_PLACEHOLDER");
                                token = login.getString("token");
                                session = accountBusiness.getSession();
                            }
                            // The match result's string form is used directly as the db0 room key
                            // and passed to joinRoom.
                            Object room = GroupRoomBusiness.matchRoom(Integer.parseInt(circleId), Integer.parseInt(playId), session, "Android", false);
                            // If the room has no game field, String.valueOf turns the null into
                            // "null", which matches none of the branches below.
                            String game = jedis0.hget(String.valueOf(room), "game");
                            wanfaId = String.valueOf(game);
                            String roomKey = String.valueOf(room);
                            System.out.println("roomkey--------" + roomKey);
                            System.out.println("wanfaId" + wanfaId);
                            // "22" uses port 6421 and "66" uses port 6841, both named "game" and
                            // not connected here. "10" uses port 6311 named by the robot id, is
                            // connected, and is stored in mapclient.
                            if ("22".equalsIgnoreCase(wanfaId)) {
                                client = new TaurusClient(RobotService.setting("game.host") + ":6421", "game", TaurusClient.ConnectionProtocol.Tcp);
                            }
                            if ("10".equalsIgnoreCase(wanfaId)) {
                                client = new TaurusClient(RobotService.setting("game.host") + ":6311", robotId, TaurusClient.ConnectionProtocol.Tcp);
                                client.connect();
                                mapclient.put(robotId, client);
                            }
                            System.out.println("clinet 111 " + client);
                            if ("66".equalsIgnoreCase(wanfaId)) {
                                client = new TaurusClient(RobotService.setting("game.host") + ":6841", "game", TaurusClient.ConnectionProtocol.Tcp);
                            }
                            System.out.println("id ++++++" + mapclient);
                            System.out.println("mapclient----" + mapclient);
                            ITObject roomInfos = GroupRoomBusiness.joinRoom(Integer.parseInt(circleId), roomKey, session, null);
                            String roomId = roomInfos.getString("room_id");
                            // The robot is marked "1" only once it has joined, so a failed login,
                            // match or join leaves it free.
                            jedis2.hset(playKey, robotId, "1");
                            String robortInfoKey = "{robortInfo}:" + robotId;
                            jedis2.hset(robortInfoKey, "room_id", roomId);
                            jedis2.hset(robortInfoKey, "circleId", circleId);
                            jedis2.hset(robortInfoKey, "pid", playId);
                            // Here the "1002" send comes before the hand-over to lianjiejiqiren
                            // and the "1003" send after it, whereas the tcp_ methods send both
                            // before the hand-over.
                            joinRoom(Integer.parseInt(robotId));
                            log.info("创建-- 用户id  ----" + robotId);
                            log.info("创建-- group  ----" + jedis2.hget(robortInfoKey, "circleId"));
                            log.info("创建-- gpid  ----" + jedis2.hget(robortInfoKey, "pid"));
                            log.info("创建-- room_id  ----" + jedis2.hget(robortInfoKey, "room_id"));
                            robotsPerPlay.put(Integer.valueOf(playId), robotsPerPlay.getOrDefault(Integer.parseInt(playId), 0) + 1); // 统计每个键出现的次数
                            lianjiejiqiren robotConnection = new lianjiejiqiren();
                            robotConnection.token = token;
                            robotConnection.session = session;
                            robotConnection.lianjie(client, wanfaId, mapclient);
                            ready();
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, and break stops creating rooms for this play
                    // only; the outer loop goes on to the next play.
                    Thread.currentThread().interrupt();
                    System.err.println("创建过程被中断");
                    break;
                } catch (Exception e) {
                    // Any other failure is printed, and the next pass for the same play still
                    // runs.
                    System.err.println("创建房间时出错: " + e.getMessage());
                }
            }
        }
        jedis2.close();
        jedis11.close();
        jedis0.close();
    }

    public static int countValuesEqualToOne(Jedis jedis, String key) {
        // Counts fields whose value is exactly "1"; a missing key gives an empty map from hgetAll
        // and so a count of 0.
        int count = 0;
        Map<String, String> hashData = jedis.hgetAll(key); // 获取整个哈希表的数据
        for (Map.Entry<String, String> entry : hashData.entrySet()) {
            if ("1".equals(entry.getValue())) {
                count++; // 如果字段的值等于 "1"，计数加 1
                System.out.println("找到字段: " + entry.getKey() + " = " + entry.getValue());
            }
        }
        return count; // 返回统计结果
    }

    //获取所有{robot}机器人的id
    public List<String> getAllRobotIds() {
        // Scans db2 for "{robot}:*" keys and takes the text after the first ':' as the id, so
        // "{robot}:301" gives "301".
        Jedis jedis2 = Redis.use("group1_db2").getJedis();
        Set<String> allRobotKeys = jedis2.keys("{robot}:*");
        List<String> robotIds = new ArrayList<>();
        // 使用 Pipelining 批量查询 {robot}:* 的 hash 表中的 start 字段
        Pipeline pipeline = jedis2.pipelined();
        List<Response<String>> responses = new ArrayList<>();
        // 批量查询 start 字段
        for (String robotKey : allRobotKeys) {
            responses.add(pipeline.hget(robotKey, "start"));
        }
        // 执行批量查询
        pipeline.sync();
        // 批量处理结果
        int index = 0;
        // Both loops walk the same unchanged set in the same order, so index lines each response
        // up with its key. The values are read only after sync has run the pipeline.
        for (String robotKey : allRobotKeys) {
            String startStatus = responses.get(index).get();
            String robotId = robotKey.substring(robotKey.indexOf(":") + 1);
            robotIds.add(robotId);
            index++;
        }
        jedis2.close();
        return robotIds;
    }
    //找出哈希中值为"0"的机器人id
    public static List<String> getKeysWithValueZero(Map<String, String> robotData) {
        // For {"301":"0","302":"1","303":"0"} the result holds "301" and "303", in the map's
        // iteration order.
        List<String> result = new ArrayList<>();
        // 遍历机器人Map
        for (Map.Entry<String, String> entry : robotData.entrySet()) {
            // 检查字段值是否为 "0"
            if ("0".equals(entry.getValue())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    //随机给出机器人id
    public String getRandomKeyFromList(List<String> zeroValueKeys) {
        // A null or empty list gives null, so callers must check before using the id.
        if (zeroValueKeys == null || zeroValueKeys.isEmpty()) {
            return null; // 如果列表为空，返回 null
        }
        Random random = new Random();
        // nextInt(size) returns a value from 0 to size - 1, so any free robot can be chosen.
        int randomIndex = random.nextInt(zeroValueKeys.size()); // 获取随机索引
        return zeroValueKeys.get(randomIndex); // 返回随机键
    }

    public String joinRoom(int playerId) {
        try {
            // The sleep comes before the send; if it is interrupted, the flag is restored and
            // "1002" is not sent.
            Thread.sleep(5000);
            ITObject params = TObject.newInstance();
            // The session string joins the current session and token fields, for example
            // "{user}:301,<token>".
            params.putString("session", session + "," + token);
            client.send("1002", params, response -> {
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return null;
    }

    //时间（毫秒）
    public static void sleepTime(int time) {
        try {
            // On interrupt the trace is printed and the method returns early; the interrupt flag
            // is not restored.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public String ready(){
        try {
            // Unlike joinRoom, an interrupted sleep here still goes on to send "1003", after the
            // flag is restored.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        ITObject params = TObject.newInstance();
        params.putString("session",session+","+token);
        // The callback ignores the response, so the result of the "1003" send is never checked.
        client.send("1003", params, new ICallback<MessageResponse>() { @Override public void action(MessageResponse messageResponse) { } });
        return null;
    }
}
