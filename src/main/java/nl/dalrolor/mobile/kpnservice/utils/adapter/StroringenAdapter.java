/*
 * Shows outage entries, each with a title and a status circle: green when the entry is finished,
 * red otherwise. Rows are inflated from a fixed layout and keep a ViewHolder in their tag, so
 * recycled rows skip the findViewById lookups. mItems is the list passed to the ArrayAdapter base,
 * and setmItems replaces its contents in place.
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
import java.util.List;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.model.StoringenModel;
import nl.dalrolor.mobile.kpnservice.utils.Typefaces;

public class StroringenAdapter extends ArrayAdapter<StoringenModel> {

    /**
     * The same list object given to the base adapter, so clearing and refilling it here changes
     * what the adapter shows.
     */
    private List<StoringenModel> mItems;
    private int                          mLayoutResId;
    private Typeface                     fontAccentB;
    private Context                      mContext;

    public void setmItems(ArrayList<StoringenModel> item) {
        // Replaces the contents in place; this method sends no change notification to the list
        // view.
        mItems.clear();
        mItems.addAll(item);
    }

    public StroringenAdapter(Context context, List<StoringenModel> items) {
        super(context, R.layout.storingen_item_view, items);
        this.mItems = items;
        this.mLayoutResId = R.layout.storingen_item_view;
        this.mContext = context;
        this.fontAccentB = Typefaces.get(context, "KPNAccentNormal.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        StoringenModel storingenModel = mItems.get(position);
        ViewHolder viewHolder;

        // A holder is built and its typeface set only for newly inflated rows; recycled rows keep
        // both through their tag.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutResId, null);
            viewHolder = new ViewHolder();
            viewHolder.caption = (TextView) v.findViewById(R.id.storingen_title);
            viewHolder.imageView = (ImageView) v.findViewById(R.id.circle);
            viewHolder.caption.setTypeface(fontAccentB);
            v.setTag(viewHolder);
        }
        // Read back for both new and recycled rows, so the code below always works with a holder.
        viewHolder = (ViewHolder) v.getTag();

        // A null entry leaves the row as inflated or recycled.
        if(storingenModel != null) {
            viewHolder.caption.setText(storingenModel.title);

            // finished true gives the green circle; false gives the red one.
            if(storingenModel.finished) {
                viewHolder.imageView.setImageResource(R.drawable.storingen_circle_green);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.storingen_circle_red);
            }
        }
        return v;
    }

    /**
     * Caches a row's title and status views so binding needs no repeated lookups.
     */
    static class ViewHolder {
        public TextView caption;
        public ImageView imageView;
    }
}
