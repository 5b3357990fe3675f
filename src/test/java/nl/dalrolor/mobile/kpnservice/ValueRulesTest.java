/*
 * Checks small value rules of the app through JUnit tests on the device runner. The tests cover
 * the JSON array a content result builds from its related results and reads back into
 * PopularResult objects, and the register JSON the custom Gson serializer makes from saved
 * preferences. They also cover Helper's truncation and stream reading, the title character check,
 * and a StoringenModel round trip through a Parcel. Each test builds its own inputs; the register
 * test writes the AppPreferences singleton state that the serializer then reads.
 */
package nl.dalrolor.mobile.kpnservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import nl.dalrolor.mobile.kpnservice.UI.HtmlPageFragment;
import nl.dalrolor.mobile.kpnservice.model.KpnRegisterRequest;
import nl.dalrolor.mobile.kpnservice.model.KpnRegisterSerializer;
import nl.dalrolor.mobile.kpnservice.model.StoringenModel;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.ContentResult;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;
import nl.dalrolor.mobile.kpnservice.utils.Helper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Small rules: related-results JSON, register JSON, truncation, title check, outage parcel. */
@RunWith(device.PhoneRunner.class)
public class ValueRulesTest {

	/**
	 * Fixed product 3 and category 4 give each object non-default values beyond the three that
	 * vary per call.
	 */
	private static PopularResult result(int id, String title, String host) {
		PopularResult p = new PopularResult();
		p.setId(id);
		p.setTitle(title);
		p.setDbHost(host);
		p.setProductId(3);
		p.setCategoryId(4);
		return p;
	}

	@Test
	public void relatedResultsJsonIsAnArrayTheAppReadsBack() throws Exception {
		ContentResult content = new ContentResult();
		// A null list and an empty list must both make the getter throw NullPointerException;
		// reaching fail means it returned a value instead.
		for (ArrayList<PopularResult> none : Arrays.asList(null, new ArrayList<PopularResult>())) {
			content.setRelatedPopularResults(none);
			try {
				content.getRelatedPopularResultsJsonString();
				fail("no related results must throw");
			} catch (NullPointerException expected) {
			}
		}

		// The title holds double quotes, so the match below needs the getter to escape them
		// exactly as toJsonObject does.
		PopularResult one = result(11, "Modem \"Experia\" resetten", "cm");
		content.setRelatedPopularResults(new ArrayList<>(Arrays.asList(one)));
		// One result gives that object's JSON in brackets, with no separator or whitespace added.
		assertEquals("[" + one.toJsonObject() + "]", content.getRelatedPopularResultsJsonString());

		content.setRelatedPopularResults(new ArrayList<>(Arrays.asList(one, result(12, "Wifi", "zm"))));
		// base.html's addRelated() gets this array; a tapped item comes back as one of its objects
		JSONArray array = new JSONArray(content.getRelatedPopularResultsJsonString());
		assertEquals(2, array.length());
		// The JSONObject constructor must restore id, quoted title and host, so the two forms are
		// inverse for these fields.
		PopularResult back = new PopularResult(array.getJSONObject(0));
		assertEquals(11, back.getId());
		assertEquals("Modem \"Experia\" resetten", back.getTitle());
		assertEquals("cm", back.getDbHost());
		PopularResult second = new PopularResult(array.getJSONObject(1));
		assertEquals(12, second.getId());
		assertEquals("zm", second.getDbHost());
	}

	@Test
	public void registerJsonWithLocationOnAndOff() throws Exception {
		AppPreferences prefs = AppPreferences.getInstance();
		// Registering the serializer makes toJson use it for KpnRegisterRequest; the request is
		// built with no arguments, and its output follows only the preferences saved below.
		Gson gson = new GsonBuilder().registerTypeAdapter(KpnRegisterRequest.class, new KpnRegisterSerializer()).create();
		prefs.saveAppnifierId(17);
		prefs.saveToken("gcm-token");
		prefs.saveLocation(true);
		prefs.saveLat(52.3731);
		prefs.saveLng(4.8922);
		prefs.saveRadius(2500);
		JSONObject on = new JSONObject(gson.toJson(new KpnRegisterRequest()));
		// With location on there are exactly six keys: appnifier_id, token, location as 1, lat,
		// lng and radius.
		assertEquals(6, on.length());
		assertEquals(17, on.getInt("appnifier_id"));
		assertEquals("gcm-token", on.getString("token"));
		assertEquals(1, on.getInt("location"));
		// A delta of 0 means the doubles must pass through JSON unchanged.
		assertEquals(52.3731, on.getDouble("lat"), 0);
		assertEquals(4.8922, on.getDouble("lng"), 0);
		assertEquals(2500, on.getInt("radius"));

		prefs.saveLocation(false);
		JSONObject off = new JSONObject(gson.toJson(new KpnRegisterRequest()));
		// With location off only three keys remain: location as 0, id and token; lat, lng and
		// radius are dropped though still saved.
		assertEquals(3, off.length());
		assertEquals(0, off.getInt("location"));
		assertEquals(17, off.getInt("appnifier_id"));
		assertEquals("gcm-token", off.getString("token"));
	}

