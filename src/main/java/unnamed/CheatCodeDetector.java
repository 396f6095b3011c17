/*
 * Detects digit-key sequences typed within a timed session. startSession opens a 50-second window
 * and empties the record. recordKey maps each key flag to a digit and stores it in a six-slot
 * ring. matchSequence folds the six digits, oldest first, into one decimal number and looks it up
 * in knownCodes. All state is static, so one sequence is shared by the whole program.
 */
package unnamed;

public final class CheatCodeDetector {

	private static final int[] knownCodes = {
							191900, 282837, 373746, 464655,
							513795, 646473, 737382, 828291
						};

	private static int[] history = new int[6];

	private static int historyIndex;

	private static long lastTime;

	private static long sessionStart;

	public static void startSession() {
		clearHistory();
		sessionStart = System.currentTimeMillis();
	}

	/**
	 * If startSession was never called, sessionStart is 0, so elapsed is the whole clock value and
	 * the session counts as over.
	 */
	private static boolean isSessionAlive() {
		long elapsed = System.currentTimeMillis() - sessionStart;
		if (elapsed < 50000L) {
			return true;
		}
		return false;
	}

	private static void clearHistory() {
		historyIndex = 0;
		for (int i = 0; i < history.length; i++) {
			history[i] = 0;
		}
	}

	public static boolean recordKey(int key) {
		// 按键位标志转换为序列中的数字
		int keyId;
		// Keys are single-bit flags mapped to digits. 2, 4, 6 and 8 are also the direction flags and 5
		// the fire flag, which GameCanvas gives those digit keys, as in TaskHandler.waitForKey.
		switch (key) {
			case 16:
				keyId = 5;
				break;
			case 128:
				keyId = 0;
				break;
			case 256:
				keyId = 1;
				break;
			case 4:
			case 512:
				keyId = 2;
				break;
			case 1024:
				keyId = 3;
				break;
			case 1:
			case 2048:
				keyId = 4;
				break;
			case 2:
			case 4096:
				keyId = 6;
				break;
			case 8192:
				keyId = 7;
				break;
			case 8:
			case 16384:
				keyId = 8;
				break;
			case 32768:
				keyId = 9;
				break;
			default:
				keyId = -1;
				break;
		}
		if (!isSessionAlive()) {
			return false;
		}
		if (keyId < 0) {
			return false;
		}
		// A gap of more than 10 seconds since the last accepted key starts the sequence afresh.
		if (System.currentTimeMillis() - lastTime > 10000L) {
			clearHistory();
		}
		history[historyIndex] = keyId;
		// history is a ring buffer; matchSequence reads it from historyIndex, the oldest key.
		historyIndex = (++historyIndex % history.length);
		lastTime = System.currentTimeMillis();
		return true;
	}

	public static int matchSequence() {
		if (!isSessionAlive()) {
			return -1;
		}
		int combo = 0;
		// For example, keys 1, 2, 3, 4, 5 and 6 in that order give 123456, and any slot not yet
		// filled adds a zero digit.
		for (int i = 0; i < history.length; i++) {
			combo *= 10;
			combo += history[(historyIndex + i) % history.length];
		}

		for (int i = 0; i < knownCodes.length; i++) {
			if (combo == knownCodes[i]) {
				// Clearing on a match stops the same keys from matching again on the next call.
				clearHistory();
				return i;
			}
		}
		return -1;
	}
}
