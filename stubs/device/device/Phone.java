// Stand-in for the device part of the host that Robolectric does not play: launcher and activity
// manager of the app (the start command).
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import device.servers.Servers;
import nl.dalrolor.mobile.kpnservice.activity.BaseActivity;
import nl.dalrolor.mobile.kpnservice.activity.MainActivity;

/**
 * The device part of the host that Robolectric does not play: a launcher that starts the app's
 * MAIN/LAUNCHER activity, and an activity manager that creates, resumes, brings to front and
 * destroys the activities the app starts and finishes. Its test is the start command
 * (mvn -B test -Dtest=Phone); the tests drive the jobs through the same methods.
 */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Intents the app sent to other apps (share, browser, ...). */
	public final List<Intent> external = new ArrayList<>();

	@Test
	public void start() throws Exception {
		Phone phone = launch();
		phone.waitFor(() -> phone.top().getClass().getSimpleName().equals("MainActivity")
				&& phone.find("Storingen") != null);
		System.out.println("devices subscribed: " + Servers.devices().keySet());
		System.out.println("SOAP calls: " + Servers.soapCalls());
		for (String text : phone.texts())
			System.out.println("screen: " + text);
		phone.screenshot("home");
	}

	public static Phone launch() {
		return launch(null);
	}

	/** Starts the servers, then the launcher activity (or a link's activity, given its intent). */
	public static Phone launch(Intent intent) {
		Servers.start();
		Phone phone = new Phone();
		Application app = RuntimeEnvironment.getApplication();
		phone.open(intent != null ? intent : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return phone;
	}

	/** Each test starts the app as a new process would: Robolectric keeps its static state from test to test. */
	public static void freshProcess() {
		try {
			for (String field : new String[] {"utils.menu.MenuParser.instance", "utils.menu.AppMenu.instance",
					"utils.menu.AppMenu.sMenuJson", "utils.menu.MenuParser.mSoapRequestCallback", "AppPreferences.instance"}) {
				int dot = field.lastIndexOf('.');
				Field f = Class.forName("nl.dalrolor.mobile.kpnservice." + field.substring(0, dot))
						.getDeclaredField(field.substring(dot + 1));
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		MainActivity.IS_STORINGEN = false;
		MainActivity.DATASTRING = "";
		BaseActivity.activityStatus = 0;
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void open(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// Unlike Android, which resolves an intent without a component to a matching activity,
		// even one of this app, here such an intent is only recorded and nothing opens.
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			external.add(intent);
			return;
		}
		for (ActivityController<? extends Activity> c : stack) {
			// Both flags only move the existing activity to the top here, while Android with
			// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it.
			if (c.get().getClass().getName().equals(intent.getComponent().getClassName())
					&& (intent.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
				if (c != stack.get(stack.size() - 1)) {
					stack.get(stack.size() - 1).pause();
					stack.remove(c);
					stack.add(c);
				}
				c.newIntent(intent);
				c.resume();
				return;
			}
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty())
				stack.get(stack.size() - 1).pause().stop();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			c.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One step of the device: the main looper runs 50 ms, started activities open, finished ones close. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			open(next);
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				c.pause().stop().destroy();
				if (i == stack.size() && i > 0)
					stack.get(i - 1).restart().resume();
			}
		}
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the device until the condition holds; fails after 20 s of real time. */
	public void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			step();
			try {
				if (condition.getAsBoolean())
					return;
			} catch (RuntimeException notYet) {
				// the screen is still being built
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; on screen: " + (stack.isEmpty() ? "nothing" : texts()));
		}
	}

	/** Runs the device for the given time of its clock. */
	public void run(long millis) {
		for (long t = 0; t < millis; t += 50)
			step();
	}

	/** The shown view whose text is the given one (or null). */
	public View find(String text) {
		return find(top().getWindow().getDecorView(), text);
	}

	/** The shown text view with that text below v (or null). */
	public static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the shown view with that text: an item of its list, or the clickable view that holds it. */
	public void tap(String text) {
		waitFor(() -> find(text) != null);
		tap(find(text));
	}

	public void tap(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				step();
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				step();
				return;
			}
		}
		throw new AssertionError("nothing to tap at " + view);
	}

	public void type(int editTextId, String text) {
		((EditText) top().findViewById(editTextId)).setText(text);
		step();
	}

	public void back() {
		top().onBackPressed();
		step();
	}

	/** The texts shown on the top activity, in layout order. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		collect(top().getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	/** Writes the top activity's window to target/screens/<name>.png. */
	public File screenshot(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
