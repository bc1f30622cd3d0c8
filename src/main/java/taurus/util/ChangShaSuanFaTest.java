package taurus.util;

import com.game.Util;
import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;

import hunan.HuNanChangSha;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The robot's play decisions for Changsha mahjong: a card is suit*100+rank (suits 1..3, ranks 1..9,
 * four copies each). A plain win is melds and a 2/5/8 pair; the big wins pengpenghu, jiangjianghu,
 * qingyise and qixiaodui need no 2/5/8 pair.
 */
public class ChangShaSuanFaTest {
	/** The card drawn last (819). */
	public int drawnCards = 0;
	/** Whether the hand waits after its last discard. */
	public static boolean isTin = false;
	/** Whether the last claim taken was a chow or a pong, so the next discard follows no draw. */
	public static boolean isChi = false;
	public static boolean isPeng = false;
	/** The winning cards of the wait that the last discard left. */
	public static List<Integer> tinCards = new ArrayList<>();

	private static final int[] ALL_CARDS = new int[27];
	static {
		for (int i = 0; i < 27; i++) {
			// Index i gives suit i/9+1 and rank i%9+1, so i=13 gives 205 and the array runs
			// 101..109, 201..209, 301..309.
			ALL_CARDS[i] = (i / 9 + 1) * 100 + i % 9 + 1;
		}
	}

	/**
	 * Builds a new list, so none of the three inputs is changed.
	 */
	private static List<Integer> join(List<Integer> a, List<Integer> b, List<Integer> c) {
		List<Integer> all = new ArrayList<>(a);
		all.addAll(b);
		all.addAll(c);
		return all;
	}

