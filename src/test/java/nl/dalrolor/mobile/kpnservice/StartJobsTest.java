/*
 * Tests the start sequence (phase-out check, push registration, analytics reports, menu, start
 * interaction on each host) and the ways into the app from outside: push messages through the GCM
 * receiver and service, and view links handled by UrlHandlerActivity. Before launch, a test can
 * mark a fake server host down, switch phase-out on, or expire and refuse sessions; afterwards it
 * checks the recorded SOAP calls, registered devices, dialogs, toasts and notifications. Servers
 * is reset after each test. Helpers wait for the home tiles, for an article with a given title, or
 * for an alert with an exact message.
 */
package nl.dalrolor.mobile.kpnservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import device.Phone;
import device.servers.Servers;
import nl.dalrolor.mobile.kpnservice.activity.MainActivity;
import nl.dalrolor.mobile.kpnservice.activity.SplashScreenActivity;
import nl.dalrolor.mobile.kpnservice.activity.UrlHandlerActivity;

/** Jobs 1, 2, 12, 13, 15: the start sequence and what enters the app from outside. */
@RunWith(device.PhoneRunner.class)
public class StartJobsTest {

	/**
	 * The five home tiles in the order the app shows them; containsAll only checks that each is
	 * present.
	 */
	private static final List<String> TILES = Arrays.asList("Privé", "Zakelijk", "Instructie- video's", "Storingen", "Favorieten");

