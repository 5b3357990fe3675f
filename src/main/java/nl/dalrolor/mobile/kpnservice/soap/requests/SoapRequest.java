/*
 * Builds one SOAP call for a named web-service method, sends it over HTTP and parses the XML reply
 * into fields that callers read through the getters afterwards. A caller constructs the request
 * with a host key and method name, sets the ids, search text or rate value that method needs, then
 * calls execute once. execute builds the envelope from those fields and sends it as a POST, or as
 * a plain GET for the non-omit report. It then hands the reply text to the parser for that method
 * and reports success or failure to the manager passed in. Report replies are forwarded to the
 * menu parser singleton instead of being stored here.
 */
package nl.dalrolor.mobile.kpnservice.soap.requests;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.dalrolor.mobile.kpnservice.KpnService;
import nl.dalrolor.mobile.kpnservice.soap.SoapHelper;
import nl.dalrolor.mobile.kpnservice.soap.exceptions.SoapResponseErrorException;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.ContentResult;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The object carries both the inputs and the outputs of one call, so its fields must be set before
 * execute and its results read after it.
 */
public class SoapRequest {
	
	/**
	 * Method names that select the envelope built in getEnvelope and the parser chosen in execute;
	 * RAPPORT with isOmit set is the omit-report path, and OMIT_RAPPORT and
	 * RATED_STORAGE_FILE_NAME are not read in this class.
	 */
	public static final String INTERACTION = "StartInteraction";
	public static final String POPULAR = "GetPopularContent";
	public static final String CONTENT = "GetContent";
	public static final String RATE = "RateContent";
	public static final String SEARCH = "SearchContent";
    public static final String RAPPORT = "RunAnalyticsReport";
    public static final String OMIT_RAPPORT = "RunAnalyticsReport2";
    public static final String RECOMMENDED = "GetRecommendedContent";
    public static final String RATED_STORAGE_FILE_NAME = "RatedContent";

	private static final String TAG = "GetContentTask";
	private String mWsdlUrl;

	/**
	 * Starts true and is only ever set to false, so once one call has failed this object keeps
	 * reporting failure.
	 */
	boolean mSuccess = true;
    /**
     * Together with methodName equal to RAPPORT, chooses the POSTed omit report over the GET of
     * the menu file.
     */
    boolean isOmit = false;

	private String methodName;
	private String sessionToken, mSearchString;
	private String dbHost;

	private int mProductId;
	private int mCategoryId;
	private int mContentId;
	private int mRateValue;
	private String mPlainResponse;
	private ArrayList<PopularResult> mPopularResult;
	private ContentResult mContentResult;
	private PopularResult parentPopular;

	SoapRequestManager.SoapRequestManagerCallbacks mCallbacks;

    private ArrayList<String> mRapportList = new ArrayList<String>();

    private HashMap<String, Object> tree;
    private JSONObject mMenuJson = new JSONObject();


	/**
	 * Request without RequestManager
	 * @param dbHostBuilder
	 * @param methodNameBuilder
	 */
	public SoapRequest(String dbHostBuilder,String methodNameBuilder){
		this.dbHost = dbHostBuilder;
		this.methodName = methodNameBuilder;
		// Unlike the callback constructor, an empty host is not replaced with the menu URL here.
		mWsdlUrl = SoapHelper.getSoapWsdlUrl(dbHost, methodName);
		
	}

	/**
	 * Request with RequestManager callbacks
	 * @param dbHostBuilder
	 * @param methodNameBuilder
	 * @param mCallbacksBuilder
	 */
	public SoapRequest(String dbHostBuilder,String methodNameBuilder,
					   SoapRequestManager.SoapRequestManagerCallbacks mCallbacksBuilder){
		this.dbHost = dbHostBuilder;
		this.methodName = methodNameBuilder;
		mCallbacks = mCallbacksBuilder;
		// TextUtils.isEmpty is true for both null and "", so either one makes this request point
		// at the fixed menu file instead of a service URL.
		if (TextUtils.isEmpty(dbHostBuilder)) mWsdlUrl = "http://menu.example/menu.json";
		else mWsdlUrl = SoapHelper.getSoapWsdlUrl(dbHost, methodName);
	}