	/**
	 * An empty list counts as all 2/5/8, so a hand with no exposed groups passes the exposed
	 * check.
	 */
	private static boolean allJiang(List<Integer> cards) {
		for (int card : cards) {
			if (!HuNanChangSha.isJiangPai(card)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isPengPengHu(List<Integer> hand, List<Integer> chow) {
		int pairs = 0;
		for (int[] suit : HuNanChangSha.countTiles(hand)) {
			for (int n : suit) {
				// A single or a fourth copy cannot sit in triplets and one pair, so either ends
				// the check.
				if (n == 1 || n == 4) {
					return false;
				}
				pairs += n == 2 ? 1 : 0;
			}
		}
		return chow.isEmpty() && pairs == 1;
	}

	private static boolean isQingYiSe(List<Integer> hand, List<Integer> exposed) {
		// Throws on an empty hand; isHu only calls this with 3n+2 cards, so the hand is never
		// empty there.
		int suit = hand.get(0) / 100;
		for (int card : join(hand, exposed, new ArrayList<>())) {
			if (card / 100 != suit) {
				return false;
			}
		}
		int[] c = ChangshaWinSplitCard.counts(hand);
		// Unlike checkNormalHu, any pair may be the eye here. With 14 cards, (14-2)/3 = 4 melds
		// must remain.
		for (int i = 11; i < 40; i++) {
			if (c[i] >= 2) {
				c[i] -= 2;
				boolean melds = ChangshaWinSplitCard.maxMelds(c, 0) == (hand.size() - 2) / 3;
				c[i] += 2;
				if (melds) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isQiXiaoDui(List<Integer> hand, List<Integer> exposed) {
		for (int[] suit : HuNanChangSha.countTiles(hand)) {
			for (int n : suit) {
				// Four of a card counts as two pairs.
				if (n % 2 == 1) {
					return false;
				}
			}
		}
		return exposed.isEmpty() && hand.size() == 14;
	}

	/** Whether the hand with its exposed groups is a plain or a big win. */
	static boolean isHu(List<Integer> hand, List<Integer> chow, List<Integer> pong, List<Integer> gang) {
		// A win always holds 3n+2 cards in hand, e.g. 14, 11 or 8.
		if (hand.size() % 3 != 2) {
			return false;
		}
		List<Integer> exposed = join(chow, pong, gang);
		return ChangshaWinSplitCard.checkNormalHu(hand, new HashMap<>()) || isPengPengHu(hand, chow)
				|| (allJiang(hand) && allJiang(exposed)) || isQingYiSe(hand, exposed) || isQiXiaoDui(hand, exposed);
	}

	private static int copies(List<Integer> cards, int card) {
		int n = 0;
		for (int c : cards) {
			n += c == card ? 1 : 0;
		}
		return n;
	}

	/** The cards that complete the hand into a plain or big win with its exposed groups, each once. */
	public static List<Integer> handscardshifoutingpai(List<Integer> hand, List<Integer> chow, List<Integer> pong,
			List<Integer> gang) {
		List<Integer> ting = new ArrayList<>();
		List<Integer> mine = join(hand, chow, join(pong, gang, new ArrayList<>()));
		for (int card : ALL_CARDS) {
			// A card whose four copies are all held or exposed cannot be drawn and is not a
			// winning card.
			if (copies(mine, card) < 4) {
				List<Integer> withCard = new ArrayList<>(hand);
				withCard.add(card);
				if (isHu(withCard, chow, pong, gang)) {
					ting.add(card);
				}
			}
		}
		return ting;
	}

	/** The winning cards still unseen: four a card, less its copies in seen. */
	public static int getTingPainum(List<Integer> tingCards, List<Integer> seen) {
		int unseen = 0;
		for (int card : tingCards) {
			// Capped at 0 so a card listed more than four times in seen cannot lower the total.
			// Waiting on 205 with two 205 seen gives 2.
			unseen += Math.max(0, 4 - copies(seen, card));
		}
		return unseen;
	}

	/** How many of the big wins the hand with its exposed groups is still on course for. */
	public static int checkDahu(List<Integer> hand, List<Integer> chow, List<Integer> pong, List<Integer> gang) {
		List<Integer> exposed = join(chow, pong, gang);
		int singles = 0;
		int pairs = 0;
		int[] suits = new int[4];
		int notJiang = 0;
		for (int[] suit : HuNanChangSha.countTiles(hand)) {
			for (int n : suit) {
				singles += n == 1 ? 1 : 0;
				// n/2 counts four of a card as two pairs toward the seven of qixiaodui.
				pairs += n / 2;
			}
		}
		for (int card : hand) {
			// Indexed by suit 1..3; a card above 399 would fall outside the array.
			suits[card / 100]++;
			notJiang += HuNanChangSha.isJiangPai(card) ? 0 : 1;
		}
		// With no exposed groups, the suit most held, ties going to the lower suit; else the suit
		// of the first exposed card.
		int suit = exposed.isEmpty() ? (suits[1] >= suits[2] && suits[1] >= suits[3] ? 1 : suits[2] >= suits[3] ? 2 : 3)
				: exposed.get(0) / 100;
		boolean exposedOneSuit = true;
		for (int card : exposed) {
			exposedOneSuit &= card / 100 == suit;
		}
		int dahu = 0;
		// Each big-win course allows two stray cards: singles, non-2/5/8 cards or cards off the
		// suit.
		dahu += chow.isEmpty() && singles <= 2 ? 1 : 0;
		dahu += allJiang(exposed) && notJiang <= 2 ? 1 : 0;
		dahu += exposedOneSuit && hand.size() - suits[suit] <= 2 ? 1 : 0;
		dahu += exposed.isEmpty() && pairs >= 5 ? 1 : 0;
		return dahu;
	}

	/** For each card whose discard leaves a plain wait: that card and its winning cards. */
	public static Map<Integer, List<Integer>> quyizhangTingPai(List<Integer> hand) {
		Map<Integer, List<Integer>> result = new LinkedHashMap<>();
		for (int out : hand) {
			List<Integer> rest = new ArrayList<>(hand);
			// Removes one copy by value, not by index.
			rest.remove(Integer.valueOf(out));
			List<Integer> ting = new ArrayList<>();
			for (int card : ALL_CARDS) {
				rest.add(card);
				if (ChangshaWinSplitCard.checkNormalHu(rest, new HashMap<>())) {
					ting.add(card);
				}
				// Takes the trial card back out so rest is reused for the next one.
				rest.remove(rest.size() - 1);
			}
			if (!ting.isEmpty()) {
				result.put(out, ting);
			}
		}
		return result;
	}

	/** For each card whose discard leaves a plain or big-win wait: that card and its winning cards. */
	public static Map<Integer, List<Integer>> quyizhangDahuTingPai(List<Integer> hand, List<Integer> chow,
			List<Integer> pong, List<Integer> gang) {
		Map<Integer, List<Integer>> result = new LinkedHashMap<>();
		for (int out : hand) {
			// Each distinct card is tried once; the map keeps hand order.
			if (!result.containsKey(out)) {
				List<Integer> ting = handscardshifoutingpai(without(hand, out, 1), chow, pong, gang);
				if (!ting.isEmpty()) {
					result.put(out, ting);
				}
			}
		}
		return result;
	}

	private static List<Integer> without(List<Integer> hand, int card, int count) {
		List<Integer> rest = new ArrayList<>(hand);
		Util.removeCard(rest, card, count);
		return rest;
	}

	/** Melds still missing for a plain win, one more where the hand lacks a 2/5/8 pair. */
	static int distance(List<Integer> hand) {
		Map<String, Object> map = new HashMap<>();
		ChangshaWinSplitCard.checkNormalHu(hand, map);
		// An empty map means no 2/5/8 pair, which costs one more meld. 13 cards with 3 melds found
		// gives 13/3 - 3 + 1 = 2.
		if (map.isEmpty()) {
			return hand.size() / 3 - ChangshaWinSplitCard.maxMelds(ChangshaWinSplitCard.counts(hand), 0) + 1;
		}
		return (Integer) map.get("remainingMelds");
	}

	/** The fewest melds missing after the best discard. */
	private static int distanceAfterDiscard(List<Integer> hand) {
		// An empty hand gives Integer.MAX_VALUE.
		int best = Integer.MAX_VALUE;
		for (int out : hand) {
			best = Math.min(best, distance(without(hand, out, 1)));
		}
		return best;
	}

	/** How many other cards of the hand are of the card's suit within two ranks of it. */
	private static int neighbours(List<Integer> hand, int card) {
		// Starts at -1 so the card itself, once in the hand, is not counted.
		int n = -1;
		for (int c : hand) {
			n += c / 100 == card / 100 && Math.abs(c - card) <= 2 ? 1 : 0;
		}
		return n;
	}

	private ITObject pinggu(int type, boolean beforelisten, List<Integer> used, List<Integer> group, List<Integer> hand,
			int beforeIsDahu, List<Integer> allSeeCard, List<Integer> chow, List<Integer> pong, List<Integer> gang,
			List<Integer> discards) {
		ITObject result = TObject.newInstance();
		List<Integer> after = new ArrayList<>(hand);
		for (int card : used) {
			// A claimed card missing from the hand leaves the result without a score, which
			// suanfen treats as a pass.
			if (!after.remove(Integer.valueOf(card))) {
				return result;
			}
		}
		List<Integer> newChow = new ArrayList<>(chow);
		List<Integer> newPong = new ArrayList<>(pong);
		(type == 1 ? newChow : newPong).addAll(group);
		Map<Integer, List<Integer>> waits = quyizhangDahuTingPai(after, newChow, newPong, gang);
		// Refused when the hand waited before and now would not, or was on a big-win course and
		// would leave every one.
		if ((beforelisten && waits.isEmpty()) || (beforeIsDahu > 0 && checkDahu(after, newChow, newPong, gang) == 0)) {
			return result;
		}
		int score;
		if (waits.isEmpty()) {
			// Positive only when the claim and its best discard leave fewer melds missing than the
			// hand before it.
			score = distance(hand) - distanceAfterDiscard(after);
		} else {
			List<Integer> seen = join(allSeeCard, discards, join(after, newChow, join(newPong, gang, new ArrayList<>())));
			int unseen = 0;
			for (List<Integer> ting : waits.values()) {
				unseen = Math.max(unseen, getTingPainum(ting, seen));
			}
			// The distance of a hand of up to 14 cards is at most 5, so any claim that leaves a
			// wait outranks one that only shortens the distance.
			score = 10 + unseen;
		}
		result.putInt("score", score);
		result.putInt("type", type);
		return result;
	}

	/**
	 * The hand after a chow of card with the two hand cards in opcard, and its discard, scored: empty
	 * where the chow must not be taken, else higher the closer it brings the hand to a win.
	 */
	public ITObject pingguChi(boolean beforelisten, int card, ITArray opcard, List<Integer> hand, int beforeIsDahu,
			List<Integer> allSeeCard, List<Integer> chow, List<Integer> pong, List<Integer> gang, List<Integer> discards) {
		List<Integer> used = new ArrayList<>();
		for (int i = 0; i < opcard.size(); i++) {
			used.add(opcard.getInt(i));
		}
		List<Integer> group = new ArrayList<>(used);
		// The claimed card comes first: 304 with 302 and 303 gives [304, 302, 303].
		group.add(0, card);
		return pinggu(1, beforelisten, used, group, hand, beforeIsDahu, allSeeCard, chow, pong, gang, discards);
	}

	/** The same for a pong of card. */
	public ITObject pingguPeng(boolean beforelisten, int card, ITArray opcard, List<Integer> hand, int beforeIsDahu,
			List<Integer> allSeeCard, List<Integer> chow, List<Integer> pong, List<Integer> gang, List<Integer> discards) {
		return pinggu(2, beforelisten, List.of(card, card), List.of(card, card, card), hand, beforeIsDahu, allSeeCard,
				chow, pong, gang, discards);
	}

	/** The offer id with the best positive score, else 0 (a pass). */
	public int suanfen(Map<Integer, ITObject> scores) {
		int bestId = 0;
		// Starting at 0 means no score of 0 or below is ever taken; on a tie the entry met first
		// wins.
		int bestScore = 0;
		for (Map.Entry<Integer, ITObject> entry : scores.entrySet()) {
			Integer score = entry.getValue().getInt("score");
			if (score != null && score > bestScore) {
				bestScore = score;
				bestId = entry.getKey();
			}
		}
		if (bestId != 0) {
			// Tells the next outCardSuanFa that its discard follows a claim, not a draw.
			isChi = scores.get(bestId).getInt("type") == 1;
			isPeng = !isChi;
		}
		return bestId;
	}

	/** The card to discard, as text; "" only for an empty hand. */
	public String outCardSuanFa(List<Integer> hand, List<Integer> pong, List<Integer> chow, List<Integer> gang,
			List<Integer> seen) {
		if (hand.isEmpty()) {
			return "";
		}
		// A discard after a claim never counts as following a draw; the flags hold for one discard
		// only.
		boolean drew = !isChi && !isPeng && hand.contains(drawnCards);
		isChi = false;
		isPeng = false;
		// Cards in the hand count as seen when counting unseen winning cards.
		List<Integer> allSeen = join(seen, hand, new ArrayList<>());
		Map<Integer, List<Integer>> waits = quyizhangDahuTingPai(hand, chow, pong, gang);
		int best = 0;
		int bestUnseen = -1;
		for (Map.Entry<Integer, List<Integer>> wait : waits.entrySet()) {
			int unseen = getTingPainum(wait.getValue(), allSeen);
			// Strict comparison: among equal waits the one first in hand order is kept.
			if (unseen > bestUnseen) {
				best = wait.getKey();
				bestUnseen = unseen;
			}
		}
		// While waiting, the drawn card is thrown when that keeps a wait, unless the best discard
		// leaves more unseen winning cards than the last wait did.
		if (isTin && drew && waits.containsKey(drawnCards)) {
			TinHuChi.isMoreThanLast = bestUnseen > TinHuChi.lastTingCount;
			if (!TinHuChi.isMoreThanLast) {
				best = drawnCards;
				bestUnseen = getTingPainum(waits.get(best), allSeen);
			}
		}
		// tinCards and lastTingCount describe only the wait chosen by this discard.
		isTin = !waits.isEmpty();
		tinCards.clear();
		if (isTin) {
			tinCards.addAll(waits.get(best));
			TinHuChi.lastTingCount = bestUnseen;
			return String.valueOf(best);
		}
		TinHuChi.lastTingCount = 0;
		int bestDistance = Integer.MAX_VALUE;
		for (int out : hand) {
			int d = distance(without(hand, out, 1));
			// Ties on distance go to the card with fewer near neighbours, then to a non-2/5/8 card
			// over a 2/5/8 one.
			if (d < bestDistance || (d == bestDistance && (neighbours(hand, out) < neighbours(hand, best)
					|| (neighbours(hand, out) == neighbours(hand, best) && HuNanChangSha.isJiangPai(best)
							&& !HuNanChangSha.isJiangPai(out))))) {
				bestDistance = d;
				best = out;
			}
		}
		return String.valueOf(best);
	}

	/** The hand holds two of card, and the pong leaves fewer melds missing. */
	public boolean shouldPong(int card, List<Integer> hand) {
		// A pong needs two copies in hand and a strict gain in distance after its discard.
		return copies(hand, card) >= 2 && distanceAfterDiscard(without(hand, card, 2)) < distance(hand);
	}

	/** The hand holds two cards that make a run with card, and the chow leaves fewer melds missing. */
	public boolean shouldChow(int card, List<Integer> hand) {
		// Pairs past a suit edge, such as 110 or 200, are never cards, so no run crosses suits.
		int[][] pairs = { { card - 2, card - 1 }, { card - 1, card + 1 }, { card + 1, card + 2 } };
		for (int[] pair : pairs) {
			if (hand.contains(pair[0]) && hand.contains(pair[1])) {
				List<Integer> after = without(without(hand, pair[0], 1), pair[1], 1);
				if (distanceAfterDiscard(after) < distance(hand)) {
					return true;
				}
			}
		}
		return false;
	}
}
