/*
 * Shows the details of one StoringenModel. newInstance stores the model in the arguments under
 * "model", and onCreate reads it back. onCreateView inflates the layout, and onViewCreated sets
 * the accent typeface on each text view. It then fills in the title, city, labelled start and end
 * dates and description, and has Picasso load the map image. If the model is null, the views keep
 * their layout defaults.
 */
package nl.dalrolor.mobile.kpnservice.UI;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.activity.BaseFragment;
import nl.dalrolor.mobile.kpnservice.model.StoringenModel;
import nl.dalrolor.mobile.kpnservice.utils.Typefaces;

public class DetailStoringen extends BaseFragment {

    public Picasso mPicasso;
    /** This fragment's view, kept for the next onCreateView. */
    private View view;
    StoringenModel mModel;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept view may still be attached to an earlier container, and adding a view that
        // already has a parent throws, so it is detached first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_detail_storingen, container, false);
        } catch (InflateException e) {
        }

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The typeface is fetched once and applied to all five text views, including the
        // description.
        Typeface fontAccent = Typefaces.get(getActivity(), "KPNAccentNormal.ttf");

        // view here is the parameter, the view that onCreateView returned, not the field of the
        // same name.
        TextView title = (TextView) view.findViewById(R.id.title1);
        title.setTypeface(fontAccent);

        TextView title2 = (TextView) view.findViewById(R.id.title2);
        title2.setTypeface(fontAccent);

        TextView dateStart = (TextView) view.findViewById(R.id.date_start);
        dateStart.setTypeface(fontAccent);

        TextView dateEnd = (TextView) view.findViewById(R.id.date_end);
        dateEnd.setTypeface(fontAccent);

        TextView descr = (TextView) view.findViewById(R.id.detail_description);
        ImageView imageView = (ImageView) view.findViewById(R.id.detail_imageview);
        descr.setTypeface(fontAccent);
        if (mModel != null) {
            title.setText(mModel.title);
            title2.setText(mModel.city);
            // startdate is appended directly after the label string, with nothing inserted between
            // them; the end date line works the same way.
            dateStart.setText(getActivity().getResources().getString(R.string.startjid) + mModel.startdate);
            dateEnd.setText(getActivity().getResources().getString(R.string.eindtijid) + mModel.enddate);
            descr.setText(mModel.description);
            // Picasso loads the image from mModel.map asynchronously and sets it on imageView when
            // it arrives.
            Picasso.with(getActivity()).load(mModel.map).into(imageView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless arguments were set, so the fragment must be created
        // through newInstance. A missing "model" entry leaves mModel null.
        mModel = getArguments().getParcelable("model");
    }

    public static final DetailStoringen newInstance(StoringenModel model) {
        DetailStoringen fragment = new DetailStoringen();
        // The 1 is only a capacity hint for the single entry.
        Bundle bundler = new Bundle(1);
        bundler.putParcelable("model", model);
        fragment.setArguments(bundler);
        return fragment;
    }

}
