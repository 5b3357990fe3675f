/*
 * Wraps a SOAP fault response as a checked exception whose message is the text of the response's
 * faultstring, extracted by a pull parser while the constructor runs. That parse also sets an
 * error type that callers read to detect an expired session.
 */
package nl.dalrolor.mobile.kpnservice.soap.exceptions;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapResponseErrorException extends Exception {
  private static final String INCORRECT_XML = "Wrong input xml string: ";
  public static final int ERROR_SESSION_EXPIRED = 1;

  private String mDetailMessage;
  private String mPlainSoapResponse;
  /**
   * Stays -1 unless the fault text mentions a session expiry.
   */
  private int mErrorType = -1;

  /**
   * Leaves mDetailMessage null, so getMessage returns null.
   */
  public SoapResponseErrorException() {
    super();
  }

  public SoapResponseErrorException(String xmlSoapErrorResponse) {
    super("SOAP server return error. Use getMessage() to get details.");
    mPlainSoapResponse = xmlSoapErrorResponse;
    mDetailMessage = parseMessage(mPlainSoapResponse);
  }

  public int getErrorType() {
    return mErrorType;
  }

  /**
   * Case-insensitive substring match: "Session Expired, log in" yields ERROR_SESSION_EXPIRED.
   */
  private void setErrorType(String mDetailMessage) {
    if ( mDetailMessage.toLowerCase().contains("session expired")) {
      mErrorType = ERROR_SESSION_EXPIRED;
    }
  }

  @Override
  public String getMessage() {
    return mDetailMessage;
  }

  // Returns the text of the first <faultstring> element of the SOAP response.
  private String parseMessage(String xml) {
    XmlPullParser xmlPullParse = Xml.newPullParser();
    String ret = null, curTag = null;
    try {
      xmlPullParse.setInput(new StringReader(xml));
    } catch (XmlPullParserException e) {
      // Parse failures become the message text instead of being thrown from the constructor.
      return INCORRECT_XML + e.getMessage();
    }
    try {
      for (int event = xmlPullParse.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlPullParse.next()) {
        if (event == XmlPullParser.START_TAG) {
          curTag = xmlPullParse.getName();
        } else if (event == XmlPullParser.TEXT) {
          if ("faultstring".equals(curTag)) {
            ret =  xmlPullParse.getText();
            setErrorType(ret);
            return ret;
          }
        }
      }
      // Reached when the document ends without any faultstring text; the error type stays -1.
      ret = "Unknown error";
    } catch (IOException e) {
      ret = INCORRECT_XML + e.getMessage();
    } catch (XmlPullParserException e) {
      ret = INCORRECT_XML + e.getMessage();
    }
    return ret;
  }
}
