/*
 * Reads the ids of account rows with jiqiren 9998 and start 0 from the default database. For each
 * id it writes the hash {robot}:<id> with field start set to "0" into Redis db group1_db2. If the
 * query throws, the error is printed, nothing is written and the connection is still closed.
 */
package taurus.newRobot;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.plugin.database.DataBase;
import com.taurus.core.plugin.redis.Redis;

import java.sql.SQLException;
import java.util.HashMap;

import redis.clients.jedis.Jedis;

public class AddRedisRobot {
    public void getData() {
        HashMap<String, String> robotMap = new HashMap<>(); // 创建主程序内部数据结构
        Jedis jedis2 = Redis.use("group1_db2").getJedis(); // db2--数据库2

        String sql = "SELECT id FROM `account` WHERE jiqiren=9998 and start = 0";

        // 从数据库获取ID列表
        ITArray robotIds = null;
        try {
            robotIds = DataBase.use().executeQueryByTArray(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 遍历结果集并存入Redis
        if (robotIds != null) {
            for (int i = 0; i < robotIds.size(); i++) {
                ITObject robot = robotIds.getTObject(i);
                Integer robotId = robot.getInt("id");
                robotMap.put("start", "0");
                // hmset sets only the start field, so any other fields already in an existing
                // robot hash are kept.
                jedis2.hmset("{robot}:" + robotId, robotMap); // 存入Redis
            }
        }
        jedis2.close();
    }
}
