/*
 * Drives a HuNanChangSha robot through its message handlers with a client whose send only records
 * each param. Each test reads the last recorded param, "card" for a discard or "id" for a claim
 * answer. Hands are set directly through the robot's card lists.
 */
package hunan;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.util.ICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import taurus.client.Message;
import taurus.client.MessageResponse;
import taurus.client.TaurusClient;
import taurus.util.ChangShaSuanFaTest;

/** The robot's discards (813) and claim decisions (814), as the handler hands them to HuNanChangSha. */
class HuNanChangShaTest {
	private final List<ITObject> sent = new ArrayList<>();
	/**
	 * The address is never used, because send is overridden to append the param to sent and
	 * contact nothing.
	 */
	private final TaurusClient client = new TaurusClient("127.0.0.1:1", "101", TaurusClient.ConnectionProtocol.Tcp) {
		@Override
		public void send(String cmd, ITObject param, ICallback<MessageResponse> callback) {
			sent.add(param);
		}
	};
	private final HuNanChangSha robot = new HuNanChangSha();

	@BeforeEach
	void newRound() {
		// These flags are static, so without this reset one test's wait or last claim would carry
		// into the next discard choice.
		ChangShaSuanFaTest.isTin = false;
		ChangShaSuanFaTest.isChi = false;
		ChangShaSuanFaTest.isPeng = false;
	}

	private static Message message(String cmd, String json) {
		Message message = new Message();
		message.command = cmd;
		message.param = TObject.newFromJsonData(json);
		return message;
	}

	/**
	 * The seen cards are filed under key 1 of the discard map, and every other map is empty.
	 */
	private int discard(List<Integer> seen) {
		Map<Integer, List<Integer>> outcards = new HashMap<>();
		outcards.put(1, seen);
		robot.outCard(client, outcards, new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
		return sent.get(sent.size() - 1).getInt("card");
	}

	private String offer(String tips) {
		return robot.actionCard(TObject.newFromJsonData("{\"tip_list\":" + tips + "}"), client);
	}

	private int answer() {
		return sent.get(sent.size() - 1).getInt("id");
	}

	@Test
	void theDiscardKeepsTheBestWaitThenThrowsTheDrawnCard() {
		// Throwing 209 leaves 207 and 208 waiting on 206 and 209. Counting the hand as seen, that
		// is 4 + 3 = 7 unseen copies, the most any discard leaves.
		robot.cardInHead("811", message("811", "{\"card_list\":[101,101,101,203,203,203,306,306,306,105,105,207,208,209]}"), client);
		assertEquals(209, discard(List.of()));

		robot.getCard("819", message("819", "{\"player\":101,\"card\":206}"), client, new HashMap<>());
		// After drawing 206, throwing 208 would wait on 205 and 208 with 4 + 3 = 7 unseen. That is
		// no more than the previous wait, so the drawn card goes instead.
		assertEquals(206, discard(List.of(209)));
	}

	@Test
	void aWinIsTakenFirst() {
		robot.getChangShaCardInhand().addAll(List.of(101, 102, 103, 202, 203, 204, 302, 303, 304, 105, 105, 207, 208));
		// Both offers complete the hand with 209; the win is answered over the chow.
		assertEquals("胡牌", offer("[{\"type\":1,\"id\":1,\"weight\":1,\"card\":209,\"opcard\":[207,208]},"
				+ "{\"type\":6,\"id\":2,\"weight\":1,\"card\":209,\"opcard\":[]}]"));
		assertEquals(2, answer());
	}

	@Test
	void aKongIsTakenOnlyWhileTheHandWaitsOnUnseenCards() {
		List<Integer> waiting = List.of(101, 101, 101, 101, 202, 203, 204, 302, 303, 304, 105, 105, 207, 208);
		String kong = "[{\"type\":4,\"id\":5,\"weight\":4,\"card\":101,\"opcard\":[101]}]";
		robot.getChangShaCardInhand().addAll(waiting);
		// With all four 206 and 209 out, the wait has nothing left to win, so the kong is refused
		// with id 0.
		robot.getChuGuoCardInhand().addAll(List.of(206, 206, 206, 206, 209, 209, 209, 209));
		assertEquals("不开杠", offer(kong));
		assertEquals(0, answer());

		robot.getChuGuoCardInhand().clear();
		assertEquals("开杠", offer(kong));
		assertEquals(5, answer());
		assertFalse(robot.getChangShaCardInhand().contains(101));
		assertEquals(List.of(101, 101, 101, 101), robot.getgangdepai());

		robot.getChangShaCardInhand().clear();
		// Here the 101s also run with 102 and 103. After the kong, no single discard leaves a
		// wait.
		robot.getChangShaCardInhand().addAll(List.of(101, 101, 101, 101, 102, 103, 202, 203, 204, 105, 105, 207, 208, 305));
		assertEquals("不开杠", offer(kong));
	}

	@Test
	void aChowIsTakenWhenItBringsAWaitAndPassedWhenItBreaksOne() {
		robot.getChangShaCardInhand().addAll(List.of(101, 102, 103, 202, 203, 204, 105, 105, 207, 208, 302, 303, 309));
		// Chowing 304 and then throwing 309 leaves 207 and 208 waiting on 206 and 209.
		offer("[{\"type\":1,\"id\":3,\"weight\":1,\"card\":304,\"opcard\":[302,303]}]");
		assertEquals(3, answer());
		assertEquals(List.of(304, 302, 303), robot.getchowGroup());
		assertFalse(robot.getChangShaCardInhand().contains(302));

		HuNanChangSha waiting = new HuNanChangSha();
		waiting.getChangShaCardInhand().addAll(List.of(201, 202, 203, 301, 302, 303, 106, 107, 108, 105, 105, 207, 208));
		waiting.actionCard(TObject.newFromJsonData(
				"{\"tip_list\":[{\"type\":1,\"id\":3,\"weight\":1,\"card\":104,\"opcard\":[105,106]}]}"), client);
		assertEquals(0, answer());
		assertEquals(List.of(), waiting.getchowGroup());
	}

	@Test
	void theOfflineCheckRunsToItsEnd() {
		assertDoesNotThrow(() -> HuNanChangSha.main(new String[0]));
	}
}
