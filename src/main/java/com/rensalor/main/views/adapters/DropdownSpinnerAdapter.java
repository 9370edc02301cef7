/*
 * Spinner adapter over dropdown items that uses one row layout for both the closed spinner and its
 * open list. Both paths go through initView, whose flag shows the indicator only on the closed
 * spinner's view. Each bind resets the title and icon, then fills them from the item and loads the
 * icon URL with Picasso.
 */
package com.rensalor.main.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;
import com.rensalor.main.models.ui.DropdownItemModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DropdownSpinnerAdapter extends ArrayAdapter<DropdownItemModel> {

    /**
     * Resource id 0 is passed because rows are inflated by initView rather than by ArrayAdapter.
     */
    public DropdownSpinnerAdapter(Context context, ArrayList<DropdownItemModel> items) {
        super(context, 0, items);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // true: the closed spinner shows the indicator next to the chosen item.
        return initView(position, convertView, parent, true);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // false: rows in the open list hide the indicator.
        return initView(position, convertView, parent, false);

    }

    /**
     * Reuses convertView when one is given and otherwise inflates a new row; the parameter named
     * isSelected only decides the indicator's visibility.
     */
    private View initView(int position, View convertView, ViewGroup parent, boolean isSelected) {

        View currentItemView = convertView;
        if (currentItemView == null) {
            currentItemView = LayoutInflater.from(getContext()).inflate(R.layout.item_drop_down, parent, false);
        }

        AppCompatTextView nameTextView = currentItemView.findViewById(R.id.title_text_field);
        ImageView iconImageView = currentItemView.findViewById(R.id.item_image_view);

        ImageView indicatorIconImageView = currentItemView.findViewById(R.id.indicator);
        // Visibility is set in both branches because a reused view keeps whichever visibility it
        // last had.
        if(isSelected)
            indicatorIconImageView.setVisibility(View.VISIBLE);
        else
            indicatorIconImageView.setVisibility(View.GONE);

        DropdownItemModel currentItem = getItem(position);

        // Title and icon are cleared, and a pending load cancelled, before binding, so a reused
        // view shows nothing old when the item is null or has no image URL.
        nameTextView.setText("");
        Picasso.get().cancelRequest(iconImageView);
        iconImageView.setImageDrawable(null);
        iconImageView.setBackground(null);

        if (currentItem != null) {
            nameTextView.setText(currentItem.getTitle());

            String iconImageURL = currentItem.getImage();
            if(iconImageURL != null && !iconImageURL.isEmpty()) {
                // centerInside keeps the whole icon visible within the fitted bounds instead of
                // cropping it.
                Picasso.get().load(iconImageURL).fit().centerInside().into(iconImageView);
            }
        }

        return currentItemView;
    }
}
