/*
 * Runs one SOAP call, chosen by the method name given to the constructor, on an AsyncTask
 * background thread and hands its result to the launching Activity, which must implement
 * SoapRequestManagerCallbacks. The constructors pick the host and input (a menu category, a
 * popular result or a content result) and load that host's stored session token. onPreExecute dims
 * a progress overlay, doInBackground runs runRequest, which fills the result fields, and
 * onPostExecute clears the overlay and fires the callback that matches the method name.
 * SoapRequest objects run synchronously with this object as their callback, so
 * onRunRequestCompleted can clear mSuccess mid-run and stop the report loop.
 */
package nl.dalrolor.mobile.kpnservice.soap.requests;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.soap.SoapHelper;
import nl.dalrolor.mobile.kpnservice.soap.exceptions.SoapResponseErrorException;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.ContentResult;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;
import nl.dalrolor.mobile.kpnservice.utils.Helper;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData;

public class SoapRequestManager extends AsyncTask<Void, Void, Void> implements SoapRequest.SoapRequestCallbacks {

	private static final String TAG = "SoapRequestManager";

	private Activity mActivity;
	private Context mContext;
	private String mMethodName;
	private MenuData.Category mSubject; // Can be null
	private String mDbHost;
	private String mSessionToken;
	private boolean mTokensSaved;
	/**
	 * Input for GetContent and GetRecommendedContent when the manager is built from a popular
	 * result; null otherwise.
	 */
	private PopularResult mPopularResult;
	/**
	 * Input content result, either the one being rated or the one whose id GetContent falls back
	 * on; the GetContent reply goes to mContentResultResponse instead.
	 */
	private ContentResult mContentResult;
	/**
	 * Shared output of GetPopularContent and GetRecommendedContent; null if the request failed or
	 * never ran.
	 */
	private ArrayList<PopularResult> mPopularResultList;
	private ContentResult mContentResultResponse;

	private SoapRequestManagerCallbacks mCallbacks;
	private FrameLayout mProgressBarLayout;
	private String mSearchString;
	private boolean mResponseDelivered = false;
	
	/**
	 * Written on the background thread by RateContent and passed to onRateContentCompleted.
	 */
	boolean isRateContentSent = false; 
	/**
	 * Read on the background thread, where it stops the report loop, and in onPostExecute, where
	 * it chooses between fireCallback and onRapportFailed.
	 */
	boolean mSuccess =true;

	public interface SoapRequestManagerCallbacks {
		void onGetPopularContentCompleted(ArrayList<PopularResult> result,
				MenuData.Category subject);

		void onGetContentCompleted(ContentResult result);

		void onStartInteractionCompleted(boolean result);

		void onGetRecommendedContentCompleted(ArrayList<PopularResult> result);

		void onRateContentCompleted(ContentResult result, boolean rateResult);
		void onRapportCompleted();
		void onRapportFailed();
	}

