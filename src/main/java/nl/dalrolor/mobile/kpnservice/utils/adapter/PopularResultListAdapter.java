/*
 * Shows a list of PopularResult titles, one row per item. Each row is inflated from the given
 * layout, or recycled from convertView, and its subjectTextView gets the title in the normal
 * accent typeface. mItems is the same list handed to the ArrayAdapter base, so setItems replaces
 * the shown data in place and then notifies the list.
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
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;
import nl.dalrolor.mobile.kpnservice.utils.Typefaces;

public class PopularResultListAdapter  extends ArrayAdapter<PopularResult> {
    public void setItems(ArrayList<PopularResult> items) {
        // Empties the list shared with the base adapter before refilling it, so the new items
        // replace the old rather than adding to them.
        if (mItems.size() > 0) mItems.clear();

        this.mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The same list object the base adapter holds, so changes made here also change what the
     * adapter reports as its contents.
     */
    public ArrayList<PopularResult> mItems;
    private int 					mLayoutResId;
    private Typeface fontAccentNormal;

    public PopularResultListAdapter(Context context, int textViewResourceId,
                                    ArrayList<PopularResult> items) {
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

        // Rows are filled from mItems by position; a recycled row is overwritten only when the
        // item and its caption view exist.
        PopularResult popularResult = mItems.get(position);

        if (popularResult != null && v != null) {
            TextView caption = (TextView) v.findViewById(R.id.subjectTextView);
            // The typeface is looked up again on every getView call rather than once per adapter.
            fontAccentNormal = Typefaces.get(getContext(), "KPNAccentNormal.ttf");

            if (caption != null) {
                caption.setText(popularResult.getTitle());
                caption.setTypeface(fontAccentNormal);
            }
        }
        return v;
    }
}
