// Stand-in for the game server's client library (taurus.client): the reply to a request.
package taurus.client;

public class MessageResponse {
	public int returnCode;
	public Message messageData;

	@Override
	public String toString() {
		return "MessageResponse[" + returnCode + " " + messageData + "]";
	}
}
