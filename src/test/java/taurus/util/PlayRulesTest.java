/*
 * Checks the hand-analysis methods of ChangShaSuanFaTest and ChangshaWinSplitCard on fixed 13-card
 * hands. ting and dahu pass the shared empty NONE in every other list place, so each check sees
 * only the hand and, for dahu, the pong list. Results are compared as exact lists, so the order of
 * the waits matters too.
 */
package taurus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules that the robot's decisions rest on: which hands wait, and on what. */
class PlayRulesTest {
	/**
	 * One mutable list is shared by every call, so the methods must not add to it, or later checks
	 * would see those cards.
	 */
	private static final List<Integer> NONE = new ArrayList<>();

	private static List<Integer> ting(Integer... hand) {
		// List.of is immutable, so the method under test must read the hand without changing it,
		// or it throws UnsupportedOperationException.
		return ChangShaSuanFaTest.handscardshifoutingpai(List.of(hand), NONE, NONE, NONE);
	}

	private static int dahu(List<Integer> pong, Integer... hand) {
		return ChangShaSuanFaTest.checkDahu(List.of(hand), NONE, pong, NONE);
	}

	@Test
	void aPlainWaitNeedsATwoFiveEightEye() {
		// With the pair 305, the hand waits on 306 and 309, and checkNormalHu records
		// remainingMelds 1.
		assertEquals(List.of(306, 309), ting(101, 102, 103, 104, 105, 106, 201, 202, 203, 305, 305, 307, 308));
		Map<String, Object> split = new HashMap<>();
		ChangshaWinSplitCard.checkNormalHu(List.of(101, 102, 103, 104, 105, 106, 201, 202, 203, 305, 305, 307, 308), split);
		assertEquals(1, split.get("remainingMelds"));

		// The same hand with the pair 304 has no waits, and checkNormalHu puts nothing into split.
		assertEquals(List.of(), ting(101, 102, 103, 104, 105, 106, 201, 202, 203, 304, 304, 307, 308));
		split.clear();
		ChangshaWinSplitCard.checkNormalHu(List.of(101, 102, 103, 104, 105, 106, 201, 202, 203, 304, 304, 307, 308), split);
		assertTrue(split.isEmpty());
	}

	@Test
	void bigWinsWaitWithoutATwoFiveEightEye() {
		// Six pairs and a lone 309 give 309 as the only wait.
		assertEquals(List.of(309), ting(101, 101, 103, 103, 205, 205, 207, 207, 301, 301, 304, 304, 309));
		// Nine distinct cards, four of them doubled, wait on each of those nine cards.
		assertEquals(List.of(102, 105, 108, 202, 205, 208, 302, 305, 308),
				ting(102, 102, 105, 108, 108, 202, 205, 205, 208, 302, 302, 305, 308));
	}

	@Test
	void eachBigWinStillOnCourseCounts() {
		// Each of the first four hands gives 1; the last, 13 different cards with no pair, gives
		// 0.
		assertEquals(1, dahu(List.of(106, 106, 106), 101, 101, 101, 204, 204, 204, 307, 307, 309, 309));
		assertEquals(1, dahu(NONE, 102, 105, 108, 202, 205, 208, 302, 305, 308, 102, 105, 203, 301));
		assertEquals(1, dahu(NONE, 101, 102, 103, 104, 105, 106, 107, 108, 109, 101, 104, 201, 305));
		assertEquals(1, dahu(NONE, 101, 101, 103, 103, 204, 204, 206, 206, 307, 307, 109, 202, 308));
		assertEquals(0, dahu(NONE, 101, 104, 107, 202, 205, 209, 301, 303, 306, 309, 102, 207, 304));
	}
}
