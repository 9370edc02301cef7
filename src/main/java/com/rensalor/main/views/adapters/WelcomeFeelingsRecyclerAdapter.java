/*
 * Shows feeling choices as tappable rows whose colors follow the time of day. Each bind calls
 * DateUtil.getDayTime: morning gives the darkFive_welcome text color and the plain rounded
 * background, and any other DayTime gives white text and the night background. A tap reports the
 * HomeFeelingModel at the row's current position to the listener, and reloadData rebinds every row
 * after the caller changes the list.
 */
package com.rensalor.main.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalor.main.R;
import com.rensalor.main.enums.DayTime;
import com.rensalor.main.models.ui.HomeFeelingModel;
import com.rensalor.main.utils.DateUtil;

import java.util.ArrayList;

public class WelcomeFeelingsRecyclerAdapter extends RecyclerView.Adapter<WelcomeFeelingsRecyclerAdapter.FeelingItemViewHolder> {

    private Context mContext;

    private WelcomeFeelingsRecyclerAdapterListener listener;

    /**
     * Package-private and stored as passed, not copied; rows read it by position on each bind and
     * tap.
     */
    ArrayList<HomeFeelingModel> itemsList;

    public interface WelcomeFeelingsRecyclerAdapterListener {
        void onFeelingItemTapped(HomeFeelingModel item);
    }

    public WelcomeFeelingsRecyclerAdapter(Context mContext, ArrayList<HomeFeelingModel> itemsList, WelcomeFeelingsRecyclerAdapterListener listener)
    {
        this.itemsList = itemsList;
        this.listener = listener;
        this.mContext = mContext;
    }

    @Override
    public WelcomeFeelingsRecyclerAdapter.FeelingItemViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType)
    {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // There is one view type, so every row inflates welcome_feeling_item whatever viewType is.
        itemView = inflater.inflate(R.layout.welcome_feeling_item, parent, false);
        return new FeelingItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();

    }

    @Override
    public void onBindViewHolder(final WelcomeFeelingsRecyclerAdapter.FeelingItemViewHolder listViewHolder, int i) {

        int itemPosition = listViewHolder.getLayoutPosition();
        final HomeFeelingModel itemModel = itemsList.get(itemPosition);

        listViewHolder.titleTextView.setText(itemModel.getTitle());

        // The time of day is checked on each bind, not once, so rows bound after it changes get
        // the new colors while rows already on screen keep theirs until they are rebound.
        if (DateUtil.getDayTime() == DayTime.morning) {
            listViewHolder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.darkFive_welcome));
            listViewHolder.feelingContainer.setBackground(mContext.getResources().getDrawable(R.drawable.feeling_item_rounded_bg));
        } else {
            listViewHolder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.white));
            listViewHolder.feelingContainer.setBackground(mContext.getResources().getDrawable(R.drawable.feeling_item_rounded_bg_night));
        }

        // The position is read at tap time, so the feeling reported is the one this row shows when
        // tapped.
        listViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int itemPosition = listViewHolder.getLayoutPosition();
                HomeFeelingModel item = itemsList.get(itemPosition);
                listener.onFeelingItemTapped(item);
            }
        });
    }

    public void reloadData() {
        notifyDataSetChanged();
    }

    /**
     * Caches the title and container views that the time-of-day styling changes on each bind.
     */
    static class FeelingItemViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView titleTextView;
        private RelativeLayout feelingContainer;

        public FeelingItemViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.item_title);
            feelingContainer = itemView.findViewById(R.id.feeling_container);
        }
    }

}