	/**
	 * Leaves host and token null, so with this constructor only StartInteraction and the report
	 * request work, since both read their hosts from SoapHelper.
	 */
	public SoapRequestManager(Activity activity, String methodName) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
		// The cast throws ClassCastException at construction if the activity does not implement
		// SoapRequestManagerCallbacks.
		mCallbacks = (SoapRequestManagerCallbacks) activity;
		mMethodName = methodName;
	}

	public SoapRequestManager(Activity activity, String methodName,
			String dbHost) {
		this(activity, methodName);
		mDbHost = dbHost;
		// The token is read from storage once here, and refreshSessionToken replaces it after a
		// session-expired error. A null token makes checkInputArguments reject the four content
		// calls.
		mSessionToken = SoapHelper.getSoapToken(
				activity.getApplicationContext(), mDbHost);
	}

	public SoapRequestManager(Activity activity, String methodName,
			MenuData.Category subject) {
		this(activity, methodName, subject.getDbHost());
		mSubject = subject;
	}

	public SoapRequestManager(Activity activity, String methodName,
			PopularResult parent) {
		this(activity, methodName, parent.getDbHost());
		mPopularResult = parent;
	}

	public SoapRequestManager(Activity activity, String methodName,
			ContentResult parent) {
		// The host comes from the content's clicked parent, so if getClickedParent() returns null
		// this throws.
		this(activity, methodName, parent.getClickedParent().getDbHost());
		mContentResult = parent;
	}

	public SoapRequestManager(Activity activity, String methodName,
			ContentResult parent, String dbhost) {
		this(activity, methodName, dbhost);
		mContentResult = parent;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Only these four calls set mProgressBarLayout; StartInteraction and RateContent run
			// without an overlay.
			if ("GetPopularContent".equals(mMethodName) || 
					"GetContent".equals(mMethodName) || 
					"GetRecommendedContent".equals(mMethodName)|| "RunAnalyticsReport".equals(mMethodName)) {
				mProgressBarLayout = (FrameLayout) mActivity
						.findViewById(R.id.progressBarContainer);
				Helper.setAlphaTransparency(mProgressBarLayout,
						0.6F);
			}
		} catch (NullPointerException npe) {
			Log.e(TAG, "Can not get Progress bar", npe);
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
			// A session-expired error gets exactly one retry after a fresh
			// StartInteraction. A second failure is only printed, and the callback still fires
			// with whatever results are set.
			try {
				runRequest();
				isCancelled();
			} catch (NullPointerException npe) {
				// checkInputArguments lands here when the constructor left a needed field null.
				// The results stay null and, with mSuccess still true, onPostExecute fires the
				// callback with them.
				Log.e(TAG, "Incorrect constructor called", npe);
			} catch (SoapResponseErrorException error) {
				if (error != null) {
					if (SoapResponseErrorException.ERROR_SESSION_EXPIRED == error
							.getErrorType()) {
						Log.d(TAG,
								"SOAP session expired error, refreshing token...",
								error);
						// If the refresh itself fails, mSessionToken keeps its old value and the
						// retry runs with the old token.
						refreshSessionToken();
						try {
							runRequest();
							isCancelled();
						} catch (SoapResponseErrorException e) {
							e.printStackTrace();
						}
					} else {
						Log.e(TAG, "SOAP response error", error);
					}
				}
			}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (null != mProgressBarLayout) {
			Helper.clearAlphaTransparency(mProgressBarLayout, 0.f);
		}
		// mSuccess is cleared by onCancelled or by a failed RunAnalyticsReport request; other
		// methods report a failure through their callback's empty result.
		if (mSuccess) {
			fireCallback();
		}else{
			if(mMethodName.equals("RunAnalyticsReport")&&!mSuccess){
				cancel(true);
				mCallbacks.onRapportFailed();
			}
		}
		
	}

	/**
	 * Starts a new interaction on mDbHost synchronously and stores its token both in SoapHelper
	 * storage and in mSessionToken, which the retried request reads. On a SOAP or IO error both
	 * keep their old value.
	 */
	public void refreshSessionToken() {
		try {
			SoapRequest soapRequest = new SoapRequest(mDbHost,
					"StartInteraction");
			soapRequest.execute(this);
			String sessionId = soapRequest.getSessionToken();
			SoapHelper.saveSoapToken(mContext, mDbHost, sessionId);
			mSessionToken = sessionId;
		} catch (SoapResponseErrorException error) {
			error.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on mMethodName and stores the result in the field fireCallback later reads. Any
	 * name not listed, not just RunAnalyticsReport, falls through to the report request.
	 * SoapResponseErrorException propagates so doInBackground can retry after a session refresh.
	 */
	private void runRequest() throws SoapResponseErrorException {
		if ("StartInteraction".equals(mMethodName)) {
			mTokensSaved = saveSessionTokens();
		} else if ("GetPopularContent".equals(mMethodName)) {
			checkInputArguments();
			mPopularResultList = requestGetPopularContent();
		} else if ("GetContent".equals(mMethodName)) {
			String title = "";
			int id = 0;
			checkInputArguments();
			// Example: built from a PopularResult, mSubject is null, so the title and id come from
			// that result and the content is fetched by its id. The reply then gets that title and
			// a clicked parent that holds only mDbHost, since there is no subject id to set.
			if (null == mSubject && null != mPopularResult) {

				title = mPopularResult.getTitle();
				id = mPopularResult.getId();
				mContentResultResponse = requestGetContent(mPopularResult);
			} else {
				// A subject with a title page and an id supplies the title. Without a title, the
				// reply is returned with no title and no clicked parent.
				if (mSubject != null && !TextUtils.isEmpty(mSubject.getTitlePage())) {
					if (mSubject.getId() != null) {
						id = Integer.valueOf(mSubject.getId()).intValue();
						title = mSubject.getTitlePage();
					}
				}
				mContentResultResponse = requestGetContent();
			}
			if (!TextUtils.isEmpty(title) && null != mContentResultResponse) {
				mContentResultResponse.setTitle(title);

				// The parent carries the host and, from a subject, its id, so a later manager
				// built from this reply through the ContentResult constructor finds its host via
				// getClickedParent.
				PopularResult parent = new PopularResult();
				parent.setDbHost(mDbHost);
				if (null != mSubject) {
					if (null != mSubject.getId()) {
						int mId = Integer.valueOf(mSubject.getId());
						parent.setId(mId);
					}
					if( mSubject.getCrossNavs()!= null){
						mContentResultResponse.setCrossNavsList(mSubject.getCrossNavs());
					}
				}
				mContentResultResponse.setClickedParent(parent);
			}
		} else if ("GetRecommendedContent".equals(mMethodName)) {
			checkInputArguments();
			mPopularResultList = requestGetRecommendedContent();
		} else if ("RateContent".equals(mMethodName)) {
			checkInputArguments();
			isRateContentSent = requestRateContent();
		}else {
			requestGetRapportContent();
		}
	
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mSuccess =false;
	};

	private void fireCallback() {
		// Only five method names fire here; RunAnalyticsReport and unknown names fire nothing. An
		// IllegalStateException from the activity is logged and not rethrown.
		if (!isCancelled()) {
			try {
				if ("GetPopularContent".equals(mMethodName)) {
					mCallbacks.onGetPopularContentCompleted(mPopularResultList,
							mSubject);
				} else if ("GetContent".equals(mMethodName)) {
					mCallbacks.onGetContentCompleted(mContentResultResponse);
				} else if ("StartInteraction".equals(mMethodName)) {
					mCallbacks.onStartInteractionCompleted(mTokensSaved);
				} else if ("GetRecommendedContent".equals(mMethodName)) {
					mCallbacks
							.onGetRecommendedContentCompleted(mPopularResultList);
				} else if ("RateContent".equals(mMethodName)) {
					mCallbacks.onRateContentCompleted(mContentResult,isRateContentSent);
				}
				

			} catch (IllegalStateException stateExc) {
				Log.e(TAG, "Can not fire callback", stateExc);
			}
		}
		
	}

	/**
	 * Starts an interaction only for hosts with no stored token and leaves existing tokens alone.
	 * Any failure leaves the loop, so later hosts are not tried, and returns false, while hosts
	 * saved before it keep their new tokens. Example: A has a token, B and C have none; A is
	 * skipped and B is started, and if B fails, C is never tried.
	 */
	private boolean saveSessionTokens() {
		boolean success = true;
		try {
			java.util.Set<?> dbHosts = SoapHelper.getDbHostNames();
			String sessionId;
			String oldSessionId;
			for (Object name : dbHosts) {
				oldSessionId = SoapHelper.getSoapToken(mContext,
						name.toString());
				if (null == oldSessionId) {
					SoapRequest soapRequest = new SoapRequest(name.toString(),
							"StartInteraction");
					soapRequest.execute(this);
					sessionId = soapRequest.getSessionToken();
					SoapHelper.saveSoapToken(mContext, name.toString(),
							sessionId);
				}
			}
		} catch (NullPointerException npe) {
			Log.e(TAG, "dbHosts or sessionId might be null.", npe);
			success = false;
		} catch (SoapResponseErrorException error) {
			Log.e(TAG, "SOAP response error", error);
			success = false;
		} catch (IOException ioe) {
			Log.e(TAG, "IOException", ioe);
			success = false;
		}
		return success;
	}
	
	/**
	 * Runs the report for each id in SoapHelper's omit set and then once with an empty host. Each
	 * execute may call onRunRequestCompleted, so a failure clears mSuccess and the check at the
	 * top of the next pass ends the loop. The final empty-host request runs either way.
	 */
	private void requestGetRapportContent() throws SoapResponseErrorException{
		
		try{
			SoapRequest soapRequest;
			java.util.Set<?> omit = SoapHelper.getOmitDbHostId();
			for(Object name : omit){
				Log.i("SOAPREQUEST RAPPORT : ", name.toString());
				if(!mSuccess){
					break;
				}
				soapRequest = new SoapRequest(name.toString(),"RunAnalyticsReport",true,mCallbacks);
				soapRequest.execute(this);
			}
			soapRequest = new SoapRequest("","RunAnalyticsReport",mCallbacks);
			soapRequest.execute(this);
			Log.i("SOAPREQUEST RAPPORT : ", "FINISH");
			
		}catch(IOException e){
			e.printStackTrace();
		}

	}

	/**
	 * The product id comes from the subject's parent and the category id from the subject itself.
	 * An IO error returns null, which reaches the callback as a null list.
	 */
	private ArrayList<PopularResult> requestGetPopularContent()
			throws SoapResponseErrorException {
		ArrayList<PopularResult> result = null;
		try {
			SoapRequest soapRequest;
			int productId = mSubject.getParent().getDbProduct();
			int categoryId = Integer.valueOf(mSubject.getId());

			soapRequest = new SoapRequest(mSubject.getDbHost(),
					"GetPopularContent", mSessionToken);
			soapRequest.setProductId(productId);
			soapRequest.setCategoryId(categoryId);

			soapRequest.execute(this);

			result = soapRequest.getResultPopular();

		} catch (ArrayIndexOutOfBoundsException obe) {
			Log.e(TAG, "Incorrect arguments in execute", obe);
		} catch (IOException ioe) {
			Log.e(TAG, "IOException", ioe);
		}
		return result;
	}

	/**
	 * The content id comes from the subject when it has one, else from mContentResult when that id
	 * is positive; a zero or negative id leaves it unset. If the fallback is reached with
	 * mContentResult null, the NullPointerException ends in doInBackground's catch.
	 */
	private ContentResult requestGetContent() throws SoapResponseErrorException {
		ContentResult result = null;
		try {
			SoapRequest soapRequest;

			soapRequest = new SoapRequest(mDbHost, "GetContent", mSessionToken);
			if (null != mSubject && null != mSubject.getId()) {
				soapRequest.setContentId(Integer.valueOf(mSubject.getId()));
			} else {
				if (mContentResult.getId() > 0) {
					soapRequest.setContentId(mContentResult.getId());
				}
			}
			soapRequest.execute(this);
			result = soapRequest.getResultContent();

		} catch (ArrayIndexOutOfBoundsException obe) {
			Log.e(TAG, "Incorrect arguments in execute", obe);
		} catch (IOException ioe) {
			Log.e(TAG, "IOException", ioe);
		}
		return result;
	}

	private ContentResult requestGetContent(PopularResult mPopularResult)
			throws SoapResponseErrorException {
		ContentResult result = null;
		try {
			SoapRequest soapRequest;

			soapRequest = new SoapRequest(mDbHost, "GetContent", mSessionToken);
			soapRequest.setContentId(mPopularResult.getId());

			soapRequest.execute(this);
			result = soapRequest.getResultContent();

		} catch (ArrayIndexOutOfBoundsException obe) {
			Log.e(TAG, "Incorrect arguments in execute", obe);
		} catch (IOException ioe) {
			Log.e(TAG, "IOException", ioe);
		}
		return result;
	}

	private ArrayList<PopularResult> requestGetRecommendedContent()
			throws SoapResponseErrorException {
		ArrayList<PopularResult> result = null;
		try {
			SoapRequest soapRequest;

			soapRequest = new SoapRequest(mDbHost, "GetRecommendedContent",
					mSessionToken);

			// checkInputArguments has already ensured that mPopularResult is not null.
			soapRequest.setParentPopular(mPopularResult);

			soapRequest.execute(this);
			result = soapRequest.getResultPopular();

		} catch (ArrayIndexOutOfBoundsException obe) {
			Log.e(TAG, "Incorrect arguments in execute", obe);
		} catch (IOException ioe) {
			Log.e(TAG, "IOException", ioe);
		}
		return result;
	}

	private boolean requestRateContent() throws SoapResponseErrorException {
		// Returns false only on an IO error; a SOAP error propagates to doInBackground instead.
		boolean result = true;
		try {
			SoapRequest soapRequest;

			soapRequest = new SoapRequest(mDbHost, "RateContent", mSessionToken);
			soapRequest.setContentId(mContentResult.getId());
			soapRequest.setRateValue(mContentResult.getRate());

			soapRequest.execute(this);

		} catch (IOException ioe) {
			Log.e(TAG, "IOException", ioe);
			result = false;
		}

		return result;
	}

	/**
	 * The NullPointerException it throws is caught and logged in doInBackground. GetContent checks
	 * only the token, because runRequest itself picks among subject, popular result and content
	 * result. StartInteraction and the report are not checked.
	 */
	private void checkInputArguments() throws NullPointerException {
		String message = null;
		if ("GetPopularContent".equals(mMethodName)) {
			if (null == mSessionToken || null == mSubject) {
				message = "Wrong constructor used for [GetPopularContent]";
				throw new NullPointerException(message);
			}
		} else if ("GetContent".equals(mMethodName)) {
			if (null == mSessionToken) {
				message = "Wrong constructor used for [GetContent]";
				throw new NullPointerException(message);
			}
		} else if ("GetRecommendedContent".equals(mMethodName)) {
			if (null == mSessionToken || null == mPopularResult) {
				message = "Wrong constructor used for [GetRecommendedContent]";
				throw new NullPointerException(message);
			}
		} else if ("RateContent".equals(mMethodName)) {
			if (null == mSessionToken || null == mContentResult) {
				message = "Wrong constructor used for [RateContent]";
				throw new NullPointerException(message);
			}
		} 
	}

	/**
	 * Called by SoapRequest during execute, on the background thread. Only a failed
	 * RunAnalyticsReport request clears mSuccess, and it stays cleared.
	 */
	@Override
	public void onRunRequestCompleted(boolean success) {
		if("RunAnalyticsReport".equals(mMethodName)){
			if(!success){
				mSuccess = false;
			}
		}
		
	}

}
