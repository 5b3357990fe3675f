/*
 * Searches every known SOAP host for a term on a background thread and shows the merged hits in
 * the activity's last-results list. The term is first sent to Adobe Analytics. Each host then gets
 * a SearchContent call with its stored session token, or a new one from StartInteraction, and a
 * session-expired error retries with a fresh token. Back on the UI thread, hits whose ids appear
 * in the service's omit map are dropped, up to ITEMS_IN_STORAGE of the rest are saved under their
 * ids, and the list is filled. A progress overlay is shown before the work and hidden in
 * onPostExecute, along with the keyboard.
 */
package nl.dalrolor.mobile.kpnservice.soap.requests;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.adobe.mobile.Analytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.dalrolor.mobile.kpnservice.KpnService;
import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.soap.SoapHelper;
import nl.dalrolor.mobile.kpnservice.soap.exceptions.SoapResponseErrorException;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;
import nl.dalrolor.mobile.kpnservice.utils.Helper;
import nl.dalrolor.mobile.kpnservice.utils.adapter.PopularResultListAdapter;
import nl.dalrolor.mobile.kpnservice.utils.menu.OnSoapItemClickListener;
import nl.dalrolor.mobile.kpnservice.utils.storage.KeyValueStorage;

public class SoapSearchRequestTask extends AsyncTask<String, Void, ArrayList<PopularResult>> {
    private static final String TAG = "SoapSearchRequestTask";

    private Activity mActivity;
    private View mProgressBarLayout;

    /**
     * Caps the retries after a session-expired error; executeRequest hands its count on to each
     * retry.
     */
    private static final int MAX_REQUESTS = 5;
    /**
     * Upper bound on saved hits; saveLastSearch stops at this count or at the end of the list,
     * whichever comes first.
     */
    private static final int ITEMS_IN_STORAGE = 10;

    /**
     * Name of the KeyValueStorage that saveLastSearch writes to.
     */
    public static final String LAST_SEARCH_STORAGE = "last_search";

