package taurus.util;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.TArray;

import java.util.List;

public class CardUtil {
	/** The cards as an ITArray, in order. */
	public static ITArray maJiangToTArray(List<Integer> cards) {
		ITArray arr = TArray.newInstance();
		// A null element throws NullPointerException on unboxing.
		for (int card : cards) {
			arr.addInt(card);
		}
		return arr;
	}
}
