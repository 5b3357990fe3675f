/*
 * Drives the app on a simulated phone from its home screen and checks the drawer, search, the
 * storingen list and detail, the instruction videos and the settings screen. Each test starts with
 * home(), which launches the app and waits for MainActivity to show its tiles. Interaction goes
 * through Phone (tap, type, run, step, waitFor), and the results are read back from the screen's
 * texts and from the fake servers' records of SOAP calls and registered devices. Helpers read the
 * action bar title, check an article's web page, filter the recorded calls by operation, and build
 * touch gestures that are dispatched through the top activity.
 */
package nl.dalrolor.mobile.kpnservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import device.Phone;
import device.PhoneRunner;
import device.servers.Servers;
import nl.dalrolor.mobile.kpnservice.activity.MainActivity;
import nl.dalrolor.mobile.kpnservice.activity.SearchActivity;

/** Jobs 6 (drawer), 7 (search), 8 (storingen), 9 (instruction videos) and 11 (settings), from the home screen. */
@RunWith(PhoneRunner.class)
public class ScreenJobsTest {

	/**
	 * Servers holds static state (recorded calls, registered devices, hosts marked down), so it is
	 * cleared after every test; otherwise one test's calls would be counted in the next.
	 */
	@After
	public void resetServers() {
		Servers.reset();
	}

	@Test
	public void drawerOpensOneGroupAtATimeAndLeadsToProductsAndScreens() {
		Phone phone = home();
		// The view with id image is the toggle that opens and closes the drawer; the menu starts
		// hidden and two taps must show it and then hide it again.
		View toggle = phone.top().findViewById(R.id.image);
		View menu = phone.top().findViewById(R.id.drawerMenuListView);
		View bottom = phone.top().findViewById(R.id.drawerBottomListView);
		assertFalse(menu.isShown());
		phone.tap(toggle);
		assertTrue(menu.isShown());
		phone.tap(toggle);
		assertFalse(menu.isShown());

		// Opening one group must collapse the other, so after Zakelijk expands, Privé's child
		// Glasvezel must be gone from the list.
		phone.tap(toggle);
		phone.tap(Phone.find(menu, "Privé"));
		phone.waitFor(() -> Phone.find(menu, "Glasvezel") != null);
		phone.tap(Phone.find(menu, "Zakelijk"));
		phone.waitFor(() -> Phone.find(menu, "Zakelijk bellen") != null);
		assertNull("Privé closes when Zakelijk opens", Phone.find(menu, "Glasvezel"));

		// The child entry is selected with a real down/up touch dispatched through the activity's
		// window, not with phone.tap; the product screen must then appear with the drawer closed
		// and the product as title.
		touch(phone, Phone.find(menu, "Zakelijk bellen"));
		phone.waitFor(() -> phone.find("Wachtmuziek wijzigen") != null);
		assertFalse(menu.isShown());
		assertEquals("Zakelijk bellen", title(phone));

		// Each row pairs a bottom-list entry with a text that proves its screen loaded; null for
		// Favorieten means that screen is recognised by the product screen's "Wachtmuziek
		// wijzigen" being gone.
		String[][] screens = { { "Instructievideo", "Wifi-router installeren" }, { "Storingen", "Alle" },
				{ "Favorieten", null }, { "Instellingen", "Pushberichten ontvangen" } };
		for (String[] screen : screens) {
			phone.tap(toggle);
			phone.tap(Phone.find(bottom, screen[0]));
			// The screen is copied into a final loop variable, so each lambda checks its own row's
			// title and proof text.
			phone.waitFor(() -> screen[0].equals(title(phone)) && !menu.isShown()
					&& (screen[1] == null ? phone.find("Wachtmuziek wijzigen") == null : phone.find(screen[1]) != null));
		}
	}

