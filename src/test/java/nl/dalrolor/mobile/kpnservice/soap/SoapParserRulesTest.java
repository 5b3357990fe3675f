/*
 * Feeds hand-built SOAP envelopes to SoapRequest's private parsers and checks what they return:
 * the popular-content list with its omit and content-origin rules and its product and category
 * rule, one content answer, and the session token. Faults are checked through
 * SoapResponseErrorException, whose constructor parses the fault XML into a message and an error
 * type. One test instead executes a request against the test servers and checks which host and
 * action got the call. The popular test adds an id to the shared omit map of KpnService.
 */
package nl.dalrolor.mobile.kpnservice.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import device.servers.Servers;

import nl.dalrolor.mobile.kpnservice.KpnService;
import nl.dalrolor.mobile.kpnservice.soap.exceptions.SoapResponseErrorException;
import nl.dalrolor.mobile.kpnservice.soap.requests.SoapRequest;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.ContentResult;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xmlpull.v1.XmlPullParser;

/**
 * SoapRequest's response parsers and SoapResponseErrorException. SoapRequest fills mPlainResponse
 * only from its own HTTP call in execute() and has no public method that parses a given string,
 * so the parsers are called by reflection on the parser execute() would hand them.
 */
@RunWith(device.PhoneRunner.class)
public class SoapParserRulesTest {

	/**
	 * ENV and END wrap each body in the SOAP envelope and body elements, the outer shape a parser
	 * gets from a response.
	 */
	private static final String ENV = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>";
	private static final String END = "</soapenv:Body></soapenv:Envelope>";

	/**
	 * Gives the parser a fresh pull parser over the XML, finds the private one-argument method by
	 * name and invokes it on the request.
	 */
	private static Object parse(SoapRequest request, String parserName, String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		Method m = SoapRequest.class.getDeclaredMethod(parserName, XmlPullParser.class);
		m.setAccessible(true);
		try {
			return m.invoke(request, parser);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so that tests see the parser's own exception type.
			throw (Exception) e.getCause();
		}
	}

