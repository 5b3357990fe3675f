/*
 * Search screen. Typing at least three characters schedules a SoapSearchRequestTask 2000 ms later
 * through mHandler. The clear button either empties the field and cancels pending and running
 * searches or, when the field is already blank, goes back. The list below the field shows earlier
 * searches read from the last_search KeyValueStorage, and onCreate reports a fixed search page to
 * Adobe Analytics. onStop cancels a running task and onDestroy drops searches still waiting for
 * their delay.
 */
package nl.dalrolor.mobile.kpnservice.activity;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.mobile.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.UI.BounceListView;
import nl.dalrolor.mobile.kpnservice.soap.requests.SoapSearchRequestTask;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;
import nl.dalrolor.mobile.kpnservice.utils.Helper;
import nl.dalrolor.mobile.kpnservice.utils.Typefaces;
import nl.dalrolor.mobile.kpnservice.utils.adapter.PopularResultListAdapter;
import nl.dalrolor.mobile.kpnservice.utils.menu.OnSoapItemClickListener;
import nl.dalrolor.mobile.kpnservice.utils.storage.KeyValueStorage;

public class SearchActivity extends BaseActivity {

    private static final String TAG = SearchActivity.class.getSimpleName();
    private static final String FONT_ACCENT_NORMAL = "KPNAccentNormal.ttf";
    private static final String FONT_ACCENT_BOLD = "KPNAccentBold.ttf";

    /**
     * The most recently started search task; each delayed run replaces it, so older tasks can no
     * longer be reached for cancelling.
     */
    private SoapSearchRequestTask mSearchTask = null;
    private EditText mSearchEditText;
    /**
     * Queue for the delayed search starts; created in onCreate, and onDestroy and the clear button
     * rely on it being non-null.
     */
    private Handler mHandler;

    @Override
    protected void onStop() {
        super.onStop();
        // Only a task in RUNNING state is cancelled here; delayed starts already posted can still
        // fire until onDestroy removes them.
        stopSearchTask();
    }

