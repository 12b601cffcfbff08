package cc.ixladex.schoolbus;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import schoolbus.server.SchoolBusServer;

/**
 * Base of the tests: a fresh school-bus server stand-in on 127.0.0.1 for every test, with the
 * app's API_BASE pointed at it, and no one signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	protected SchoolBusServer server;

	@Before
	public void startServer() throws Exception {
		// MainService reads API_BASE once, so every later server takes the first one's port.
		String api = System.getProperty("schoolbus.api");
		int port = api == null ? 0 : Integer.parseInt(api.replaceAll(".*:(\\d+)/.*", "$1"));
		server = SchoolBusServer.start(port, "stubs/server/data.json");
		System.setProperty("schoolbus.api", "http://127.0.0.1:" + server.port() + "/schoolbus/");
		App.setTokenId("");
		App.setUser(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (where HTTP answers arrive) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		ShadowPausedLooper mainLooper = Shadow.extract(Looper.getMainLooper());
		long deadline = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline) {
				fail("timed out");
			}
			mainLooper.poll(100);
			mainLooper.idle();
		}
	}
}