	@Test
	public void searchRunsOnAllHostsAfterThreeCharactersAndOpensTheArticle() throws Exception {
		Phone phone = home();
		shadowOf(phone.top()).clickMenuItem(R.id.search_button);
		phone.waitFor(() -> phone.top() instanceof SearchActivity);

		// With two characters nothing is searched: after 2.5 s of simulated time, a real half
		// second and one step, no SearchContent call is recorded.
		phone.type(R.id.searchTextField, "wi");
		phone.run(2500);
		Thread.sleep(500);
		phone.step();
		assertTrue(calls("SearchContent").isEmpty());

		// With four characters one search goes to each host; the hosts are sorted, so [cm, fiber,
		// mobile, zm] holds whatever order the calls were made in.
		phone.type(R.id.searchTextField, "wifi");
		phone.run(2500);
		phone.waitFor(() -> phone.find("Bellen via wifi") != null && phone.find("Gastnetwerk via wifi") != null);
		assertEquals(List.of("cm", "fiber", "mobile", "zm"), hosts(calls("SearchContent")));

		// The first clear only empties the field; a second clear on the empty field leaves search
		// and returns to MainActivity.
		phone.tap(phone.top().findViewById(R.id.search_clear_button));
		assertEquals("", ((EditText) phone.top().findViewById(R.id.searchTextField)).getText().toString());
		phone.tap(phone.top().findViewById(R.id.search_clear_button));
		phone.waitFor(() -> phone.top() instanceof MainActivity);

		// Reopening search shows the previous results without typing again.
		shadowOf(phone.top()).clickMenuItem(R.id.search_button);
		phone.waitFor(() -> phone.top() instanceof SearchActivity && phone.find("Bellen via wifi") != null);
		assertNotNull("last search is shown again", phone.find("Gastnetwerk via wifi"));

		// A result opens as an article in MainActivity, and its content is fetched with GetContent
		// from the mobile host.
		phone.tap("Bellen via wifi");
		article(phone, "Bellen via wifi", "Met bellen via wifi bel je");
		assertTrue(calls("GetContent").contains("mobile:GetContent"));

		// a search still waiting for its 2 s when the screen is left never runs
		int searches = calls("SearchContent").size();
		// The count is taken first, so the assertion below only sees calls made after leaving the
		// screen.
		shadowOf(phone.top()).clickMenuItem(R.id.search_button);
		phone.waitFor(() -> phone.top() instanceof SearchActivity);
		phone.type(R.id.searchTextField, "router");
		// Going back right after typing leaves before the delay ends; 2.5 s of simulated time, a
		// real half second and a step later, the call count is unchanged.
		phone.back();
		phone.waitFor(() -> phone.top() instanceof MainActivity);
		phone.run(2500);
		Thread.sleep(500);
		phone.step();
		assertEquals(searches, calls("SearchContent").size());
	}

	@Test
	public void storingenShowsMineAndAllRefreshesAndOpensTheDetail() {
		// A stored position with location switched on lets the Mijn list filter by position.
		AppPreferences prefs = AppPreferences.getInstance();
		prefs.saveLat(52.37);
		prefs.saveLng(4.89);
		prefs.saveLocation(true);
		Phone phone = home();
		// The Alle list comes first and shows all four storingen, Wyck included.
		phone.tap("Storingen");
		phone.waitFor(() -> phone.find("Storing internet Wyck") != null);
		for (String t : new String[] { "Storing internet Centrum", "Storing televisie Jordaan", "Storing glasvezel Centrum" })
			assertNotNull(t, phone.find(t));

		// Mijn keeps only storingen for the stored position: internet Centrum stays, Jordaan and
		// Wyck go.
		phone.tap("Mijn");
		phone.waitFor(() -> phone.find("Storing internet Centrum") != null);
		assertNull(phone.find("Storing televisie Jordaan"));
		assertNull(phone.find("Storing internet Wyck"));

		// the user is now in Groningen: a pull down fetches the feed for the new position
		prefs.saveLat(53.219);
		prefs.saveLng(6.566);
		// The pull sets refreshing at once; when it ends, the refetched list for the new position
		// holds glasvezel Centrum and no longer internet Centrum.
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) phone.top().findViewById(R.id.refresh);
		pullDown(phone, refresh);
		assertTrue(refresh.isRefreshing());
		phone.waitFor(() -> !refresh.isRefreshing() && phone.find("Storing glasvezel Centrum") != null);
		assertNull(phone.find("Storing internet Centrum"));