    /**
     * Request with RequestManager callbacks
     * @param dbHostBuilder
     * @param methodNameBuilder
     * @param isOmit
     * @param mCallbacksBuilder
     */
    public SoapRequest(String dbHostBuilder, String methodNameBuilder, boolean isOmit,
                       SoapRequestManager.SoapRequestManagerCallbacks mCallbacksBuilder){
        this.dbHost = dbHostBuilder;
        this.methodName = methodNameBuilder;
        mCallbacks = mCallbacksBuilder;
        // This constructor is the only one that can set isOmit, so the omit-report branch of
        // execute and getEnvelope is reached only through it.
        mWsdlUrl = SoapHelper.getSoapWsdlUrl(dbHost, methodName);
        this.isOmit = isOmit;
    }

	private String getSearchString() {
		return mSearchString;
	}


	public void setSearchString(String searchString) {
		this.mSearchString = searchString;
	}
	public String getPlainResponse() {
		return mPlainResponse;
	}

	public int getRateValue() {
		// Zero counts as unset, so a rate of 0 can never be sent; the NullPointerException
		// surfaces from getEnvelope when a RATE envelope is built.
		if(mRateValue == 0)
			throw  new NullPointerException("RateValue required");
		return mRateValue;
	}


	public void setRateValue(int rateValue) {
		this.mRateValue = rateValue;
	}


	public int getProductId() {
		// SEARCH is exempt because the search reply is parsed by parseGetPopularContentResponse,
		// which calls this getter for every item even though a search has no product filter.
		if(mProductId == 0 && !SEARCH.equals(methodName))
			throw new NullPointerException("ProductId required");
		return mProductId;
	}


	public void setProductId(int productId) {
		this.mProductId = productId;
	}


	public int getCategoryId() {
		if(mCategoryId == 0 && !SEARCH.equals(methodName))
			throw new NullPointerException("CategoryId required");
		return mCategoryId;
	}


	/**
	 * The Integer is unboxed on assignment, so passing null throws NullPointerException here.
	 */
	public void setCategoryId(Integer categoryId) {
		this.mCategoryId = categoryId;
	}


	public int getContentId() {
		if(mContentId == 0)
			throw new NullPointerException("ContentId required");
		return mContentId;
	}


	public void setContentId(Integer contentId) {
		this.mContentId = contentId;
	}


	public void setRequestArguments() {
		
	}


	public PopularResult getParentPopular() {
		return parentPopular;
	}


	/**
	 * Copies the content, product and category ids from the chosen item, which is what CONTENT,
	 * RECOMMENDED and RATE envelopes read; the item is also attached to the parsed ContentResult.
	 */
	public void setParentPopular(PopularResult parentPopular) {
		this.parentPopular = parentPopular;
		setContentId(parentPopular.getId());
		setProductId(parentPopular.getProductId());
		setCategoryId(parentPopular.getCategoryId());
	}



	public ContentResult getResultContent() {
		return mContentResult;
	}


	public ArrayList<PopularResult> getResultPopular() {
		return mPopularResult;
	}


	public String getSessionToken() {
		return sessionToken;
	}


	/**
	 * Used when a session token from an earlier StartInteraction call is already known; it
	 * delegates to the two-argument constructor, so no callbacks are set.
	 */
	public SoapRequest(String dbHost, String methodName, String sessionToken) {
		this(dbHost, methodName);
		this.sessionToken = sessionToken;
	}


	/**
	 * Callers get no return value; they read getSessionToken, getResultPopular, getResultContent
	 * or getPlainResponse afterwards, depending on methodName.
	 */
	public void execute(final SoapRequestManager srManager) throws SoapResponseErrorException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient(); 

