/*
 * Drives MenuParser with JSON menus and CSV-like report rows, then checks what it builds: the
 * Category tree with parents, products and cross links, the saved menu string, the omit lists per
 * database, the order of the report menus, the drawer adapter's levels and the parent names handed
 * down in the video menu. Results are read back through AppPreferences, KpnService and AppMenu, so
 * the tests depend on the shared singletons that the parser writes. A callback counts how often
 * the report step completes.
 */
package nl.dalrolor.mobile.kpnservice.utils.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View.MeasureSpec;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nl.dalrolor.mobile.kpnservice.AppPreferences;
import nl.dalrolor.mobile.kpnservice.KpnService;
import nl.dalrolor.mobile.kpnservice.soap.requests.SoapRequestManager.SoapRequestManagerCallbacks;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.ContentResult;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;
import nl.dalrolor.mobile.kpnservice.utils.adapter.MenuMultiLevelAdapter;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData.Category;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** MenuParser: the menu tree, the omit report rows and the video menu's parent hand-down. */
@RunWith(device.PhoneRunner.class)
public class MenuParserRulesTest {

	/**
	 * JUnit makes a new test instance for each test, so this count starts at zero in every test.
	 */
	private int rapportsCompleted;

	/** Counts onRapportCompleted; the other callbacks are not reached by MenuParser. */
	private final SoapRequestManagerCallbacks callback = new SoapRequestManagerCallbacks() {
		public void onGetPopularContentCompleted(ArrayList<PopularResult> r, Category s) {}
		public void onGetContentCompleted(ContentResult r) {}
		public void onStartInteractionCompleted(boolean r) {}
		public void onGetRecommendedContentCompleted(ArrayList<PopularResult> r) {}
		public void onRateContentCompleted(ContentResult r, boolean ok) {}
		// The only callback with an effect; the tests expect it to have run 0 or 1 times.
		public void onRapportCompleted() { rapportsCompleted++; }
		public void onRapportFailed() {}
	};

	@Test
	public void menuTreeWithMainProductsItemsAndCrossNav() throws Exception {
		// One JSON holding "children" and "items", a plain string child, a product with db_product
		// and hostType, and crosnav links, so that one parse covers each branch.
		String json = "{\"id\":\"categories\",\"title\":\"Home\",\"children\":["
				+ "{\"id\":\"prive\",\"title\":\"Privé\",\"main\":true,\"imgTile\":\"dash_consument\",\"children\":["
				+ "{\"id\":\"internet\",\"title\":\"Internet\",\"db_product\":12,\"hostType\":\"cm\",\"imgMenu\":\"internet\","
				+ "\"imgHeader\":\"dash_detail_internet\",\"main\":true,"
				+ "\"children\":[{\"id\":\"34\",\"title\":\"Storingen\",\"main\":true,\"imgMenu\":\"storing\"}]},"
				+ "{\"id\":\"mobiel\",\"title\":\"Mobiel\",\"db_product\":7,\"hostType\":\"mobile\",\"main\":true,"
				+ "\"items\":[{\"id\":\"501\",\"title\":\"APN instellen\",\"hostType\":\"mobile\","
				+ "\"crosnav\":[{\"title\":\"Mijn omgeving\",\"url\":\"mijn://verbruik\"}]}]}]},"
				+ "\"no object\","
				+ "{\"id\":\"vid\",\"title\":\"Instructie- video's\",\"main\":true,\"imgTile\":\"dash_video\"}]}";

		// getMenuData parses the string and also saves it unchanged to AppPreferences.
		MenuData menu = new MenuParser().getMenuData(json);

		assertEquals(json, AppPreferences.getInstance().getMenu());
		assertEquals("categories", menu.getId());
		assertEquals("Home", menu.getTitlePage());
		// The single "title" key supplies both the page title and the menu title.
		assertEquals("Home", menu.getTitleMenu());
		// the string child is skipped
		assertEquals(2, menu.getChildren().size());

		Category prive = menu.getChildren().get(0);
		assertEquals("Privé", prive.getTitleMenu());
		assertTrue(prive.isMain());
		// Without db_product the category is not a product; at the top level, parent and host are
		// null.
		assertFalse(prive.isProduct());
		assertNull(prive.getParent());
		assertNull(prive.getDbHost());
		assertEquals("dash_consument", prive.getImgTile());

		Category internet = prive.getChildren().get(0);
		assertSame(prive, internet.getParent());
		// db_product 12 makes this a product, and its host comes from hostType.
		assertTrue(internet.isProduct());
		assertEquals(12, internet.getDbProduct());
		assertEquals("cm", internet.getDbHost());
		assertEquals("internet", internet.getImgMenu());
		assertEquals("dash_detail_internet", internet.getImgHeader());
		Category storing = internet.getChildren().get(0);
		assertEquals("34", storing.getId());
		assertSame(internet, storing.getParent());
		assertTrue(storing.isMain());
		assertFalse(storing.isProduct());
		// A leaf without children or crosnav keeps null lists, not empty ones.
		assertNull(storing.getChildren());
		assertNull(storing.getCrossNavs());

		// "items" fill the children like "children" do
		Category mobiel = prive.getChildren().get(1);
		assertEquals(1, mobiel.getChildren().size());
		Category answer = mobiel.getChildren().get(0);
		assertEquals("501", answer.getId());
		assertEquals("APN instellen", answer.getTitlePage());
		assertSame(mobiel, answer.getParent());
		// A missing "main" reads as false, and a missing imgMenu as null.
		assertFalse(answer.isMain());
		assertEquals("mobile", answer.getDbHost());
		assertNull(answer.getImgMenu());
		assertEquals(1, answer.getCrossNavs().size());
		assertEquals("Mijn omgeving", answer.getCrossNavs().get(0).getTitle());
		assertEquals("mijn://verbruik", answer.getCrossNavs().get(0).getUrl());

		Category vid = menu.getChildren().get(1);
		assertEquals("vid", vid.getId());
		// A top-level category without children has null for both parent and children.
		assertNull(vid.getParent());
		assertNull(vid.getChildren());
	}

