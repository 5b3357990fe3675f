/*
 * Drives the app on a simulated phone, starting from the home screen, through browsing, a popular
 * list, article pages, bookmarks and analytics tracking. Each test first calls home(), then taps
 * entries by their text and waits on conditions. The helpers read the top activity's crumbs, title
 * and web view. The web engine is played by hand: pageFinished fires the client's onPageFinished
 * and returns the last loaded javascript: URL with its HTML entities undone. Analytics' last state
 * and action are cleared before each test, and Servers is reset after each one.
 */
package nl.dalrolor.mobile.kpnservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.adobe.mobile.Analytics;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import device.Phone;
import device.servers.Servers;
import nl.dalrolor.mobile.kpnservice.activity.BaseFragment;
import nl.dalrolor.mobile.kpnservice.activity.MainActivity;
import nl.dalrolor.mobile.kpnservice.activity.SearchActivity;
import nl.dalrolor.mobile.kpnservice.utils.WebPageJSInterface;
import nl.dalrolor.mobile.kpnservice.utils.storage.KeyValueStorage;

/** Jobs 3 (browse), 4 (popular), 5 (article), 10 (Favorieten) and 14 (analytics), from the home screen. */
@RunWith(device.PhoneRunner.class)
public class ArticleJobsTest {

	/**
	 * Every article page loads this first. Its body is then inserted by a script call once loading
	 * finishes, as the insertBodyHtml assertion shows.
	 */
	private static final String BASE = "file:///android_asset/base.html";
	/**
	 * Set by home(), so each test must call home() before any helper that reads the top activity.
	 */
	private Phone phone;

	@After
	public void resetServers() {
		// Resets what the servers recorded, so soapCalls() and rates() of one test do not carry
		// over into the next.
		Servers.reset();
	}

	/** Each test reads only what it tracked itself. */
	@Before
	public void forgetTracking() {
		// These fields are static. Without clearing them, state() could match a page name tracked
		// by an earlier test and return at once.
		Analytics.lastState = null;
		Analytics.lastAction = null;
	}

	private void home() {
		phone = Phone.launch();
		// Finding the drawer's Favorieten entry on MainActivity marks the home screen as ready for
		// taps.
		phone.waitFor(() -> phone.top() instanceof MainActivity && phone.find("Favorieten") != null);
	}

	private List<String> crumbs() {
		// Titles from top to deepest, e.g. [Home, Privé, Mobiel] after tapping Privé and then
		// Mobiel.
		return ((MainActivity) phone.top()).mCrumbs.getmTitles();
	}

	private String title() {
		return ((TextView) phone.top().findViewById(R.id.title)).getText().toString();
	}

	private WebView web() {
		return (WebView) phone.top().findViewById(R.id.webView);
	}

	/** Taps an entry and waits for its article page to load base.html. */
	private WebView openArticle(String entry) {
		// The current view is kept so that a web view already on screen does not satisfy the wait
		// below.
		WebView old = web();
		phone.tap(entry);
		// The URL must still be BASE here. Any later script call replaces the last loaded URL, so
		// this check has to come before pageFinished.
		phone.waitFor(() -> web() != null && web() != old && BASE.equals(shadowOf(web()).getLastLoadedUrl()));
		return web();
	}

	/** Plays the web engine: base.html finished loading; returns the page's last script call, decoded. */
	private String pageFinished(WebView web) {
		// Only the client's callback is invoked. Nothing fires on its own, so the body script
		// exists only after this call.
		shadowOf(web).getWebViewClient().onPageFinished(web, BASE);
		return lastScript(web);
	}