    /** Constructor */
    public SoapSearchRequestTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        showLoader();
    }

    @Override
    protected ArrayList<PopularResult> doInBackground(String... params) {

    	  try{
    	        HashMap<String,Object> contextData = new  HashMap<String,Object>();
    	        // Missing params throw here and are logged below; the null result then only hides
    	        // the loader.
    	        String search =params[0];
    	        contextData.put("searchterm", search);  
    	        Analytics.trackAction("searchterm", contextData);
    	        Log.i("SearTASK","OMNITURE "+search);
    	       
    	        return requestSearchContent(search);
    	  }catch (NullPointerException e) {
    		  e.printStackTrace();
		}catch (ArrayIndexOutOfBoundsException aioob) {
            Log.e(TAG, "Empty params", aioob);
        }
    	  
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<PopularResult> result) {
        super.onPostExecute(result);
        // Null or empty results skip filtering, saving and the list update, so the list keeps
        // whatever it showed before.
        if(null != result && !result.isEmpty()) {

        	 ArrayList<PopularResult> filterResult = new ArrayList<PopularResult>();
        	// filter out results whose ids are listed in the omit map
        	for(PopularResult popularResult : result){
        		  boolean skip= false;
        		  Map<String, ArrayList<Object>> omit = KpnService.getInstance().getOmit();
            	  for (Map.Entry<String, ArrayList<Object>> entry : omit.entrySet()){
            		  for(Object object : entry.getValue()){
            			  // Entries are compared with equals against the boxed id, so only an
            			  // entry of the same boxed type and value matches. The break leaves only
            			  // the current entry's list, and the outer loop goes on.
            			  if(object.equals(popularResult.getId())){
            				  skip=true;
            				  break;
            			  }
            		  }
            	  }

            		if(!skip){
						filterResult.add(popularResult);
					}else{
						Log.i("SoapSearchRequestTask SKIPPED ","id "+popularResult.getId()+"title "+popularResult.getTitle());
					}
        	}
            // When every hit is filtered out, this list is empty: nothing is saved and the list
            // view gets an empty adapter.
            saveLastSearch(filterResult);

            try {
                ListView lv = (ListView) mActivity.findViewById(R.id.lastResultsListView);
                // The list shows the same filtered result as the saved last search.
                lv.setAdapter(new PopularResultListAdapter(mActivity, R.layout.product_subject_row, filterResult));
                lv.setOnItemClickListener(new OnSoapItemClickListener(mActivity));
            } catch (NullPointerException npe) {
                Log.e(TAG, "", npe);
            } finally {
                hideLoader();
            }

        } else {
            hideLoader();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Saves by index until ITEMS_IN_STORAGE or until get runs past the end, which throws the
     * IndexOutOfBoundsException caught below. Example: 4 hits store indexes 0 to 3, then get(4)
     * throws and ends the loop; 15 hits store the first 10.
     */
    private void saveLastSearch(ArrayList<PopularResult> result) {
        try {
            KeyValueStorage storage = new KeyValueStorage(mActivity, LAST_SEARCH_STORAGE);

            for (int index = 0; index < ITEMS_IN_STORAGE; index++) {
                PopularResult rs = result.get(index);
                storage.saveString(String.valueOf(rs.getId()), rs.toJsonObject());
            }
        } catch (NullPointerException npe) {
            Log.e(TAG, "", npe);
        } catch (IndexOutOfBoundsException ioobe) {
            Log.e(TAG, "", ioobe);
        }
    }

    private void showLoader() {
        // Reuses the activity's progress container if present. Otherwise it inflates one and adds
        // it full screen over the content, keeping it in mProgressBarLayout so hideLoader clears
        // the same view.
        mProgressBarLayout =  mActivity.findViewById(R.id.progressBarContainer);
        if(null == mProgressBarLayout) {
            try {
                mProgressBarLayout = mActivity.getLayoutInflater().inflate(R.layout.progress_layout, null, false);
                mActivity.addContentView(mProgressBarLayout,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (NullPointerException npe){
                Log.e(TAG, "", npe);
            }
        }
        Helper.setAlphaTransparency(mProgressBarLayout, 0.6F);
    }

    public void hideLoader() {
        if (mProgressBarLayout != null) {
            Helper.clearAlphaTransparency(mProgressBarLayout, 0.f);
            try {
                // hide the keyboard and clear focus
                View v = mActivity.getCurrentFocus();
                if (v.getId() == R.id.searchTextField) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            } catch (NullPointerException npe){
            }
        }
    }

    /**
     * Hosts are queried one after another and their hits appended in the set's iteration order; a
     * host that fails or returns nothing adds nothing.
     */
    private ArrayList<PopularResult> requestSearchContent(String search) {
        ArrayList<PopularResult> result = new ArrayList<PopularResult>();
       
        java.util.Set<?> dbHosts = SoapHelper.getDbHostNames();

        for (Object host : dbHosts) {

            String sessionToken = SoapHelper.getSoapToken(mActivity, host.toString());
            if (null == sessionToken) {
                // This token is also saved to storage. It is null if the request fails, and the
                // search then runs with a null token.
                sessionToken = requestSessionToken(host.toString());
            }

            ArrayList<PopularResult> singleResult = executeRequest(host.toString(), sessionToken, search, 0);
            if (null != singleResult && !singleResult.isEmpty()) {
                result.addAll(singleResult);
            }
            
        }
        return result;
    }

    /**
     * counter starts at 0, and each session-expired error passes counter + 1 with a fresh token.
     * With MAX_REQUESTS at 5, retries happen at counters 0 to 4 and a failure at 5 is only logged,
     * so a host is tried at most six times. A cancelled task returns null without calling the
     * host.
     */
    private ArrayList<PopularResult> executeRequest(String host, String sessionToken, String search, int counter) {
        ArrayList<PopularResult> list = null;
        try {
            if(!isCancelled()) {
                SoapRequest soapRequest = new SoapRequest(host, "SearchContent", sessionToken);
                soapRequest.setSearchString(search);
                // No callback object is passed, so no completion callback reaches this task.
                soapRequest.execute(null);
                list = soapRequest.getResultPopular();
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        } catch (SoapResponseErrorException error) {
            Log.e(TAG, "Server [" + host + "] error:", error);
            // Handles session expired error
            if (SoapResponseErrorException.ERROR_SESSION_EXPIRED == error.getErrorType() && counter < MAX_REQUESTS){
                list = executeRequest(host, requestSessionToken(host), search, ++counter);
            } else {
                Log.e(TAG, "Max number of requests or unknown Server Error", error);
            }
        }
        return list;
    }

    /**
     * Returns null on failure; the token is saved only after execute succeeds.
     */
    private String requestSessionToken(String host) {
        String sessionId = null;
        try {
            SoapRequest soapRequest = new SoapRequest(host, "StartInteraction");
            soapRequest.execute(null);
            sessionId = soapRequest.getSessionToken();
            SoapHelper.saveSoapToken(mActivity, host, sessionId);
        } catch (IOException ioe) {
            Log.e(TAG, "IOException", ioe);
        } catch (SoapResponseErrorException error) {
            error.printStackTrace();
        }
        return sessionId;
    }
}
