/*
 * Shows a pager of home videos with a row of indicator dots and keeps only the visible page's
 * video playing. populateVideosData loads the models into the adapter's list, builds one dot per
 * video, opens on the last page and installs a page listener. That listener moves the highlighted
 * dot and switches playback. manageVideoPlayState finds each page's CustomVideoView by its tag,
 * stops them all and plays only the chosen index; resumeVideo reapplies this to the current page.
 */
package com.rensalor.main.views.custom_views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.rensalor.main.R;
import com.rensalor.main.models.ui.HomeVideoModel;
import com.rensalor.main.views.adapters.HomeVideoPagerAdapter;

import java.util.ArrayList;

public class HomeVideosView extends RelativeLayout {

    private ViewPager videosViewPager;
    private LinearLayout pageIndicatorLayout;

    private ArrayList<HomeVideoModel> videoModels;
    private HomeVideoPagerAdapter videoPagerAdapter;

    private Context mContext;

    public HomeVideosView(Context context) {
        super(context);
        init(context);
    }

    public HomeVideosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeVideosView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    private void init(Context context) {
        View.inflate(getContext(), R.layout.partial_home_videos_container, this);
        mContext = context;

        videosViewPager = findViewById(R.id.videos_view_pager);
        pageIndicatorLayout = findViewById(R.id.layout_page_indicator);

        videoModels = new ArrayList<>();
        // The adapter is given the videoModels list itself, so populateVideosData only needs to
        // refill this list and notify the adapter.
        videoPagerAdapter = new HomeVideoPagerAdapter(mContext, videoModels);
        videosViewPager.setAdapter(videoPagerAdapter);
    }

    public void resumeVideo() {
        manageVideoPlayState(videosViewPager.getCurrentItem());
    }

    public void populateVideosData(ArrayList<HomeVideoModel> videos) {
        this.videoModels.clear();
        this.videoModels.addAll(videos);
        this.videoPagerAdapter.notifyDataSetChanged();

        pageIndicatorLayout.setVisibility(View.GONE);
        if (videoModels.size() > 1)
            pageIndicatorLayout.setVisibility(View.VISIBLE);

        // The pager opens on the last video: with three videos the start index is 2, and an empty
        // list falls back to 0.
        int startPageIndex = videoModels.size() > 0 ? videoModels.size() - 1 : 0;
        videosViewPager.setCurrentItem(startPageIndex, true);

        // Create the page indicator
        int dotsCount = videoModels.size();
        final ImageView[] dots = drawDotsLayout(dotsCount, pageIndicatorLayout);

         /*
        set a change listener on the view pager
        so we can be aware of the selected page index
        and decide what to do when paging the pager
         */
        videosViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIndex) {

                // update the page indicator
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_page_indicator_non_selected));
                }
                dots[pageIndex].setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_page_indicator_selected));


                // stop any running videos and play the selected one
                manageVideoPlayState(pageIndex);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Runs once, after the next layout, when the pages exist and their tags can be found, and
        // starts the video on the opening page.
        videosViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        videosViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        manageVideoPlayState(startPageIndex);
                    }
                });
    }


    private void manageVideoPlayState(int startVideoIndex){
        for (int videoIndex=0; videoIndex<videoModels.size(); videoIndex++){
            // Pages are found by the tag videoView followed by the index, so the pages must carry
            // those tags. Pages the pager has not built return null and are skipped.
            View videoView = videosViewPager.findViewWithTag("videoView" + videoIndex);
            if (videoView == null)
                continue;
            CustomVideoView customVideoView = videoView.findViewById(R.id.videoContainer);

            if (customVideoView == null)
                continue;

            // Every video that is found is stopped first; then only the chosen one restarts, after
            // 200 ms.
            customVideoView.pauseVideo();
            if (videoIndex == startVideoIndex)
                customVideoView.playVideo(200); //start (playing) video w/ delay
        }
    }

    /**
     * Old dots are removed first, so repeated calls leave exactly dotsCount dots, each sized from
     * dimension resources with equal left and right margins. The last dot starts selected to match
     * the opening page.
     */
    private ImageView[]  drawDotsLayout(final int dotsCount, LinearLayout dotsLayout) {

        // determine the width of the indicator dots
        float dotWidth = mContext.getResources().getDimension(R.dimen._6sdp);
        float dotHeight = mContext.getResources().getDimension(R.dimen._6sdp);

        //margin between each dot
        int dotMargin = (int)mContext.getResources().getDimension(R.dimen._4sdp);

        dotsLayout.removeAllViews();

        ImageView[] dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(mContext);
            dots[i].setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_page_indicator_non_selected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)dotWidth, (int)dotHeight);
            params.setMargins(dotMargin, 0, dotMargin, 0);
            dotsLayout.addView(dots[i], params);
        }

        if (dotsCount > 0)
            dots[dotsCount-1].setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_page_indicator_selected));
        return dots;
    }
}
