package cc.ixladex.schoolbus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cc.ixladex.schoolbus.activity.LoginActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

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

	/** Restarts the server, on the same port, with its data file changed by edit. */
	protected void restartServer(Consumer<JsonObject> edit) throws Exception {
		JsonObject data;
		try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(in, JsonObject.class);
		}
		edit.accept(data);
		Path file = Files.createTempFile("schoolbus", ".json");
		file.toFile().deleteOnExit();
		try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			new Gson().toJson(data, out);
		}
		server.stop();
		server = SchoolBusServer.start(server.port(), file.toString());
	}

	/** Logs in through the login screen, as a user does, and opens the home screen it starts. */
	protected static HomeActivity login(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.tv_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.tv_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		waitFor(() -> App.getCurrentUser().siteName != null);
		return home;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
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
