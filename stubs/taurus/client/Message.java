// Stand-in for the game server's client library (taurus.client): a command and its parameters.
package taurus.client;

import com.taurus.core.entity.ITObject;

public class Message {
	public String command;
	public ITObject param;

	@Override
	public String toString() {
		return command + " " + param;
	}
}