	@Test
	public void invalidMenuJsonGivesNullAndKeepsTheSavedMenu() {
		// Seeds a saved menu; invalid input must return null and leave that menu in place.
		AppPreferences.getInstance().saveMenu("{\"id\":\"categories\"}");
		assertNull(new MenuParser().getMenuData("<html>niet gevonden</html>"));
		assertEquals("{\"id\":\"categories\"}", AppPreferences.getInstance().getMenu());
	}

	@Test
	public void omitReportRowsGoToTheListOfTheirDatabase() {
		Map<String, ArrayList<Object>> omit = KpnService.getInstance().getOmit();
		// Each row is id, title and a database name in its last column; here 101 maps to zm, 102
		// to mobile, 103 to fiber and 104 to cm, and the omit map must already hold these four
		// keys.
		new MenuParser().receiveOmitRapport(Arrays.asList(
				"",
				"101,Modem resetten,Klanten ZM",
				"102,Bundel opzeggen,FAQ – KPN",
				"103,Glas aanvragen,Klanten Glas",
				"104,\"Storing, landelijk\",Klanten KPN",
				"105,Oud antwoord,Archief"), "zm", callback);

		// Ids are stored as strings, not as numbers.
		assertEquals(Arrays.<Object>asList("101"), omit.get("zm"));
		assertEquals(Arrays.<Object>asList("102"), omit.get("mobile"));
		assertEquals(Arrays.<Object>asList("103"), omit.get("fiber"));
		// a quoted title with a comma does not shift the db column
		assertEquals(Arrays.<Object>asList("104"), omit.get("cm"));
		// a blank row and an unknown db name land nowhere, and the omit report does not complete the rapport step
		assertEquals(4, omit.get("zm").size() + omit.get("mobile").size() + omit.get("fiber").size()
				+ omit.get("cm").size());
		assertEquals(0, rapportsCompleted);
	}

	/** The four report menus: known titles in their fixed order, any other title after them. */
	@Test
	public void rapportMenuSortsKnownTitlesFirstAndKeepsTheRest() throws Exception {
		MenuParser parser = new MenuParser();
		// One receiveRapport call for each of cm, zm, mobile and fiber; after the four calls the
		// step has completed once, even though two lists are empty.
		parser.receiveRapport(Arrays.asList("Internet,12", "Thuiswerken,15", "Televisie,13"), "cm", callback);
		parser.receiveRapport(Arrays.asList("Zakelijk internet,21"), "zm", callback);
		parser.receiveRapport(new ArrayList<String>(), "mobile", callback);
		parser.receiveRapport(new ArrayList<String>(), "fiber", callback);
		assertEquals(1, rapportsCompleted);

		// the menu set on AppMenu, as the parse saves it
		new AppMenu(KpnService.getInstance()).getMenuData();
		// The first two children of the saved menu hold the cm and zm report menus, in that order.
		JSONArray parts = new JSONObject(AppPreferences.getInstance().getMenu()).getJSONArray("children");
		// Input Internet, Thuiswerken, Televisie comes out as Televisie, Internet, Thuiswerken.
		assertEquals(Arrays.asList("Televisie", "Internet", "Thuiswerken"), titles(parts.getJSONObject(0)));
		assertEquals(Arrays.asList("Zakelijk internet"), titles(parts.getJSONObject(1)));
	}

	/**
	 * Collects each child's title from one part, in array order.
	 */
	private static List<String> titles(JSONObject part) throws Exception {
		List<String> titles = new ArrayList<String>();
		JSONArray children = part.getJSONArray("children");
		for (int i = 0; i < children.length(); i++) titles.add(children.getJSONObject(i).getString("title"));
		return titles;
	}

