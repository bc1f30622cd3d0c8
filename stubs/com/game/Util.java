// Stand-in for the outside game library's Util (com.game).
package com.game;

import java.util.List;

public class Util {
	/** Removes up to count copies of card from list. */
	public static void removeCard(List<Integer> list, int card, int count) {
		for (int i = 0; i < count; i++) {
			if (!list.remove(Integer.valueOf(card))) {
				return;
			}
		}
	}
}
