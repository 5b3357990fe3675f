package nl.dalrolor.mobile.kpnservice.utils.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.utils.Typefaces;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData;

public class BigImageListAdapter extends ArrayAdapter<MenuData.Category> {

    /**
     * Items used by Adapter
     */
    private ArrayList<MenuData.Category> mItems;
    private int mLayoutResId;
    private Typeface fontAccentNormal;

    /**
     * Initialize the view with menu titles
     *
     * @param context          - Base context
     * @param textViewResourceId - The resource ID for a layout file containing a TextView to use when instantiating views
     * @param items            - ArrayList of items
     */
    public BigImageListAdapter(final Context context, final int textViewResourceId, final ArrayList<MenuData.Category> items) {
        // mItems is the same list given to ArrayAdapter, so changes made through the adapter show
        // up here too.
        super(context, textViewResourceId, items);
        this.mItems = items;
        this.mLayoutResId = textViewResourceId;

    }

    /**
     * Adapter root method
     *
     * Create if rowView is null:
     * Get layout inflater, get row view from inflater and find view in row view.
     *
     * @see ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // Reuses the recycled row when there is one and inflates the layout only when none is
        // given.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout's root parameters are not applied.
            v = vi.inflate(mLayoutResId, null);

        }

        MenuData.Category category = mItems.get(position);
        if (category != null && v != null) {

            TextView caption = ((TextView) v.findViewById(R.id.subjectTextView));

            // The font is looked up again on every getView call, even though it never changes
            // between rows.
            fontAccentNormal = Typefaces.get(getContext(), "KPNAccentNormal.ttf");
            // The caption is only filled in when the layout has subjectTextView; other layouts are
            // left blank.
            if (caption != null) {
                caption.setText((category.getTitleMenu()));
                caption.setTypeface(fontAccentNormal);
            }
        }
        return v;
    }

}
