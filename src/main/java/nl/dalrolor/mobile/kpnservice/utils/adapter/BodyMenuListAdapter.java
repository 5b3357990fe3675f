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
import nl.dalrolor.mobile.kpnservice.utils.Helper;
import nl.dalrolor.mobile.kpnservice.utils.Typefaces;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData;

public class BodyMenuListAdapter extends ArrayAdapter<MenuData.Category> {

    /**
     * Items used by Adapter
     */
    private ArrayList<MenuData.Category> mItems;
    private int mLayoutResId;
    private Typeface fontAccentB;
    /** Base context */
    private Context mContext;

    /**
     * Initialize the view with menu titles
     *
     * @param context          - Base context
     * @param textViewResourceId - The resource ID for a layout file containing a TextView to use when instantiating views
     * @param items            - ArrayList of items
     */
    public BodyMenuListAdapter(final Context context, final int textViewResourceId, final ArrayList<MenuData.Category> items) {
        super(context, textViewResourceId, items);
        mItems = items;
        mLayoutResId = textViewResourceId;
        mContext = context;
        // The font is loaded once here rather than once per row.
        fontAccentB = Typefaces.get(context, "KPNAccentBold.ttf");
    }

    /**
     * Adapter root method
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View v, final ViewGroup parent) {

        MenuData.Category category = mItems.get(position);
        return createListItemView(v, category);
    }

    private View createListItemView(View v, MenuData.Category category) {
        ViewHolder viewHolder;

        // A new row gets a ViewHolder stored as its tag; reused rows read it back, which assumes
        // every row came from this same layout.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutResId, null);

            viewHolder = new ViewHolder();
            viewHolder.caption = (TextView) v.findViewById(R.id.bodyMenuTextView);
            viewHolder.imageView = (ImageView) v.findViewById(R.id.bodyMenuImage);

            v.setTag(viewHolder);
        }
        else {
            // initialize ViewHolder with saved inflate view
            viewHolder = (ViewHolder) v.getTag();
        }

        if (category != null && v != null) {

            // Needs both bodyMenuTextView and bodyMenuImage in the layout; a missing one makes the
            // holder field null and this throws.
            viewHolder.caption.setText((category.getTitleMenu()));
            viewHolder.caption.setTypeface(fontAccentB);

            // With no image name a recycled row drops the previous row's picture.
            if (category.getImgTile() != null) {
                // getImageResId returns 0 for an unknown name, which gives no image.
                viewHolder.imageView.setImageResource(Helper.getImageResId(mContext, category.getImgTile()));
            } else {
                viewHolder.imageView.setImageDrawable(null);
            }

        }
        return v;
    }

    static class ViewHolder {
        public TextView caption;
        public ImageView imageView;
    }
}
