/*
 * Adapts a list that mixes section headers and video entries into rows that all inflate the same
 * layout, which holds both a section part and an item part. getView asks isSection through
 * getItemViewType, casts the entry to SectionItem or VideoItem, and shows one part while hiding
 * the other, so a recycled row can serve either kind. Video entries carry a JSON object whose
 * title is shown and whose non-empty parent value is attached as the title view's tag.
 */
package nl.dalrolor.mobile.kpnservice.utils.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.utils.Typefaces;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomMenuFragmentListAdapter extends ArrayAdapter<Item> {
    /**
     * Used by Adapter
     */
    private final int SECTION = 1;
    private final int ITEM = 2;

    private int mLayoutResId;
    private Typeface fontAccentNormal;

    public ArrayList<Item> mItems;
    /**
     * Constant using for work with JSON object
     */
    private static final String ITEM_CHILDREN = "items";
    /**
     * Keys read from each video entry's JSON object.
     */
    private final String JSON_TITLE_KEY = "title";
    private final String JSON_PARENT_KEY = "parent";

    /**
     * Initialize the view with menu titles
     *
     * @param context          - Base context
     * @param textViewResourceId - The resource ID for a layout file containing a TextView to use when instantiating views
     * @param items            - ArrayList of Items
     */
    public BottomMenuFragmentListAdapter(Context context, int textViewResourceId, final ArrayList<Item> items) {
        super(context, textViewResourceId, items);
        this.mItems = items;
        this.mLayoutResId = textViewResourceId;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns SECTION (1) for entries whose isSection is true and ITEM (2) otherwise; getView
        // relies on this to choose the cast.
        return mItems.get(position).isSection() ? SECTION : ITEM;
    }

    /*
     * Root method
     * Create if rowView is null
     * get inflate, get row view from inflate and find view in row view
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row caches its four sub-views in a ViewHolder tag; recycled rows reuse that
        // holder, which works because every row has the same layout.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutResId, null);
            // Create instance of ViewHolder which contain the views
            viewHolder = new ViewHolder();
            // initialize ViewHolder with objects
            viewHolder.sectionView = v.findViewById(R.id.section_layout);
            viewHolder.itemView = v.findViewById(R.id.item_layout);
            viewHolder.sectionTitle = (TextView) v.findViewById(R.id.sectionTextView);
            viewHolder.itemTitle = (TextView) v.findViewById(R.id.subjectTextView);
            v.setTag(viewHolder);
        }
        else {
            // initialize ViewHolder with saved inflate view
            viewHolder = (ViewHolder) v.getTag();
        }

        fontAccentNormal = Typefaces.get(getContext(), "KPNAccentNormal.ttf");
        if (getItemViewType(position) == SECTION) {
            SectionItem si = (SectionItem) mItems.get(position);
            viewHolder.itemView.setVisibility(View.GONE);
            viewHolder.sectionView.setVisibility(View.VISIBLE);
            viewHolder.sectionTitle.setText((si.getTitle()));
            viewHolder.sectionTitle.setTypeface(fontAccentNormal);
            // The section part is made non-clickable and disabled, unlike the item part of video
            // rows.
            viewHolder.sectionView.setClickable(false);
            viewHolder.sectionView.setEnabled(false);
        }
        else {
            VideoItem vi = (VideoItem) mItems.get(position);
            viewHolder.sectionView.setVisibility(View.GONE);
            viewHolder.itemView.setVisibility(View.VISIBLE);

            JSONObject item = vi.getJsonObject();
            if (item != null && v != null && viewHolder.itemView != null) {

                try {
                    // getString throws when a key is missing: a missing title skips everything
                    // after it, and a missing parent leaves the title set but writes no tag; both
                    // only print a stack trace.
                    viewHolder.itemTitle.setText((vi.getJsonObject().getString(JSON_TITLE_KEY)));
                    viewHolder.itemTitle.setTypeface(fontAccentNormal);
                    if (!TextUtils.isEmpty(vi.getJsonObject().getString(JSON_PARENT_KEY))) {
                        viewHolder.itemTitle.setTag(vi.getJsonObject().getString(JSON_PARENT_KEY));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return v;
    }

    /*
     * Get array from JSONArray
     *
     *@param JSONArray jArray
     *
     * @return ArrayList<>
     */
    private ArrayList<JSONObject> jsonToArray(JSONArray jArray) {
        // Copies each element of the array as a JSONObject; a null array gives an empty list, and
        // elements that are not objects are logged and left out.
        ArrayList<JSONObject> list = new ArrayList<>();

        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    list.add(jArray.getJSONObject(i));
                } catch (JSONException e) {
                    Log.e("ADAPTER", "Can not convert JSONArray", e);
                }
            }
        }
        return list;
    }

    static class ViewHolder {
        TextView sectionTitle;
        TextView itemTitle;
        View sectionView;
        View itemView;
    }

}
