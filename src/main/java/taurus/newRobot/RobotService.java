package taurus.newRobot;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Starts the robot service: free robots are registered once, then rooms are filled again and again
 * with the pause from robot.properties. The settings of robot.properties are read here.
 */
public class RobotService {
	private static Properties settings;

	/**
	 * Synchronized so the file is loaded only once when threads ask together; an absent key gives
	 * null.
	 */
	public static synchronized String setting(String key) {
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = RobotService.class.getResourceAsStream("/robot.properties")) {
				settings.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return settings.getProperty(key);
	}

	public static void main(String[] args) throws InterruptedException {
		new AddRedisRobot().getData();
		while (true) {
			new AddRoomRobot().addRoom();
			// robot.pause is in milliseconds; an absent or non-numeric value makes parseLong throw
			// and ends the loop.
			Thread.sleep(Long.parseLong(setting("robot.pause")));
		}
	}
}