		// The detail shows the place, start and end time, the title Detail and a map image whose
		// drawable has a width above zero.
		phone.tap("Storing glasvezel Centrum");
		phone.waitFor(() -> phone.find("Groningen") != null);
		assertNotNull(phone.find("Starttijd: 12-05-2025 09:00"));
		assertNotNull(phone.find("Eindtijd: 13-05-2025 09:00"));
		assertEquals("Detail", title(phone));
		ImageView map = (ImageView) phone.top().findViewById(R.id.detail_imageview);
		phone.waitFor(() -> map.getDrawable() != null && map.getDrawable().getIntrinsicWidth() > 0);

		// back on the list, its page belongs to the storingen screen and goes with it
		phone.back();
		phone.waitFor(() -> phone.find("Storing glasvezel Centrum") != null);
		// Exactly one copy of the item after going back shows the list was not added a second
		// time.
		assertEquals(1, phone.texts().stream().filter("Storing glasvezel Centrum"::equals).count());
		phone.back();
		phone.waitFor(() -> phone.find("Privé") != null);
		// Back on home, MainActivity holds two fragments, so the list page left together with the
		// storingen screen.
		assertEquals(2, ((MainActivity) phone.top()).getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void instructionVideosListSectionsFoldersAndOpenAVideo() {
		Phone phone = home();
		// The tile label keeps the hyphen and space exactly as the app shows it.
		phone.tap("Instructie- video's");
		phone.waitFor(() -> phone.find("Wifi-router installeren") != null);
		for (String t : new String[] { "Internet", "Modem", "Mobiel", "Simkaart plaatsen", "Zakelijk", "Telefooncentrale instellen" })
			assertNotNull(t, phone.find(t));
		// Folder contents stay hidden until the folder is opened; opening Modem lists its videos
		// under the title Modem.
		assertNull(phone.find("Modem resetten"));

		phone.tap("Modem");
		phone.waitFor(() -> phone.find("Modem resetten") != null && phone.find("Lampjes op het modem") != null);
		assertEquals("Modem", title(phone));

		// The article body holds the insertVideo call for video 53102 and is fetched from the cm
		// host.
		phone.tap("Modem resetten");
		article(phone, "Modem resetten", "insertVideo(53102,");
		assertTrue(calls("GetContent").contains("cm:GetContent"));
		// the page body loads the player script of that video
		List<String> scripts = new ArrayList<>();
		// This WebView only records the URLs given to loadUrl; passing it to the real page's
		// client's onPageFinished captures the first script the page would run.
		WebView page = new WebView(phone.top()) {
			@Override
			public void loadUrl(String url) {
				scripts.add(url);
			}
		};
		shadowOf((WebView) phone.top().findViewById(R.id.webView)).getWebViewClient().onPageFinished(page, "file:///android_asset/base.html");
		// That first script must be an insertBodyHtml call whose body refers to the video's script
		// path with a query string.
		assertTrue(scripts.get(0), scripts.get(0).startsWith("javascript:insertBodyHtml(") && scripts.get(0).contains("/c/53102.js?"));
	}

	@Test
	public void settingsStorePushLocationAndRadiusAndRegisterThem() {
		// GPS is enabled with a last known fix before launch, so the position is in place before
		// location is switched on below.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.3731);
		here.setLongitude(4.8922);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Phone phone = home();
		AppPreferences prefs = AppPreferences.getInstance();
		// Start-up registers the device with the fake server under the stored registration token.
		String token = prefs.getRegistrationToken();
		assertNotNull(Servers.device(token));

		phone.tap(phone.top().findViewById(R.id.image));
		phone.tap(Phone.find(phone.top().findViewById(R.id.drawerBottomListView), "Instellingen"));
		phone.waitFor(() -> phone.find("Pushberichten ontvangen") != null);
		// Defaults: push on, location off.
		CompoundButton push = (CompoundButton) phone.top().findViewById(R.id.settingsPush);
		CompoundButton location = (CompoundButton) phone.top().findViewById(R.id.settingsLocation);
		assertTrue(push.isChecked());
		assertFalse(location.isChecked());

		// Switching push off is stored in the preferences at once, with no wait for the server.
		phone.tap(push);
		assertFalse(push.isChecked());
		assertFalse(prefs.isPushToggleEnable());

		// Switching location on causes the first registration, carrying the GPS fix and radius
		// 500, and stores location and latitude in the preferences.
		phone.tap(location);
		phone.waitFor(() -> Servers.device(token).registerCount == 1);
		Servers.Device device = Servers.device(token);
		assertTrue(device.location);
		assertEquals(52.3731, device.lat, 1e-6);
		assertEquals(4.8922, device.lng, 1e-6);
		assertEquals(500, device.radius);
		assertTrue(prefs.getLocation());
		assertEquals(52.3731, prefs.getLat(), 1e-6);

		// Choosing the 5000 radius registers again, a second time, and stores 5000.
		phone.tap(phone.top().findViewById(R.id.radius5000));
		phone.waitFor(() -> Servers.device(token).registerCount == 2);
		assertEquals(5000, Servers.device(token).radius);
		assertEquals(5000, prefs.getRadius());

		// Switching location off registers a third time, with "location":0 in the request body.
		phone.tap(location);
		phone.waitFor(() -> Servers.device(token).registerCount == 3);
		assertFalse(Servers.device(token).location);
		assertTrue(Servers.lastRegisterBody(), Servers.lastRegisterBody().contains("\"location\":0"));
		assertFalse(prefs.getLocation());
	}

	private static Phone home() {
		Phone phone = Phone.launch();
		phone.waitFor(() -> phone.top() instanceof MainActivity && phone.find("Storingen") != null);
		return phone;
	}

	/** The action bar's title. */
	private static String title(Phone phone) {
		// The title is read from the R.id.title TextView of the top activity.
		return ((TextView) phone.top().findViewById(R.id.title)).getText().toString();
	}

	/** The article page in MainActivity: its title in the action bar, its text in the page. */
	private static void article(Phone phone, String title, String text) {
		// Waits until MainActivity shows the title and a visible webView, then runs the page
		// client's onPageFinished; the URL it loads last must contain the article text.
		phone.waitFor(() -> phone.top() instanceof MainActivity && title.equals(title(phone))
				&& phone.top().findViewById(R.id.webView) != null && phone.top().findViewById(R.id.webView).isShown());
		WebView page = (WebView) phone.top().findViewById(R.id.webView);
		shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/base.html");
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains(text));
	}

