/*
 * Lists menu categories as plain subject rows, showing each category's page title rather than its
 * menu title. Rows are inflated from the given layout or recycled, and the caption in
 * subjectTextView gets the normal accent typeface. mItems is the list passed to the ArrayAdapter
 * base.
 */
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

public class SubjectsListAdapter extends ArrayAdapter<MenuData.Category> {
    /**
     * The same list the base adapter holds, so external changes to it change the rows shown.
     */
    public ArrayList<MenuData.Category> mItems;
    private int mLayoutResId;
    private Typeface fontAccentNormal;

    public SubjectsListAdapter(Context context, int textViewResourceId, ArrayList<MenuData.Category> items) {
        super(context, textViewResourceId, items);
        this.mItems = items;
        this.mLayoutResId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutResId, null);
        }

        // Items are read from mItems by position; a null item or a missing caption leaves the
        // row's text unchanged.
        MenuData.Category subject = mItems.get(position);

        if (subject != null && v != null) {
            TextView caption = (TextView) v.findViewById(R.id.subjectTextView);
            // The typeface is fetched again on every getView call.
            fontAccentNormal = Typefaces.get(getContext(), "KPNAccentNormal.ttf");

            if (caption != null) {
                caption.setText(subject.getTitlePage());
                caption.setTypeface(fontAccentNormal);
            }
        }
        return v;
    }
}
