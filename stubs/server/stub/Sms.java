/*
 * Part of the backend stand-in: the SMS gateway. Sending makes a code for the mobile, keeps it,
 * prints it and puts it in the outbox, which tests read; only that code signs that mobile in.
 */
package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class Sms {
	/** Each message sent, "mobile code". */
	public static final List<String> OUTBOX = new ArrayList<>();
	private static final Map<String, String> CODES = new HashMap<>();
	private static final Random RANDOM = new Random();

	private Sms() {
	}

	static synchronized String send(String mobile) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(mobile, code);
		OUTBOX.add(mobile + " " + code);
		System.out.println("SMS to " + mobile + ": " + code);
		return code;
	}

	static synchronized boolean check(String mobile, String code) {
		return code != null && code.equals(CODES.get(mobile));
	}

	/** The last code sent to this mobile, as a phone would receive it, or null. */
	public static synchronized String lastCode(String mobile) {
		for (int i = OUTBOX.size() - 1; i >= 0; i--) {
			if (OUTBOX.get(i).startsWith(mobile + " ")) {
				return OUTBOX.get(i).substring(mobile.length() + 1);
			}
		}
		return null;
	}
}