		// Set connection and socket timeouts
	    HttpParams params = httpClient.getParams();
	    // Both values are in milliseconds: 20 seconds to connect and 25 seconds of socket
	    // inactivity before a read fails with an IOException.
	    HttpConnectionParams.setConnectionTimeout(params, 20000);
	    HttpConnectionParams.setSoTimeout(params, 25000);
	    
	    // With this on, the POST sends an Expect: 100-continue header and waits for the server's
	    // go-ahead before sending the body.
	    HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);
	    
	    HttpUriRequest request;

        // The non-omit report is fetched as a plain menu file
        if(methodName.equals(RAPPORT) && !isOmit)
        {
            // The URL is overwritten here, so whatever the constructor computed for the report is
            // ignored on this path.
            mWsdlUrl = "http://menu.example/menu.json";
            request = new HttpGet(mWsdlUrl);
        }
        else
        {
            request = new HttpPost(mWsdlUrl);
        }

		Log.i(this.getClass().getName()+"   :  mWsdlURL",mWsdlUrl);
		// The envelope is built for every method, including the GET path where it is never sent,
		// so an unknown method name or a missing required id throws here before any network I/O.
		String requestString = getEnvelope();
        // Execute the http request

        try{
            // Only the POST carries headers and a body; the report GET goes out bare.
            if (request instanceof HttpPost) {
                setHeaders((HttpPost) request);
                StringEntity entity = new StringEntity(requestString, "UTF-8");
                ((HttpPost) request).setEntity(entity);
            }

            ResponseHandler<String> responseHandler = new ResponseHandler<String>(){

                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    HttpEntity entity = response.getEntity();
                    StringBuffer out = new StringBuffer();
                    // The whole body is read into memory and decoded with the platform default
                    // charset, since the String constructor is given no charset.
                    byte[] b = EntityUtils.toByteArray(entity);
                    out.append(new String(b, 0, b.length));

                    return out.toString();
                }
            };

            // Blocks the calling thread until the response arrives or a timeout fires.
            mPlainResponse = httpClient.execute(request, responseHandler);

            Log.i(this.getClass().getName()+"   :  RESPONSE",mPlainResponse);


			// The check is case-insensitive, so "SOAPENV:Fault" is caught as well as
			// "soapenv:Fault".
			if(mPlainResponse.toLowerCase().contains("soapenv:fault"))
			{
				// The flag is cleared before throwing so the finally block still reports failure
				// to the manager while the exception travels to the caller.
				mSuccess = false;
				throw new SoapResponseErrorException(mPlainResponse);
			}

	
			// Android's pull parser reads straight from the buffered reply string; each parse
			// method walks it from the start event to END_DOCUMENT.
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(mPlainResponse));		


			// The session token found here overwrites the field and is read later through
			// getSessionToken by whatever builds the follow-up requests.
			if(methodName.equals(INTERACTION)) sessionToken = parseStartInteractionResponse(parser);

			else if
			(methodName.equals(POPULAR) || methodName.equals(RECOMMENDED)) mPopularResult = parseGetPopularContentResponse(parser);

			else if
			(methodName.equals(CONTENT)) mContentResult = parseGetContentResponse(parser);

			else if
			(methodName.equals(SEARCH)) mPopularResult = parseGetPopularContentResponse(parser);

            else if
            (methodName.equals(RAPPORT) && isOmit) MenuParser.getInstance().receiveOmitRapport(parseGetRapportResponse(parser), dbHost, mCallbacks);
            else if
            (methodName.equals(RAPPORT)) MenuParser.getInstance().receiveRapport(mPlainResponse, mCallbacks);

		} catch (XmlPullParserException xppe){
			// Parse and network failures are logged and turned into a false success flag rather
			// than thrown, so the caller only learns of them through the manager callback.
			Log.e(TAG, "Parser exception", xppe);
			mSuccess = false;
		} catch (UnknownHostException e) {
			Log.e(TAG, "UnknownHostException", e);
			mSuccess = false;
		} catch (IOException e) {
			Log.e(TAG, "IOException", e);
			mSuccess = false;
		} finally {
			// Runs on success, failure and thrown exceptions alike, releasing the client's
			// connections because each execute creates its own client.
			httpClient.getConnectionManager().shutdown();
			// The manager may be null, in which case nothing is notified and the caller must
			// inspect the result getters itself.
			if(srManager != null)srManager.onRunRequestCompleted(mSuccess);

		}
		
	}




	/**
	 * SOAPAction is the quoted string "run", and the cache headers keep intermediaries from
	 * replaying an old reply.
	 */
	private void setHeaders(HttpPost httpPost) {
		// set headers for post communication
		httpPost.setHeader("SOAPAction", "\"run\"");
		httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
		httpPost.setHeader("Accept", "text/xml");
		httpPost.setHeader("Cache-Control", "no-cache");
		httpPost.setHeader("Pragma", "no-cache");
	}
	
	private String getEnvelopeHeader(){
		String mUserName, mPassword;

        // Picks one of two user accounts and, for the second, one of two passwords by host key;
        // dbHost must be non-null here or equals throws.
        if( methodName.equals(RAPPORT) && dbHost.equals("mobile") )
        {
            mUserName = "API_app";
            mPassword = "PASSWORD_PLACEHOLDER_1";
        }
        else
        {
            mUserName = "api_gebruiker";
            if(dbHost.equals("mobile")) mPassword = "PASSWORD_PLACEHOLDER_2";
            else mPassword = "PASSWORD_PLACEHOLDER_3";
        }

		// Inserts the chosen user name and password into a WS-Security UsernameToken whose
		// password type is plain text.
		return String.format("<soapenv:Header>" +
				"<v1:ClientInfoHeader>" +
				"<v1:AppID>APP_ID_PLACEHOLDER</v1:AppID>" +
				"</v1:ClientInfoHeader>" +
				"<o:Security xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" soapenv:mustUnderstand=\"1\">" +
				"<o:UsernameToken>" +
				"<o:Username>%s</o:Username>" +
				"<o:Password type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-" +
				"token-profile-1.0#PasswordText\">%s</o:Password>" +
				"</o:UsernameToken>" +
				"</o:Security>" +
				"</soapenv:Header>", mUserName, mPassword);
	}
	
	/**
	 * Each branch fills a fixed body with the fields that method needs; for example
	 * GetPopularContent with product 5 and category 12 gets id="5" and id="12" in its two filter
	 * ID elements.
	 */
	private String getEnvelope(){
		String envelope;
        if(methodName.equals(INTERACTION)){
            envelope = getEnvelopTemplate(
                "<soapenv:Body>" +
                "<v1:StartInteraction>" +
                "<v1:AppIdentifier>APP_ID_PLACEHOLDER</v1:AppIdentifier>" +
                "<v1:UserIPAddress>0.0.0.0</v1:UserIPAddress>" +
                "</v1:StartInteraction>" +
                "</soapenv:Body>"
            );
        }
        else if(methodName.equals(POPULAR)){
                // Asks for at most 10 items matching both the product and the category filter;
                // getProductId and getCategoryId throw if either is still zero.
                envelope = getEnvelopTemplate(
                    String.format(
                        "<soapenv:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                        "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                        "<GetPopularContent xmlns=\"urn:messages.ws.rightnow.com/v1\">" +
                        "<SessionToken>%s</SessionToken>" +
                        "<ContentSearch>" +
                        "<Filters xmlns=\"urn:knowledge.ws.rightnow.com/v1\">" +
                        "<ContentFilterList xsi:type=\"ServiceProductContentFilter\">" +
                        "<ServiceProduct>" +
                        "<ID id=\"%s\" xmlns=\"urn:base.ws.rightnow.com/v1\"></ID>" +
                        "</ServiceProduct>" +
                        "</ContentFilterList>" +
                        "<ContentFilterList xsi:type=\"ServiceCategoryContentFilter\">" +
                        "<ServiceCategory>" +
                        "<ID id=\"%s\" xmlns=\"urn:base.ws.rightnow.com/v1\"></ID>" +
                        "</ServiceCategory>" +
                        "</ContentFilterList>" +
                        "</Filters>" +
                        "<ValidNullFields xsi:nil=\"true\" xmlns=\"urn:knowledge.ws.rightnow.com/v1\"></ValidNullFields>" +
                        "</ContentSearch>" +
                        "<Limit>10</Limit>" +
                        "</GetPopularContent>" +
                        "</soapenv:Body>",
                        sessionToken, getProductId(), getCategoryId()
                    )
                );
        }
        else if(methodName.equals(CONTENT)){
            // Requests a single answer by content id with the listed sections marked nil.
            envelope = getEnvelopTemplate(
                String.format(
                    "<soapenv:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                    "<GetContent xmlns=\"urn:messages.ws.rightnow.com/v1\">" +
                    "<SessionToken>%s</SessionToken>" +
                    "<ContentTemplate xsi:type=\"q1:AnswerContent\" xmlns:q1=\"urn:knowledge.ws.rightnow.com/v1\">" +
                    "<ID id=\"%s\" xmlns=\"urn:base.ws.rightnow.com/v1\"></ID>" +
                    "<q1:Categories xsi:nil=\"true\"></q1:Categories>" +
                    "<q1:CommonAttachments xsi:nil=\"true\"></q1:CommonAttachments>" +
                    "<q1:FileAttachments xsi:nil=\"true\"></q1:FileAttachments>" +
                    "<q1:GuidedAssistance xsi:nil=\"true\"></q1:GuidedAssistance>" +
                    "<q1:Keywords xsi:nil=\"true\"></q1:Keywords>" +
                    "<q1:Products xsi:nil=\"true\"></q1:Products>" +
                    "<q1:Question xsi:nil=\"true\"></q1:Question>" +
                    "<q1:Solution xsi:nil=\"true\"></q1:Solution>" +
                    "<q1:URL xsi:nil=\"true\"></q1:URL>" +
                    "</ContentTemplate>" +
                    "<SecurityOptions></SecurityOptions>" +
                    "<ViewOrigin>" +
                    "<ID id=\"1\" xmlns=\"urn:base.ws.rightnow.com/v1\"></ID>" +
                    "</ViewOrigin>" +
                    "</GetContent>" +
                    "</soapenv:Body>",
                    sessionToken, getContentId()
                )
            );
        }
        else if(methodName.equals(RECOMMENDED)){
            // Asks for up to 7 items recommended from the given content id; its reply is parsed
            // the same way as popular content.
            envelope = getEnvelopTemplate(
                String.format(
                    "<soapenv:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                    "<GetRecommendedContent xmlns=\"urn:messages.ws.rightnow.com/v1\">" +
                    "<SessionToken>%s</SessionToken>" +
                    "<Content xsi:type=\"q1:AnswerContent\" xmlns:q1=\"urn:knowledge.ws.rightnow.com/v1\">" +
                    "<ID id=\"%s\" xmlns=\"urn:base.ws.rightnow.com/v1\"></ID>" +
                    "</Content>" +
                    "<Limit>7</Limit>" +
                    "</GetRecommendedContent>" +
                    "</soapenv:Body>",
                    sessionToken, getContentId()
                )
            );
        }
        else if(methodName.equals(RATE)){
            // Sends the rate value as the Rate ID, with a fixed Scale ID of 2; a rate value of 0
            // throws in getRateValue.
            envelope = getEnvelopTemplate(
                String.format(
                    "<soapenv:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                    "<RateContent xmlns=\"urn:messages.ws.rightnow.com/v1\">" +
                    "<SessionToken>%s</SessionToken>" +
                    "<Content xsi:type=\"q1:AnswerContent\" xmlns:q1=\"urn:knowledge.ws.rightnow.com/v1\">" +
                    "<ID id=\"%s\" xmlns=\"urn:base.ws.rightnow.com/v1\"></ID>" +
                    "</Content>" +
                    "<Rate>" +
                    "<ID id=\"%s\" xmlns=\"urn:base.ws.rightnow.com/v1\"></ID>" +
                    "</Rate>" +
                    "<Scale>" +
                    "<ID id=\"2\" xmlns=\"urn:base.ws.rightnow.com/v1\"></ID>" +
                    "</Scale>" +
                    "</RateContent>" +
                    "</soapenv:Body>",
                    sessionToken, getContentId(), getRateValue()
                )
            );
        }
        else if(methodName.equals(SEARCH)){
            // Escape the user's search terms so they cannot break the XML
            String searchString = getSearchString();
            // htmlEncode turns, for example, "a<b & c" into "a&lt;b &amp; c"; a null search string
            // stays null and String.format writes the literal text "null".
            envelope = getEnvelopTemplate(
                String.format(
                    "<soapenv:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                    "<SearchContent xmlns=\"urn:messages.ws.rightnow.com/v1\">" +
                    "<SessionToken>%s</SessionToken>" +
                    "<SearchTerms>%s</SearchTerms>" +
                    "<Filters xsi:nil=\"true\" />" +
                    "<IncludeRelatedSearches>true</IncludeRelatedSearches>" +
                    "<IncludeSpellingSuggestions>true</IncludeSpellingSuggestions>" +
                    "<Limit>10</Limit>" +
                    "</SearchContent>" +
                    "</soapenv:Body>",
                    sessionToken, searchString == null ? null : TextUtils.htmlEncode(searchString)
                )
            );
        }
        else if(methodName.equals(RAPPORT) && isOmit)
        {
            // The omit report and the plain report share this body and differ only in which
            // host-to-report-id lookup supplies the ID.
            envelope = getEnvelopTemplateRapport(
                String.format(
                    "<soapenv:Body> " +
                    "<v1:RunAnalyticsReport>" +
                    "<v1:AnalyticsReport>" +
                    "<v11:ID id=\"%s\"/>" +
                    "</v1:AnalyticsReport>" +
                    "</v1:RunAnalyticsReport>" +
                    "</soapenv:Body>",
                    SoapHelper.getOmitDBHostID(dbHost)
                )
            );
        }
        else if(methodName.equals(RAPPORT))
        {
            // This envelope is built, but execute sends RAPPORT without isOmit as a GET without a
            // body, so it is never transmitted.
            envelope = getEnvelopTemplateRapport(
                String.format(
                    "<soapenv:Body> " +
                    "<v1:RunAnalyticsReport>" +
                    "<v1:AnalyticsReport>" +
                    "<v11:ID id=\"%s\"/>" +
                    "</v1:AnalyticsReport>" +
                    "</v1:RunAnalyticsReport>" +
                    "</soapenv:Body>",
                    SoapHelper.getDBHostID(dbHost)
                )
            );
        }
        else{
            // Any method name not handled above ends here, including OMIT_RAPPORT, which is only a
            // constant and not a method this builder knows.
            throw new NullPointerException("Incorrect method name: [" + methodName + "]");
        }

		return envelope;
	}
	
	/**
	 * Report calls declare the v1_2 namespaces, including v11, which the report body uses as the
	 * prefix of its ID element.
	 */
	private String getEnvelopTemplateRapport(String bodyEnvelop){
        return String.format("<soapenv:Envelope " +
                "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:v1=\"urn:messages.ws.rightnow.com/v1_2\"" +
                " xmlns:v11=\"urn:base.ws.rightnow.com/v1_2\"" +
                " xmlns:v12=\"urn:objects.ws.rightnow.com/v1_2\">" +
                getEnvelopeHeader() +
                "%s</soapenv:Envelope>",
                bodyEnvelop);
    }

	/**
	 * The other methods only need the v1 messages namespace, because their bodies declare the
	 * remaining namespaces inline.
	 */
	private String getEnvelopTemplate(String bodyEnvelop){
		return String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:v1=\"urn:messages.ws.rightnow.com/v1\">" +
                getEnvelopeHeader() +
                "%s</soapenv:Envelope>",
                bodyEnvelop);
	}

	/**
	 * Remembers the name of the last opened tag so a TEXT event can be tied to it; the last text
	 * seen under SessionToken wins, and null is returned if none appears.
	 */
	private String parseStartInteractionResponse(XmlPullParser parser) throws XmlPullParserException{
		String currentTag = null, sessionToken = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
			try {

				if(eventType == XmlPullParser.START_TAG) {
					currentTag = parser.getName();
				} else if(eventType == XmlPullParser.TEXT) {
					// Whitespace text between child tags also counts as a TEXT event, so a later
					// text event still under SessionToken would replace the value.
					if("SessionToken".equals(currentTag)){
						sessionToken = parser.getText();
					}
				}
				eventType = parser.next();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		return sessionToken;
	}

    private List<String> parseGetRapportResponse(String strReponse)
    {
        return null;
    }

    /**
     * Collects the text of every Row element in document order, for example two rows give a
     * two-item list; an IOException stops the walk and returns the rows read so far.
     */
    private List<String> parseGetRapportResponse(XmlPullParser parser) throws XmlPullParserException
    {
        LinkedList<String> resultAll = new LinkedList<String>();
        String currentTag = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
            try {

                if(eventType == XmlPullParser.START_TAG) {
                    currentTag = parser.getName();
                } else if(eventType == XmlPullParser.TEXT) {
                    if("Row".equals(currentTag))
                    {
                       resultAll.add(parser.getText());
                    }
                }
                eventType = parser.next();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return resultAll;
    }

	/**
	 * Builds one PopularResult per SummaryContentList element, stamped with this request's host,
	 * category and product, and drops any whose id appears in the service's omit lists.
	 */
	private ArrayList<PopularResult> parseGetPopularContentResponse(XmlPullParser parser) throws XmlPullParserException{
		ArrayList<PopularResult> resultAll = new ArrayList<PopularResult>();
		PopularResult currentObject;
		boolean isObjectGroup = false;
        boolean insideIncorrectGroup = false;
		boolean omittedContent = false;
		String currentTag = null; 
		String objectId = null;
		String objectTitle = null;
		int eventType = parser.getEventType();
	
		while (eventType != XmlPullParser.END_DOCUMENT){
			try {
				if(eventType == XmlPullParser.START_TAG) {
					currentTag = parser.getName();
					// Entering an item starts collecting its id and title.
					if("SummaryContentList".equals(currentTag)) isObjectGroup = true;	
					// ID elements nested in ContentOrigin belong to the origin, not the item, so
					// this flag stops them from overwriting objectId.
					if("ContentOrigin".equals(currentTag)) insideIncorrectGroup = true;
					// The item id is read from the id attribute, not from element text.
					if("ID".equals(currentTag) && isObjectGroup && !insideIncorrectGroup) {
                        objectId = parser.getAttributeValue(null, "id");
                    }
				} else if(eventType == XmlPullParser.TEXT) {
					// currentTag keeps the last opened tag name, so this title text is only picked
					// up while Title is the most recent start tag.
					if("Title".equals(currentTag)) objectTitle = parser.getText();
				} else if(eventType == XmlPullParser.END_TAG){
					if(isObjectGroup){
                        String endTag = parser.getName();
                        if("ContentOrigin".equals(endTag)) insideIncorrectGroup = false;
                        // The item is completed only on its closing tag, after its id and title
                        // have both been seen.
                        if("SummaryContentList".equals(endTag)){
                            currentObject = new PopularResult();
                            currentObject.setId(objectId);
                            currentObject.setTitle(objectTitle);
                            currentObject.setDbHost(dbHost);
                            currentObject.setCategoryId(getCategoryId());
                            currentObject.setProductId(getProductId());

                            // Skip content whose id is in one of the omit lists
                            omittedContent = false;
                            // Each map value is a list of ids to hide; every entry is cast to
                            // String, so the lists must hold strings.
                            Map<String, ArrayList<Object>> mMap = KpnService.getInstance().getOmit();
                            for (Map.Entry<String, ArrayList<Object>> entry : mMap.entrySet()) {
                                    for (Object l : entry.getValue())
                                    {
                                        Log.i(TAG + " : FILTERING", "id " + l);
                                        // The id is turned into a string for the comparison, so an
                                        // id of 42 matches the list entry "42".
                                        if((((String) l).equals((currentObject.getId() + ""))))
                                        {
                                            omittedContent = true;
                                            // Leaves only the inner loop; the remaining lists are
                                            // still scanned, but the flag stays true, so the item
                                            // is skipped either way.
                                            break;
                                        }
                                    }
                            }

                            if(!omittedContent)
                            {
                                resultAll.add(currentObject);
                            }
                            else
                            {
                                Log.i(TAG + " : SKIPPED", "id " + currentObject.getId() + " title" + currentObject.getTitle());
                            }
                            // Clearing the flag makes ID tags outside an item, such as those after
                            // the list, be ignored until the next SummaryContentList opens.
                            isObjectGroup = false;
                        }
					}
				}
				eventType = parser.next();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			} catch (NullPointerException ne) {
			    // A NullPointerException, such as from getCategoryId or getProductId when an id is
			    // zero on a non-search request, ends parsing and returns the items collected so
			    // far.
			    ne.printStackTrace();
			    break;
			}
		}
		return resultAll;
	}

	/**
	 * Returns a result for the first Content element to close, or null if none closes before the
	 * document or an IOException ends the walk.
	 */
	private ContentResult parseGetContentResponse(XmlPullParser parser) throws XmlPullParserException{
		ContentResult contentResult;
		String currentTag = null, objectTitle = null, objectSolution = null;
		int objectId = -1;
		boolean isObjectGroup = false, isAttributeSet = false;
		int eventType = parser.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT){
			try {

				if(eventType == XmlPullParser.START_TAG) {
					currentTag = parser.getName();
					// The id is taken only from the first ID element after Content opens;
					// isAttributeSet blocks later nested IDs from replacing it.
					if("Content".equals(currentTag)) isObjectGroup = true;
					if(isObjectGroup && !isAttributeSet && "ID".equals(currentTag)) 
						try{
							final String attr = parser.getAttributeValue(null, "id");
							objectId = Integer.parseInt(attr);
							isAttributeSet = true;
						}catch(NullPointerException npe){
							Log.e(TAG, "Can not get content id from response", npe);
						}
				} else if(eventType == XmlPullParser.TEXT) {
					if("Solution".equals(currentTag)) objectSolution = parser.getText();
					if("Question".equals(currentTag)) objectTitle = parser.getText();
				} else if(eventType == XmlPullParser.END_TAG){
					// The rate always starts at 0, and the item this request was opened from is
					// attached so the caller can get back to its list entry.
					if("Content".equals(parser.getName())){
						contentResult = new ContentResult();
						contentResult.setId(objectId);
						contentResult.setTitle(objectTitle);
						contentResult.setSolution(objectSolution);
						contentResult.setRate(0);
						contentResult.setClickedParent(parentPopular);
						return contentResult;
					}
				}
				eventType = parser.next();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		return null;
	}

	/**
	 * Declares a completion callback that receives the success flag; execute itself notifies the
	 * SoapRequestManager passed to it.
	 */
	public interface SoapRequestCallbacks {

		public void onRunRequestCompleted(boolean isSuccess);
	}

}
