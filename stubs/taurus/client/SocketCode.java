// Stand-in for the game server's client library (taurus.client): connection results.
package taurus.client;

public enum SocketCode {
	Connect
}