    /**
     * Drops the searches still waiting for their delay, so none starts after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mHandler = new Handler();
        // The action bar's custom view is inflated before the lookups below; if findViewById
        // returns null, the NullPointerException is only logged, and mSearchEditText may stay null
        // or without its listener.
        attachActionBar();
        try {
            mSearchEditText = (EditText) findViewById(R.id.searchTextField);
            mSearchEditText.requestFocus();
            mSearchEditText.addTextChangedListener(new SearchTextChangeListener());
            setFont(FONT_ACCENT_NORMAL, mSearchEditText);
            setFont(FONT_ACCENT_BOLD, (TextView) findViewById(R.id.lastResultsTitle));
        } catch (NullPointerException e) {
            Log.e(TAG, "Init mSearchEditText after actionbar will attached");
        }

        configureSearchClearButton();
        configureSearchResultsList();

        omniture();
    }

    private void omniture(){

        HashMap<String, Object> contextData = new HashMap<String, Object>();

        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        contextData.put("appversion", version);
        contextData.put("pubChannel", "App");
        contextData.put("os", "Android");

        // Same context-data keys as BaseFragment.omnitureWithPath, with fixed search values in
        // place of breadcrumb-derived ones.
        contextData.put("channel", "search");
        contextData.put("hierl1l2", "search");
        contextData.put("hierl1", "ksapp");

        String pagename = "search:ksapp";

        Log.i("OMNITURE", "pagename :" + pagename);
        Log.i("OMNITURE", "hier1 :" + contextData.get("hierl1"));
        Log.i("OMNITURE", "hierl1l2 :" + contextData.get("hierl1l2"));
        Log.i("OMNITURE", "channel :" + contextData.get("channel"));
        Log.i("OMNITURE", "appversion :" + contextData.get("appversion"));
        Log.i("OMNITURE", "os :" + contextData.get("os"));
        Log.i("OMNITURE", "pubcahnnel :" + contextData.get("pubChannel"));

        Analytics.trackState(pagename, contextData);
    }

    /**
     * Attach custom view to actionbar and initialize it
     */
    private void attachActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Passing only DISPLAY_SHOW_CUSTOM turns off the other display options, so the custom
        // search layout replaces the title and home elements.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_search);
    }

    /**
     * If search edit text is not empty then set blank text to search edit text and cancel search task
     * else go back
     */
    private void configureSearchClearButton() {
        Button button = (Button) findViewById(R.id.search_clear_button);
        setFont(FONT_ACCENT_NORMAL, button);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // Text made only of spaces counts as empty here, so the button navigates back
                    // instead of clearing.
                    if (!mSearchEditText.getText().toString().trim().equals("")) {
                        // Setting empty text fires the watcher with a length of 0, which schedules
                        // nothing new.
                        mSearchEditText.setText("");
                        mHandler.removeCallbacksAndMessages(null);
                        stopSearchTask();

                        if (mSearchTask != null) {
                            // Called on the last task whether or not it was running, to remove its
                            // loading indicator.
                            mSearchTask.hideLoader();
                        }

                    } else {
                        onBackPressed();
                    }

                } catch (NullPointerException e) {
                    Log.e(TAG, "Call this method after mSearchEditText init", e);
                }
            }
        });
    }

    /**
     * Fill the list of last search results
     */
    private void configureSearchResultsList() {
        BounceListView lv = (BounceListView) findViewById(R.id.lastResultsListView);
        KeyValueStorage storage = new KeyValueStorage(this, "last_search");
        Map<String, ?> lastSearch = storage.getAll();

        // Put data in array list so the adapter can use them.
        if (!lastSearch.isEmpty()) {
            // With no stored searches, no adapter or click listener is set, leaving the list
            // empty.
            ArrayList<PopularResult> lastSearchList = Helper.convertToArrayList(lastSearch);
            lv.setAdapter(new PopularResultListAdapter(this, R.layout.product_subject_row, lastSearchList));
            lv.setOnItemClickListener(new OnSoapItemClickListener(this));
        }
    }

    /**
     * Stop search task if it is running
     * Cancel task
     */
    private void stopSearchTask() {
        if (mSearchTask != null) {

            // PENDING and FINISHED tasks are left alone; cancel(true) may interrupt the running
            // task's thread.
            if (mSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
                // Cancel the search task
                mSearchTask.cancel(true);
            }
        }
    }

    /**
     * Set font to textview
     *
     * @param font_name Reference to font file
     * @param view      The view that needs to change font
     */
    private void setFont(String font_name, TextView view) {
        Typeface typeface = Typefaces.get(getApplicationContext(), font_name);
        view.setTypeface(typeface);
    }

    /**
     * Custom TextWatcher for search EditText which starts SoapSearchRequestTask if
     * user entered at least 3 characters into search field and occurs every changes of input.
     */
    private class SearchTextChangeListener implements TextWatcher {

        private static final int MIN_CHARACTERS = 3;
        /**
         * Text length after the latest change; onTextChanged sets it before afterTextChanged reads
         * it.
         */
        private int mCount = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mCount = s.length();
        }

        @Override
        public void afterTextChanged(final Editable s) {

            // Fewer than 3 characters starts no search, but tasks posted earlier still run unless the
            // clear button or leaving the screen dropped them.
            if (mCount >= MIN_CHARACTERS) {

                // Cancels the current running search on each accepted change, before the new one
                // is queued.
                if (mSearchTask != null && mSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
                    stopSearchTask();
                }

                // Each change at or above three characters queues its own start. Typing wif at 0 s
                // and wifi at 0.5 s starts two tasks, at 2.0 s and 2.5 s. Because s is the live
                // Editable, both search the text present when they run.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mSearchTask = new SoapSearchRequestTask(SearchActivity.this);
                        mSearchTask.execute(s.toString());
                    }
                }, 2000);
            }
        }
    }
}