	private static String lastScript(WebView web) {
		// &amp; is undone last, so "&amp;lt;" ends as "&lt;" and not as "<".
		return shadowOf(web).getLastLoadedUrl().replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	private void tapButton(int id) {
		phone.tap(phone.top().findViewById(id));
	}

	private boolean checked(int id) {
		// The view with this id must be a ToggleButton, or the cast throws.
		return ((ToggleButton) phone.top().findViewById(id)).isChecked();
	}

	@Test
	public void browseProductPageArticleAndBack() {
		home();
		assertEquals(Arrays.asList("Home"), crumbs());
		phone.tap("Privé");
		phone.waitFor(() -> phone.find("Mobiel") != null);
		assertTrue(phone.texts().containsAll(Arrays.asList("Internet", "Mobiel", "Glasvezel")));
		assertEquals(Arrays.asList("Home", "Privé"), crumbs());
		assertEquals("Privé", title());

		phone.tap("Mobiel");
		phone.waitFor(() -> phone.find("Voicemail instellen") != null);
		ListView list = (ListView) phone.top().findViewById(R.id.productListView);
		// The image header counts as a list row, so the number of answers is getCount() minus that
		// one header.
		assertEquals("header image", 1, ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount());
		assertEquals("three answers", 3, list.getCount() - 1);
		assertTrue(phone.texts().containsAll(Arrays.asList("Simkaart activeren", "Bellen via wifi")));
		assertEquals(Arrays.asList("Home", "Privé", "Mobiel"), crumbs());
		assertEquals("Mobiel", title());

		WebView web = openArticle("Simkaart activeren");
		// Servers records each SOAP call as host:operation; opening the article must have sent
		// GetContent.
		assertTrue(Servers.soapCalls().contains("mobile:GetContent"));
		assertEquals(Arrays.asList("Home", "Privé", "Mobiel", "Simkaart activeren"), crumbs());
		assertEquals("Simkaart activeren", title());
		assertTrue(web.isShown());

		// Each back pops one crumb. The waits on crumbs().size() keep the asserts from running
		// before the pop is done.
		phone.back();
		phone.waitFor(() -> crumbs().size() == 3);
		assertNull(web());
		assertEquals("Mobiel", title());
		phone.back();
		phone.waitFor(() -> crumbs().size() == 2);
		assertEquals("Privé", title());
		assertNull(phone.find("Voicemail instellen"));
		phone.back();
		phone.waitFor(() -> crumbs().size() == 1);
		assertNotNull(phone.find("Favorieten"));
		assertNull(phone.find("Mobiel"));
	}

	@Test
	public void popularListOfACategoryHidesOmittedAnswers() {
		home();
		phone.tap("Privé");
		phone.tap("Internet");
		phone.tap("Wifi en router");
		phone.waitFor(() -> phone.find("Wifi-bereik verbeteren") != null);
		assertTrue(Servers.soapCalls().contains("cm:GetPopularContent"));
		assertEquals(Arrays.asList("Home", "Privé", "Internet", "Wifi en router"), crumbs());
		ListView list = (ListView) phone.top().findViewById(R.id.productListView);
		// Only the two remaining answers are rows; the third answer of this category must not be
		// listed.
		assertEquals(2, list.getCount());
		assertNotNull(phone.find("Wifi-wachtwoord wijzigen"));
		assertNull("omitted by the omit report", phone.find("Oude router instellen"));

		WebView web = openArticle("Wifi-bereik verbeteren");
		assertEquals("Wifi-bereik verbeteren", title());
		assertTrue(pageFinished(web).contains("<h1 class=\"title\">Wifi-bereik verbeteren</h1>"
				+ "<div class=\"text\"><p>Zet je modem hoog en vrij in huis."));
	}

	@Test
	public void articleFontShareBookmarkRateAndCrossnav() {
		home();
		phone.tap("Privé");
		phone.tap("Mobiel");
		WebView web = openArticle("Bellen via wifi");
		String body = pageFinished(web);
		assertTrue(body, body.startsWith("javascript:insertBodyHtml('<h1 class=\"title\">Bellen via wifi</h1><div class=\"text\">"
				+ "<p>Met bellen via wifi bel je ook waar weinig bereik is. Zet <b>Bellen via wifi</b> aan"));
		// The Mijn-app package is only installed further down, so this first render has no
		// crossnav block.
		assertFalse("no crossnav without the Mijn-app", body.contains("crossnav"));

		tapButton(R.id.biggerFontBtn);
		// The font button toggles: the first tap sends '1' and the second sends '0'.
		assertEquals("javascript:setBigFontSize('1')", shadowOf(web).getLastLoadedUrl());
		tapButton(R.id.biggerFontBtn);
		assertEquals("javascript:setBigFontSize('0')", shadowOf(web).getLastLoadedUrl());

		tapButton(R.id.shareBtn);
		// The last external intent is a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT.
		Intent share = phone.external.get(phone.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Bellen via wifi", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Met bellen via wifi"));

		// This is the store the app writes bookmarks to, keyed by article id; this article's id is
		// 2002.
		KeyValueStorage bookmarks = new KeyValueStorage(RuntimeEnvironment.getApplication(), "bookmarks");
		assertFalse(checked(R.id.addToBookmarks));
		tapButton(R.id.addToBookmarks);
		// The stored value is the article's JSON, including its title.
		assertTrue(bookmarks.getString("2002").contains("\"title\":\"Bellen via wifi\""));
		assertEquals("added-to-favorites", Analytics.lastAction);
		assertEquals("2002", Analytics.lastActionData.get("faqid"));

		PackageInfo mijn = new PackageInfo();
		mijn.packageName = "nl.kpn.mijn";
		// Installing this package makes the next opening of the article add its crossnav links.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mijn);
		phone.back();
		web = openArticle("Bellen via wifi");
		assertTrue("bookmark shown again", checked(R.id.addToBookmarks));
		assertTrue(pageFinished(web).contains("<ul class=\"crossnav\"><li class=\"blue\"><a href=\"mijn://verbruik\">"));
		assertTrue(lastScript(web).contains("Bekijk je verbruik in de Mijn-app"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mijn://verbruik"));
		phone.step();
		assertEquals("mijn://verbruik", phone.external.get(phone.external.size() - 1).getDataString());

		// the page's "Ja" button: rate(2) -> Android.rateContent(2)
		((WebPageJSInterface) shadowOf(web).getJavascriptInterface("Android")).rateContent(2);
		// The rating is sent asynchronously, so wait until the server has recorded it.
		phone.waitFor(() -> !Servers.rates().isEmpty());
		// Recorded as host:id=rating.
		assertEquals("mobile:2002=2", Servers.rates().get(0).toString());
		// getInt returns -1 until the app has stored the rating 2 under the article id.
		phone.waitFor(() -> new KeyValueStorage(RuntimeEnvironment.getApplication(), "RatedContent").getInt("2002") == 2);
		assertEquals("feedback: service:rated:ja", Analytics.lastAction);
		assertEquals(2002, Analytics.lastActionData.get("faqId"));

		phone.back();
		web = openArticle("Bellen via wifi");
		// The stored rating is replayed after the body script, so setActiveRate is the last call.
		assertEquals("rate shown again", "javascript:setActiveRate('2')", pageFinished(web));
		tapButton(R.id.addToBookmarks);
		assertFalse(checked(R.id.addToBookmarks));
		// Removing the bookmark deletes the key, so the lookup gives null.
		assertNull(bookmarks.getString("2002"));
		assertEquals("removed-from-favorites", Analytics.lastAction);
	}

	@Test
	public void favorietenListUpdatesLiveAndOpensArticle() {
		home();
		phone.tap("Privé");
		phone.tap("Mobiel");
		openArticle("Simkaart activeren");
		tapButton(R.id.addToBookmarks);
		phone.back();
		// Three backs lead from the article, via Mobiel and Privé, to home.
		phone.back();
		phone.back();
		phone.tap("Favorieten");
		phone.waitFor(() -> phone.find("Simkaart activeren") != null);
		ListView list = (ListView) phone.top().findViewById(R.id.productListView);
		assertEquals(1, list.getCount());

		WebView web = openArticle("Simkaart activeren");
		assertTrue(pageFinished(web).contains("<h1 class=\"title\">Simkaart activeren</h1>"));
		assertTrue(checked(R.id.addToBookmarks));
		tapButton(R.id.addToBookmarks);
		// The Favorieten list behind the article changes as soon as the bookmark toggles, without
		// being reopened.
		assertEquals("removed live", 0, list.getCount());
		tapButton(R.id.addToBookmarks);
		assertEquals("added live", 1, list.getCount());
		phone.back();
		phone.waitFor(() -> web() == null);
		assertNotNull(phone.find("Simkaart activeren"));
	}

	private Map<String, Object> state(String pagename) {
		// Blocks until the given page name is the last tracked state, then returns the data of
		// that state.
		phone.waitFor(() -> pagename.equals(Analytics.lastState));
		return Analytics.lastStateData;
	}

	@Test
	public void analyticsPageNamesFromCrumbsAndTags() {
		home();
		phone.tap("Zakelijk");
		// These page names join the crumbs from deepest to top with ':', lowercased and without
		// spaces, e.g. zakelijkbellen:zakelijk.
		Map<String, Object> data = state("zakelijk:home");
		assertEquals("zakelijk", data.get("channel"));
		assertEquals("ksapp", data.get("hier1"));

		phone.tap("Zakelijk bellen");
		data = state("zakelijkbellen:zakelijk");
		assertEquals("ksapp/zakelijkbellen", data.get("hier1"));

		openArticle("Wachtmuziek wijzigen");
		data = state("wachtmuziekwijzigen:zakelijkbellen:zakelijk");
		// hierl1l2 runs top-down with '/', the reverse of the page name.
		assertEquals("zakelijk/zakelijkbellen/wachtmuziekwijzigen", data.get("hierl1l2"));
		assertEquals("zakelijkbellen", data.get("channel"));
		assertEquals(1102, data.get("faqid"));
		phone.back();
		phone.back();
		phone.back();

		phone.tap("Storingen");
		// Storingen first shows all outages; tapping R.id.mijn switches the page name to
		// mijnstoringen.
		data = state("allestoringen:storingen:ksapp");
		assertEquals("storingen/allestoringen", data.get("hierl1l2"));
		phone.tap(phone.top().findViewById(R.id.mijn));
		state("mijnstoringen:storingen:ksapp");
		phone.back();

		phone.tap("Instructie- video's");
		data = state("instructievideos:home");
		assertEquals("instructievideos", data.get("channel"));
		phone.tap("Modem");
		data = state("modem:internet:instructievideos");
		assertEquals("instructievideos/internet/modem", data.get("hierl1l2"));

		// Search is opened from the action bar menu and is tracked under its own channel.
		shadowOf(phone.top()).clickMenuItem(R.id.search_button);
		phone.waitFor(() -> phone.top() instanceof SearchActivity);
		data = state("search:ksapp");
		assertEquals("search", data.get("channel"));
	}

	/** BaseFragment's own page names: the sidebar, three crumbs, and more crumbs reversed. */
	@Test
	public void fragmentPageNamesFromCrumbs() {
		home();
		phone.tap("Zakelijk");
		phone.tap("Zakelijk bellen");
		phone.waitFor(() -> crumbs().size() == 3);
		// With true, the sidebar name is reported whatever the crumbs are.
		pageOnTop().omnitureWithPath(true);
		assertEquals("sidebar:ksapp", Analytics.lastState);
		pageOnTop().omnitureWithPath(false);
		// BaseFragment's own names keep the spaces, unlike the tracked name
		// zakelijkbellen:zakelijk earlier.
		assertEquals("zakelijk bellen:zakelijk", Analytics.lastState);
		assertEquals("zakelijk bellen", Analytics.lastStateData.get("channel"));

		openArticle("Wachtmuziek wijzigen");
		pageOnTop().omnitureWithPath(false);
		assertEquals("wachtmuziek wijzigen:zakelijk bellen:zakelijk", Analytics.lastState);
		assertEquals("wachtmuziek wijzigen/zakelijk bellen", Analytics.lastStateData.get("hierl1l2"));
		// hierl1 runs top-down with a leading slash, while hierl1l2 holds only the two deepest
		// crumbs, deepest first.
		assertEquals("/zakelijk/zakelijk bellen/wachtmuziek wijzigen", Analytics.lastStateData.get("hierl1"));
	}

	private BaseFragment pageOnTop() {
		List<Fragment> fragments = ((MainActivity) phone.top()).getSupportFragmentManager().getFragments();
		// The last fragment in the manager's list is taken as the page on top; the cast throws if
		// it is not a BaseFragment.
		return (BaseFragment) fragments.get(fragments.size() - 1);
	}
}
