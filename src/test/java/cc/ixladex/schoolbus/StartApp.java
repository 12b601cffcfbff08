package cc.ixladex.schoolbus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.ixladex.schoolbus.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import schoolbus.server.SchoolBusServer;

/**
 * The program's start here (not a test): the school-bus server stand-in on 127.0.0.1, the app
 * pointed at it, then Android's start: the manifest's App, then the launcher LoginActivity, whose
 * screen is printed. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@BeforeClass
	public static void startServer() throws Exception {
		SchoolBusServer server = SchoolBusServer.start(0, "stubs/server/data.json");
		System.setProperty("schoolbus.api", "http://127.0.0.1:" + server.port() + "/schoolbus/");
	}

	@Test
	public void start() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("== " + login.getClass().getSimpleName() + " ==");
		print(login.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		} else if (view.getContentDescription() != null) {
			System.out.println("(" + view.getContentDescription() + ")");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
