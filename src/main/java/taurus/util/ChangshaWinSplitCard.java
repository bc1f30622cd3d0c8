package taurus.util;

import hunan.HuNanChangSha;

import java.util.List;
import java.util.Map;

/**
 * Splits a hand into melds around a 2/5/8 eye. Cards are suit*100+rank; the counts used here are
 * indexed suit*10+rank.
 */
public class ChangshaWinSplitCard {

	static int[] counts(List<Integer> cards) {
		// Slots 11..39 are used; 205 lands at 25, and the rank-0 slots stay empty.
		int[] counts = new int[40];
		for (int card : cards) {
			counts[card / 100 * 10 + card % 100]++;
		}
		return counts;
	}

	/** The most melds (triplets and runs) that the counts from index i on can form. */
	static int maxMelds(int[] c, int i) {
		while (i < 40 && c[i] == 0) {
			i++;
		}
		if (i >= 40) {
			return 0;
		}
		int k = c[i];
		int best = 0;
		// Ranks 8 and 9 start no run, which also keeps i+2 within 39.
		boolean runs = i % 10 <= 7;
		// At most one triplet per index; t=1 is tried only with three or more copies.
		for (int t = 0; t <= (k >= 3 ? 1 : 0); t++) {
			int maxRuns = runs ? Math.min(k - 3 * t, Math.min(c[i + 1], c[i + 2])) : 0;
			// Copies left over after the triplet and runs are dropped as strays. Every count is
			// restored before returning.
			c[i] = 0;
			for (int r = 0; r <= maxRuns; r++) {
				if (r > 0) {
					c[i + 1]--;
					c[i + 2]--;
				}
				best = Math.max(best, t + r + maxMelds(c, i + 1));
			}
			if (maxRuns > 0) {
				c[i + 1] += maxRuns;
				c[i + 2] += maxRuns;
			}
			c[i] = k;
		}
		return best;
	}

	/**
	 * Takes each 2/5/8 pair of the hand as the eye and splits the rest into as many melds as it can.
	 * Puts "remainingMelds", the melds still missing for a plain win (0 for a complete hand); leaves
	 * map empty when the hand holds no 2/5/8 pair. Returns whether the hand is a complete plain win.
	 */
	public static boolean checkNormalHu(List<Integer> hand, Map<String, Object> map) {
		int[] c = counts(hand);
		int need = hand.size() / 3;
		int best = -1;
		for (int i = 11; i < 40; i++) {
			// Only the rank is passed to isJiangPai, so the eye is any 2, 5 or 8 of any suit.
			if (c[i] >= 2 && HuNanChangSha.isJiangPai(i % 10)) {
				c[i] -= 2;
				int remaining = need - maxMelds(c, 0);
				c[i] += 2;
				best = best < 0 ? remaining : Math.min(best, remaining);
			}
		}
		if (best >= 0) {
			map.put("remainingMelds", best);
		}
		// Complete means 3n+2 cards and no meld missing, e.g. 14 cards with 4 melds beside the
		// eye.
		return best == 0 && hand.size() % 3 == 2;
	}
}