	/**
	 * One list item with the ID as an attribute and optional extra XML before Title; summary("11",
	 * "Modem resetten", "") gives an ID element with id="11" followed by its Title.
	 */
	private static String summary(String id, String title, String extra) {
		return "<SummaryContentList><ID id=\"" + id + "\"/>" + extra + "<Title>" + title + "</Title></SummaryContentList>";
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<PopularResult> popular(SoapRequest request, String items) throws Exception {
		// Wraps the items in GetPopularContentResponse and ContentListResponse, in the messages
		// namespace, and returns the parsed list.
		return (ArrayList<PopularResult>) parse(request, "parseGetPopularContentResponse",
				ENV + "<GetPopularContentResponse xmlns=\"urn:messages.ws.rightnow.com/v1\"><ContentListResponse>"
						+ items + "</ContentListResponse></GetPopularContentResponse>" + END);
	}

	@Test
	public void popularListSkipsOmittedIdsAndContentOriginIds() throws Exception {
		// The id goes on the mobile list while the request below asks the cm host.
		KpnService.getInstance().getOmit().get("mobile").add("12");
		SoapRequest request = new SoapRequest("cm", SoapRequest.POPULAR, "token");
		request.setProductId(40);
		request.setCategoryId(41);

		// Item 13 holds a nested ContentOrigin ID 999; the item must still get id 13, and its
		// &amp; must come out as a plain &.
		ArrayList<PopularResult> list = popular(request,
				summary("11", "Modem resetten", "")
						+ summary("12", "Verborgen antwoord", "")
						+ summary("13", "Wifi &amp; TV", "<ContentOrigin><ID id=\"999\"/></ContentOrigin>"));

		// an id on any host's omit list is hidden, whatever host is asked
		assertEquals(2, list.size());
		PopularResult first = list.get(0), last = list.get(1);
		assertEquals(11, first.getId());
		assertEquals("Modem resetten", first.getTitle());
		// Host, product and category are taken from the request; the XML carries none of them.
		assertEquals("cm", first.getDbHost());
		assertEquals(40, first.getProductId());
		assertEquals(41, first.getCategoryId());
		assertEquals(13, last.getId());
		assertEquals("Wifi & TV", last.getTitle());
	}

	@Test
	public void popularListNeedsProductAndCategoryExceptForSearch() throws Exception {
		String items = summary("21", "Eerste", "") + summary("22", "Tweede", "");

		// GetPopularContent without product and category: the first item stops the parse
		assertTrue(popular(new SoapRequest("zm", SoapRequest.POPULAR, "token"), items).isEmpty());

		// SearchContent has none and lists every hit with zeros
		ArrayList<PopularResult> hits = popular(new SoapRequest("zm", SoapRequest.SEARCH, "token"), items);
		assertEquals(2, hits.size());
		assertEquals(22, hits.get(1).getId());
		assertEquals("zm", hits.get(1).getDbHost());
		assertEquals(0, hits.get(1).getCategoryId());
	}

	@Test
	public void contentAndSessionTokenParsers() throws Exception {
		// The clicked item becomes the request's parent; the parsed result must hold this very
		// object, as assertSame checks, not a copy.
		PopularResult clicked = new PopularResult();
		clicked.setId(501);
		clicked.setProductId(7);
		clicked.setCategoryId(8);
		clicked.setDbHost("mobile");
		clicked.setTitle("APN");
		SoapRequest request = new SoapRequest("mobile", SoapRequest.CONTENT, "token");
		request.setParentPopular(clicked);

		// Content's ID 501 comes before the Categories ID 77; the Solution's &amp;quot; must end
		// as &quot;, not as a quote mark.
		ContentResult content = (ContentResult) parse(request, "parseGetContentResponse",
				ENV + "<GetContentResponse xmlns=\"urn:messages.ws.rightnow.com/v1\"><Content><ID id=\"501\"/>"
						+ "<Categories><ID id=\"77\"/></Categories><Question>APN instellen</Question>"
						+ "<Solution>&lt;p&gt;Kies &amp;quot;internet&amp;quot;&lt;/p&gt;</Solution></Content>"
						+ "</GetContentResponse>" + END);

		// the first ID in Content is the answer's; the HTML arrives unescaped once
		assertEquals(501, content.getId());
		assertEquals("APN instellen", content.getTitle());
		assertEquals("<p>Kies &quot;internet&quot;</p>", content.getSolution());
		// No rating element is given, so the rate stays 0.
		assertEquals(0, content.getRate());
		assertSame(clicked, content.getClickedParent());

		// The two-argument constructor makes a request without a token; this parser returns the
		// SessionToken text as a String.
		String token = (String) parse(new SoapRequest("zm", SoapRequest.INTERACTION), "parseStartInteractionResponse",
				ENV + "<StartInteractionResponse xmlns=\"urn:messages.ws.rightnow.com/v1\"><SessionToken>tok-42</SessionToken>"
						+ "</StartInteractionResponse>" + END);
		assertEquals("tok-42", token);
	}

	/**
	 * A Server fault carrying the caller's inner XML, inside the same envelope.
	 */
	private static String fault(String inner) {
		return ENV + "<soapenv:Fault><faultcode>soapenv:Server</faultcode>" + inner + "</soapenv:Fault>" + END;
	}

	/** Each request keeps its own endpoint, whatever request is made after it. */
	@Test
	public void requestPostsToItsOwnHostAfterAnotherIsMade() throws Exception {
		// Resetting before and after leaves only this test's call in the record and none for the
		// next test.
		Servers.reset();
		SoapRequest first = new SoapRequest("cm", SoapRequest.INTERACTION);
		// The zm request is made after the first and never executed; the recorded call below must
		// still name cm.
		new SoapRequest("zm", SoapRequest.INTERACTION);
		// The call is recorded as host:action.
		first.execute(null);
		assertEquals(Arrays.asList("cm:StartInteraction"), Servers.soapCalls());
		Servers.reset();
	}

	@Test
	public void faultStringAndSessionExpiredType() {
		SoapResponseErrorException expired = new SoapResponseErrorException(
				fault("<faultstring>Access Denied: Session Expired</faultstring><detail><faultstring>second</faultstring></detail>"));
		assertEquals("Access Denied: Session Expired", expired.getMessage());
		assertEquals(SoapResponseErrorException.ERROR_SESSION_EXPIRED, expired.getErrorType());

		SoapResponseErrorException other = new SoapResponseErrorException(
				fault("<faultstring>Invalid ID: No such Answer</faultstring>"));
		assertEquals("Invalid ID: No such Answer", other.getMessage());
		// Any other message gives type -1.
		assertEquals(-1, other.getErrorType());
	}

	@Test
	public void faultWithoutFaultStringOrWithBadXml() {
		// With no faultstring at all, the message is "Unknown error" and the type is -1.
		SoapResponseErrorException none = new SoapResponseErrorException(fault(""));
		assertEquals("Unknown error", none.getMessage());
		assertEquals(-1, none.getErrorType());

		// Truncated XML does not make the constructor throw; the message starts with a fixed
		// prefix, and the type stays -1.
		SoapResponseErrorException bad = new SoapResponseErrorException("<soapenv:Fault><faultcode>x</soapenv:Fault");
		assertTrue(bad.getMessage(), bad.getMessage().startsWith("Wrong input xml string: "));
		assertEquals(-1, bad.getErrorType());
	}
}
