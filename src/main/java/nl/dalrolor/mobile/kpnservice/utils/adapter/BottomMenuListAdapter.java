/*
 * Fills bottom menu rows with each BottomMenu entry's title in a light typeface and an icon chosen
 * by that title. Rows are inflated from the layout resource given to the constructor only when no
 * recycled view is passed in, so each call overwrites both the caption and the icon of whatever
 * row it gets.
 */
package nl.dalrolor.mobile.kpnservice.utils.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.utils.Typefaces;
import nl.dalrolor.mobile.kpnservice.utils.menu.BottomMenu;

public class BottomMenuListAdapter extends ArrayAdapter<BottomMenu> {
    public ArrayList<BottomMenu> mItems;
    private int mLayoutResId;
    private Typeface fontAccentLight;

    /**
     * Initialize the view with menu titles
     *
     * @param context          - Base context
     * @param textViewResourceId - The resource ID for a layout file containing a TextView to use when instantiating views
     * @param items            - ArrayList of items
     */
    public BottomMenuListAdapter(Context context, int textViewResourceId, ArrayList<BottomMenu> items) {
        super(context, textViewResourceId, items);
        mItems = items;
        mLayoutResId = textViewResourceId;
    }

    /**
     * Root method
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutResId, null);
        }

        BottomMenu item = mItems.get(position);
        if (item != null && v != null) {

            TextView caption = ((TextView) v.findViewById(R.id.menuTextView));
            // The light typeface is looked up again for every bound row.
            fontAccentLight = Typefaces.get(getContext(), "KPNAccentLight.ttf");
            ImageView img = ((ImageView) v.findViewById(R.id.menuItemIcon));

            // Icon and caption are only set when the row layout has the caption view, and the icon
            // view is then expected to exist as well.
            if (caption != null) {
                // The icon is picked by exact, case-sensitive title match: "Instructievideo",
                // "Storingen" and "Instellingen" get their own drawables, and any other title
                // falls through to the star icon. A null title throws a NullPointerException here.
                if (item.getTitle().equals("Instructievideo")) {
                    img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_instruct_videos));
                }
                else if (item.getTitle().equals("Storingen")) {
                    img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_stroring));
                }
                else if (item.getTitle().equals("Instellingen")) {
                    img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_settings));
                }
                else  {
                    img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_footer_star_pressed));
                }

                caption.setText(item.getTitle());
                caption.setTypeface(fontAccentLight);
            }
        }
        return v;
    }
}
