package nl.dalrolor.mobile.kpnservice.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.model.PhaseOut;
import nl.dalrolor.mobile.kpnservice.remote.RESTService;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The only screen of a phased-out app. SplashScreenActivity starts it without extras, so the
 * message is asked from the same phase-out service; until it arrives (or if it can not be read)
 * the default text stays.
 */
public class Phaseout extends BaseActivity {

    private TextView mMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phaseout);
        mMessageView = (TextView) findViewById(R.id.phaseoutMessage);
        getPhaseOutMessage();
    }

    private void getPhaseOutMessage() {
        Callback<PhaseOut> callback = new Callback<PhaseOut>() {
            @Override
            public void success(PhaseOut phaseOut, Response response) {
                // The answer may arrive after the screen is closed. A null answer or an empty
                // message keeps the layout's default text.
                if (phaseOut != null && !TextUtils.isEmpty(phaseOut.message) && !isFinishing()) {
                    mMessageView.setText(phaseOut.message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        };

        // A new adapter is built for each request. FULL logging writes every request and answer
        // body to the log.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.example")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        RESTService restService = restAdapter.create(RESTService.class);
        restService.getPhaseOut(callback);
    }
}