	@Test
	public void truncateString() {
		// "Storing in Amsterdam" is longer than 7, so its first 7 characters "Storing" get "..."
		// appended; a string of exactly 7 comes back as is.
		assertEquals("Storing...", Helper.truncateString("Storing in Amsterdam", 7));
		assertEquals("Storing", Helper.truncateString("Storing", 7));
		// Null through either overload gives an empty string, not null.
		assertEquals("", Helper.truncateString((String) null, 7));
		assertEquals("", Helper.truncateString((CharSequence) null, 7));
		// The CharSequence overload: "Storing" with limit 3 gives "Sto" plus "...".
		assertEquals("Sto...", Helper.truncateString(new StringBuilder("Storing"), 3));
		// longer than a negative limit but empty: nothing to cut
		assertEquals("", Helper.truncateString("", -1));
	}

	/** A stream that hands its bytes over in parts is read to its end. */
	@Test
	public void stringFromAStreamInParts() {
		// SequenceInputStream's read returns at most one part per call, so a reader that stopped
		// after one read would give only the first part; the full JSON shows it reads to end of
		// stream.
		InputStream parts = new SequenceInputStream(new ByteArrayInputStream("{\"id\":".getBytes()),
				new ByteArrayInputStream("\"vid\"}".getBytes()));
		assertEquals("{\"id\":\"vid\"}", Helper.getStringFromInputStream(parts));
	}

	@Test
	public void titleIsCorrectOnlyWithLettersDigitsAndSpaces() {
		// Letters, digits and spaces pass, and so does the empty string; "&" fails, and so does
		// the accented é.
		assertTrue(HtmlPageFragment.isTitleCorrect("Modem resetten 2"));
		assertTrue(HtmlPageFragment.isTitleCorrect(""));
		assertFalse(HtmlPageFragment.isTitleCorrect("Wifi & TV"));
		assertFalse(HtmlPageFragment.isTitleCorrect("Privé"));
	}

	@Test
	public void storingenModelThroughParcel() {
		// Every field gets a non-default value, so a skipped or swapped field in the parcel order
		// shows up as a mismatch.
		StoringenModel full = new StoringenModel();
		full.title = "Storing internet";
		full.city = "Utrecht";
		full.category = "Internet";
		full.description = "Geen verbinding";
		full.startdate = "2024-05-01 08:00";
		full.enddate = "2024-05-01 12:00";
		full.link = "https://service.example/s/1";
		full.map = "https://service.example/map/1.png";
		full.finished = true;
		full.lat = 52.0907;
		full.lng = 5.1214;
		StoringenModel empty = new StoringenModel();

		// Both models go into one parcel back to back; if a write and a read used different
		// amounts of data, b would start inside a's data.
		Parcel parcel = Parcel.obtain();
		full.writeToParcel(parcel, 0);
		empty.writeToParcel(parcel, 0);
		// Rewinds to the start before reading; the reads would otherwise begin after the written
		// data.
		parcel.setDataPosition(0);
		StoringenModel a = StoringenModel.CREATOR.createFromParcel(parcel);
		StoringenModel b = StoringenModel.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(Arrays.asList(full.title, full.city, full.category, full.description, full.startdate,
				full.enddate, full.link, full.map), Arrays.asList(a.title, a.city, a.category, a.description,
				a.startdate, a.enddate, a.link, a.map));
		assertTrue(a.finished);
		assertEquals(52.0907, a.lat, 0);
		assertEquals(5.1214, a.lng, 0);
		// The default model's null strings stay null rather than empty, and false and 0 stay as
		// they are.
		assertNull(b.title);
		assertNull(b.map);
		assertFalse(b.finished);
		assertEquals(0, b.lat, 0);
	}
}