	/** The drawer's levels: a root with one category shows one group; a nested level its own group once, within its parent. */
	@Test
	public void drawerMenuLevels() {
		// Three levels below the root: prive, then diensten, then the internet product.
		MenuData menu = new MenuParser().getMenuData("{\"id\":\"categories\",\"title\":\"Home\",\"children\":["
				+ "{\"id\":\"prive\",\"title\":\"Privé\",\"main\":true,\"children\":["
				+ "{\"id\":\"diensten\",\"title\":\"Diensten\",\"main\":true,\"children\":["
				+ "{\"id\":\"internet\",\"title\":\"Internet\",\"db_product\":12,\"hostType\":\"cm\",\"main\":true}]}]}]}");
		Context context = KpnService.getInstance();
		// The root adapter over the root's children has the single category prive, so it shows one
		// group.
		MenuMultiLevelAdapter root = new MenuMultiLevelAdapter(context, menu.getChildren(), null, null);
		assertEquals(1, root.getGroupCount());

		// Child 0 of group 0 is itself an expandable list for the next level, and it must show
		// diensten as one group, not repeat it.
		ExpandableListView nested = (ExpandableListView) root.getChildView(0, 0, false, null, new FrameLayout(context));
		assertEquals(1, nested.getExpandableListAdapter().getGroupCount());
		// Measured at exactly 300 wide and at most 200 high, the nested list must stay within both
		// bounds.
		nested.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
		assertTrue(nested.getMeasuredWidth() + "x" + nested.getMeasuredHeight(),
				nested.getMeasuredWidth() <= 300 && nested.getMeasuredHeight() <= 200);
	}

	@Test
	public void videoMenuHandsTheParentDownAndCompletes() throws Exception {
		// In the vid part, the top section has no parent, the first folder has a parent name, a
		// folder inside it has a different one of its own, and one leaf sits beside that folder
		// with no parent anywhere.
		String json = "{\"id\":\"categories\",\"title\":\"Home\",\"children\":["
				+ "{\"id\":\"prive\",\"title\":\"Privé\",\"main\":true},"
				+ "{\"id\":\"zakelijk\",\"title\":\"Zakelijk\",\"main\":true},"
				+ "{\"id\":\"vid\",\"title\":\"Instructie- video's\",\"main\":true,\"items\":["
				+ "{\"title\":\"Modems\",\"items\":["
				+ "{\"title\":\"Experia Box\",\"parent\":\"Experia\",\"items\":["
				+ "{\"title\":\"Installeren\",\"id\":\"9001\",\"hostType\":\"cm\"},"
				+ "{\"title\":\"Wifi\",\"parent\":\"Eigen\",\"items\":[{\"title\":\"Wachtwoord\",\"id\":\"9002\",\"hostType\":\"cm\"}]}]},"
				+ "{\"title\":\"Losse video\",\"id\":\"9003\",\"hostType\":\"cm\"}]}]}]}";

		// The string overload, on the shared instance, stores the menu and completes the step
		// once.
		MenuParser.getInstance().receiveRapport(json, callback);
		assertEquals(1, rapportsCompleted);

		// the app's path: LoadMenuTask reads the menu, VideoListFragment the "vid" part of it
		assertEquals(3, new AppMenu(KpnService.getInstance()).getMenuData().getChildren().size());
		// The video menu is the "vid" child of the stored menu, as id "vid" confirms.
		JSONObject vid = KpnService.getInstance().getVideoMenu();
		assertEquals("vid", vid.getString("id"));
		JSONObject section = vid.getJSONArray("items").getJSONObject(0);
		// isNull holds for a missing key as well as a JSON null, so the top section gets no
		// parent.
		assertTrue(section.isNull("parent"));
		JSONObject folder = section.getJSONArray("items").getJSONObject(0);
		JSONArray inFolder = folder.getJSONArray("items");
		assertEquals("Experia", folder.getString("parent"));
		// The folder's parent name is copied onto its direct leaf.
		assertEquals("Experia", inFolder.getJSONObject(0).getString("parent"));
		// a handed-down parent wins over the nested folder's own one, down to its leaves
		JSONObject nested = inFolder.getJSONObject(1);
		assertEquals("Experia", nested.getString("parent"));
		assertEquals("Experia", nested.getJSONArray("items").getJSONObject(0).getString("parent"));
		// a leaf with no parent anywhere gets an empty one
		assertEquals("", section.getJSONArray("items").getJSONObject(1).getString("parent"));
	}

	@Test
	public void menuWithoutVideoItemsIsStoredUnchangedAndStillCompletes() {
		// Spaced JSON with an empty children list, so there is no video part to rewrite.
		String json = "{ \"id\" : \"categories\", \"title\" : \"Home\", \"children\" : [ ] }";

		MenuParser.getInstance().receiveRapport(json, callback);

		assertEquals(1, rapportsCompleted);
		MenuData menu = new AppMenu(KpnService.getInstance()).getMenuData();
		assertEquals("Home", menu.getTitlePage());
		// The stored menu matches byte for byte, spaces included, so no re-serialized form was
		// saved.
		assertEquals(json, AppPreferences.getInstance().getMenu());
	}
}