	/**
	 * The application context is used for strings, system services, broadcasts and building link
	 * intents.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void resetServers() {
		Servers.reset();
	}

	private static Phone home(Phone phone) {
		phone.waitFor(() -> phone.top() instanceof MainActivity && phone.find("Favorieten") != null);
		return phone;
	}

	/** Waits for the article page (HtmlPageFragment) with that title in its breadcrumb. */
	private static void article(Phone phone, String title) {
		// An article counts as open when the breadcrumb text " › " plus its title is shown and a
		// fragment tagged HtmlPageFragment exists.
		phone.waitFor(() -> phone.top() instanceof MainActivity && phone.texts().contains(" › " + title)
				&& ((MainActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("HtmlPageFragment") != null);
	}

	private static AlertDialog dialogSaying(Phone phone, String message) {
		// Only the latest alert counts, and it must be showing with exactly that message, so an
		// earlier alert with other text does not end the wait.
		phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startRegistersLoadsReportsAndMenuAndShowsTheHomeTiles() {
		// After start only MainActivity remains on the stack.
		Phone phone = home(Phone.launch());
		assertTrue(phone.texts().containsAll(TILES));
		assertEquals(1, phone.stack.size()); // the splash screen is gone
		String token = AppPreferences.getInstance().getRegistrationToken();
		assertFalse(token.isEmpty());
		Servers.Device device = Servers.device(token);
		assertNotNull("subscribed with its push token", device);
		assertEquals("android", device.os);
		// the omit reports of the two report hosts filled the omit lists of zm, mobile and cm
		assertEquals(Arrays.asList("1003"), KpnService.getInstance().getOmit().get("zm"));
		assertEquals(Arrays.asList("2004"), KpnService.getInstance().getOmit().get("mobile"));
		assertEquals(Arrays.asList("3003"), KpnService.getInstance().getOmit().get("cm"));
		// The exact order: the two analytics reports first, then StartInteraction on zm, mobile,
		// cm and fiber.
		assertEquals(Arrays.asList("zm:RunAnalyticsReport", "mobile:RunAnalyticsReport", "zm:StartInteraction",
				"mobile:StartInteraction", "cm:StartInteraction", "fiber:StartInteraction"), Servers.soapCalls());
	}

	@Test
	public void phaseOutFailureAsksToRetryAndNoNetworkAlerts() {
		// The phase-out host is down and no network is active; the old network is kept so it can
		// be restored later.
		Servers.setDown("api.example", true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Phone phone = Phone.launch();
		// The retry dialog appears; the host is brought back before the positive button retries.
		AlertDialog retry = dialogSaying(phone, app.getString(R.string.retry_title));
		Servers.setDown("api.example", false);
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the phase-out check now answers, and without a network the push registration alerts
		AlertDialog alert = dialogSaying(phone, app.getString(R.string.sorry_error));
		// Without a network no device is registered, and the alert asks again.
		assertTrue(Servers.devices().isEmpty());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Once the network is back, confirming the alert leads home with exactly one registered
		// device.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		home(phone);
		assertEquals(1, Servers.devices().size());
	}

	@Test
	public void menuFailureToastsAndCloses() {
		// With the menu host down the app closes with a toast and never reaches StartInteraction.
		Servers.setDown("menu.example", true);
		Phone phone = Phone.launch();
		phone.waitFor(() -> phone.stack.isEmpty());
		assertEquals("Can not launch application", ShadowToast.getTextOfLatestToast());
		assertFalse(Servers.soapCalls().contains("zm:StartInteraction"));
	}

	@Test
	public void startInteractionFailureToasts() {
		// With this host down the cm StartInteraction call is still made, then the app closes with
		// a toast.
		Servers.setDown("support-four.example", true);
		Phone phone = Phone.launch();
		phone.waitFor(() -> phone.stack.isEmpty());
		assertEquals("Can not connect to server", ShadowToast.getTextOfLatestToast());
		assertTrue(Servers.soapCalls().contains("cm:StartInteraction"));
	}

	@Test
	public void phasedOutAppShowsThePhaseoutMessage() {
		// Phase-out shows the Phaseout screen and its message, with no registration and no SOAP
		// call.
		Servers.setPhaseout(true);
		Phone phone = Phone.launch();
		phone.waitFor(() -> phone.find("Deze versie van de app wordt niet meer ondersteund. Download de nieuwe versie van de app.") != null);
		assertEquals("Phaseout", phone.top().getClass().getSimpleName());
		assertTrue(Servers.devices().isEmpty());
		assertTrue(Servers.soapCalls().isEmpty());
	}

	private void push(Intent intent) {
		// The broadcast carries the package as category; idling the main looper lets the receiver
		// run, which must start a service, then that service is built with the same intent and
		// given one command.
		intent.addCategory(app.getPackageName());
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf((Application) app).getNextStartedService();
		assertNotNull("the GCM receiver starts the GCM service", service);
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
	}

	private static Intent message(String text) {
		// Push messages arrive as RECEIVE intents with the text in the "message" extra.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text);
	}

	@Test
	public void pushMessageNotifiesWhenNotVisibleAndLeadsToStoringen() throws Exception {
		Phone phone = home(Phone.launch());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push(message("Storing in uw regio"));
		phone.run(500);
		assertTrue("no notification while the app is on screen", shadowOf(nm).getAllNotifications().isEmpty());
		// Pausing and stopping the only activity makes the app no longer visible.
		phone.stack.get(0).pause().stop(); // the user goes to the home screen
		// With the push toggle off a message gives no notification either.
		AppPreferences.getInstance().savePushToogle(false);
		push(message("Storing uit"));
		phone.run(500);
		assertTrue("no notification with push off", shadowOf(nm).getAllNotifications().isEmpty());
		AppPreferences.getInstance().savePushToogle(true);
		push(message("Storing in uw regio"));
		// Exactly one notification, whose text is the message.
		phone.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Storing in uw regio", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's intent opens storingen (Alle shown), and no splash screen stays on
		// the stack.
		n.contentIntent.send();
		phone.waitFor(() -> phone.top() instanceof MainActivity && phone.find("Alle") != null);
		for (ActivityController<?> c : phone.stack)
			assertFalse("the second splash screen finished too", c.get() instanceof SplashScreenActivity);

		String token = AppPreferences.getInstance().getRegistrationToken();
		assertFalse(token.isEmpty());
		// A REGISTRATION intent with the token as "unregistered" empties the stored token.
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", token));
		phone.waitFor(() -> AppPreferences.getInstance().getRegistrationToken().isEmpty());
	}

	private static Intent link(String uri) {
		Context app = RuntimeEnvironment.getApplication();
		// The link is addressed to UrlHandlerActivity explicitly, so no intent resolution is
		// involved.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setComponent(new ComponentName(app, UrlHandlerActivity.class));
	}

	@Test
	public void storingenLinkOpensStoringen() {
		// The storingen link opens the list with its Alle and Mijn tabs.
		Phone phone = Phone.launch(link("kpnservice://storingen"));
		phone.waitFor(() -> phone.top() instanceof MainActivity && phone.find("Alle") != null);
		assertTrue(phone.texts().contains("Mijn"));
	}

	@Test
	public void contentLinkOpensThatArticle() {
		// The path after content gives the host and the content id; the article is fetched from
		// cm.
		Phone phone = Phone.launch(link("kpnservice://content/cm/3001"));
		article(phone, "Wifi-wachtwoord wijzigen");
		assertTrue(Servers.soapCalls().contains("cm:GetContent"));
	}

	@Test
	public void expiredSessionGetsANewTokenAndOneRetry() {
		Phone phone = home(Phone.launch());
		// An expired session makes GetContent fail once; the app starts a new interaction on the
		// same host and retries once, so exactly three calls follow.
		Servers.expireSessions();
		int before = Servers.soapCalls().size();
		phone.tap("Privé");
		phone.tap("Mobiel");
		phone.tap("Simkaart activeren");
		article(phone, "Simkaart activeren");
		assertEquals(Arrays.asList("mobile:GetContent", "mobile:StartInteraction", "mobile:GetContent"),
				Servers.soapCalls().subList(before, Servers.soapCalls().size()));

		Servers.expireSessions();
		before = Servers.soapCalls().size();
		// In search each host shows the same pattern: SearchContent, StartInteraction,
		// SearchContent, in a row.
		shadowOf(phone.top()).clickMenuItem(R.id.search_button);
		phone.waitFor(() -> phone.top().getClass().getSimpleName().equals("SearchActivity"));
		phone.type(R.id.searchTextField, "wachtwoord");
		phone.waitFor(() -> phone.find("Wachtwoord e-mail vergeten") != null && phone.find("Wifi-wachtwoord wijzigen") != null);
		List<String> calls = Servers.soapCalls().subList(before, Servers.soapCalls().size());
		for (String host : new String[] {"zm", "mobile", "cm", "fiber"})
			assertEquals(host, Arrays.asList(host + ":SearchContent", host + ":StartInteraction", host + ":SearchContent"),
					calls.subList(calls.indexOf(host + ":SearchContent"), calls.indexOf(host + ":SearchContent") + 3));

		// no new session to be had: each host is searched six times at most, then the next one
		Servers.expireSessions();
		// With sessions refused, the wait ends when fiber reaches six searches; another 500 ms
		// without new calls shows that each host stops at exactly six.
		Servers.refuseSessions();
		int start = Servers.soapCalls().size();
		phone.type(R.id.searchTextField, "modem");
		phone.waitFor(() -> Collections.frequency(Servers.soapCalls().subList(start, Servers.soapCalls().size()), "fiber:SearchContent") >= 6);
		phone.run(500);
		for (String host : new String[] {"zm", "mobile", "cm", "fiber"})
			assertEquals(host, 6, Collections.frequency(Servers.soapCalls().subList(start, Servers.soapCalls().size()), host + ":SearchContent"));
	}
}
