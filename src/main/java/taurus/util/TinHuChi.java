package taurus.util;

/** The wait kept within a round; the 817 handler resets it. */
public class TinHuChi {
	/** Unseen winning cards of the wait that the last discard left. */
	public static int lastTingCount = 0;
	/** Whether the last discard left a wait with more winning cards than the one before. */
	public static boolean isMoreThanLast = false;
}