	/** The SOAP calls of that operation, as "dbHost:Operation". */
	private static List<String> calls(String operation) {
		// Keeps the calls ending in ":" plus the operation; for GetContent, "mobile:GetContent" is
		// kept and "mobile:SearchContent" is not.
		List<String> calls = new ArrayList<>();
		for (String call : Servers.soapCalls())
			if (call.endsWith(":" + operation))
				calls.add(call);
		return calls;
	}

	private static List<String> hosts(List<String> calls) {
		// The host is the text before the first colon, so "zm:SearchContent" gives "zm"; a null
		// comparator sorts by natural order.
		List<String> hosts = new ArrayList<>();
		for (String call : calls)
			hosts.add(call.substring(0, call.indexOf(':')));
		hosts.sort(null);
		return hosts;
	}

	/** A finger down and up on the view's centre, through the activity's window. */
	private static void touch(Phone phone, View view) {
		// The view's position in the window plus half its size gives its centre: at (10, 40) with
		// size 100×20 that is (60, 50).
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		// Two equal points make a down and an up event at the same spot.
		gesture(phone, new float[][] { { x, y }, { x, y } });
	}

	/** A finger drawn 200 dp down from the top of the view. */
	private static void pullDown(Phone phone, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The finger starts 10 dp below the view's top and moves in 50 dp steps to 200 dp further
		// down; at density 2 that runs from 20 px to 420 px below the top.
		float dp = view.getResources().getDisplayMetrics().density;
		float x = at[0] + view.getWidth() / 2f, y = at[1] + 10 * dp;
		gesture(phone, new float[][] { { x, y }, { x, y + 50 * dp }, { x, y + 100 * dp }, { x, y + 150 * dp }, { x, y + 200 * dp } });
	}

	private static void gesture(Phone phone, float[][] points) {
		// Every event shares the down time and comes 20 ms after the one before; the first point
		// is DOWN, the last UP, the rest MOVE. Five points give DOWN at 0, MOVE at 20, 40 and 60,
		// and UP at 80.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, points[i][0], points[i][1], 0);
			phone.top().dispatchTouchEvent(event);
			// Each event is recycled only after dispatch has returned.
			event.recycle();
		}
		// A single step follows the whole gesture rather than each event.
		phone.step();
	}
}
