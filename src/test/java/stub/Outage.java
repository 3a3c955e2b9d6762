package stub;

/** Plays the backend failing one call with an HTTP 500, until end() puts the stand-in's calls back. */
public final class Outage {
	private Outage() {
	}

	public static void of(String call) {
		BackendServer.start();
		BackendServer.api(call, req -> {
			throw new IllegalStateException("down");
		});
	}

	public static void end() {
		Routes.registerAll();
	}
}
