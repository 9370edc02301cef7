/*
 * Pager adapter that shows one video page per model, inflating each page on demand and removing it
 * when the pager destroys it. Pages run in reverse list order, and each page view is tagged with
 * its pager position.
 */
package com.rensalor.main.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.rensalor.main.R;
import com.rensalor.main.models.ui.HomeVideoModel;
import com.rensalor.main.views.custom_views.home.CustomVideoView;

import java.util.ArrayList;

public class HomeVideoPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<HomeVideoModel> itemsList;

    public HomeVideoPagerAdapter(Context context, ArrayList<HomeVideoModel> itemsList) {
        super();

        this.mContext = context;
        this.itemsList = itemsList;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself, so the key and the view are the
        // same object.
        return view == (RelativeLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemsView = LayoutInflater.from(mContext).inflate(R.layout.item_video_page, container, false);

        // Reverses the order: with 3 items, position 0 shows index 2 and position 2 shows index 0.
        int correctPosition = itemsList.size() - position - 1;
        HomeVideoModel item = itemsList.get(correctPosition);

        CustomVideoView videoView = itemsView.findViewById(R.id.videoContainer);
        videoView.setVideoUri(item.getVideoUri());

        // The tag uses the pager position, not the reversed list index; position 0 is tagged
        // videoView0.
        itemsView.setTag("videoView" + position);

        container.addView(itemsView);
        return itemsView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((RelativeLayout) object);
    }
}
