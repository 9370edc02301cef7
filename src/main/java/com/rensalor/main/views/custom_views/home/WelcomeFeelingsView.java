/*
 * Builds a welcome header with a horizontal list of feelings. The title joins two string resources
 * with a space, setting the first part in the theme's regular font and the rest in its bold font,
 * and its colour and the background depend on whether DateUtil reports morning. Title, colour and
 * background are set once in init, so they reflect the time of day when the view was built.
 * updateFeelingsViewData refills the list the adapter already holds and reloads it, and each
 * feeling tap is passed to the listener when one is set.
 */
package com.rensalor.main.views.custom_views.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalor.main.R;
import com.rensalor.main.enums.DayTime;
import com.rensalor.main.models.ui.HomeFeelingModel;
import com.rensalor.main.utils.CustomTypefaceSpan;
import com.rensalor.main.utils.DateUtil;
import com.rensalor.main.views.adapters.WelcomeFeelingsRecyclerAdapter;

import java.util.ArrayList;

public class WelcomeFeelingsView extends RelativeLayout implements WelcomeFeelingsRecyclerAdapter.WelcomeFeelingsRecyclerAdapterListener {

    private Context mContext;

    private AppCompatTextView text_welcome_title;
    private RecyclerView recycler_view_list;
    /**
     * Holds feelingsModels from init onward, so refilling that list is how new data reaches it.
     */
    private WelcomeFeelingsRecyclerAdapter recyclerAdapter;
    private RelativeLayout container;

    //region Private Properties

    private ArrayList<HomeFeelingModel> feelingsModels;

    /**
     * May be null; the tap forward checks before calling.
     */
    private WelcomeFeelingsViewListener listener;

    //endregion

    public WelcomeFeelingsView(Context context) {
        super(context);
        init(context);
    }

    public WelcomeFeelingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WelcomeFeelingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_welcome_feelings_container, this);
        mContext = context;

        text_welcome_title = findViewById(R.id.text_welcome_title);
        recycler_view_list = findViewById(R.id.recycler_view_list);
        container = findViewById(R.id.container);

        // setup recycler
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recycler_view_list.setLayoutManager(llm);

        feelingsModels = new ArrayList<>();
        // The adapter keeps this list, so updates must clear and refill it in place, never
        // reassign it.
        recyclerAdapter = new WelcomeFeelingsRecyclerAdapter(mContext, feelingsModels, this);
        recycler_view_list.setAdapter(recyclerAdapter);

        initializeViews();
    }

    //region WelcomeFeelingsRecyclerAdapterListener Methods

    @Override
    public void onFeelingItemTapped(HomeFeelingModel feelingModel) {
        if (listener != null) {
            listener.onFeelingItemTapped(feelingModel);
        }
    }

    //endregion

    //region Public UI Methods

    public void setViewListener(WelcomeFeelingsViewListener listener) {
        this.listener = listener;
    }

    public void updateFeelingsViewData(ArrayList<HomeFeelingModel> models) {
        feelingsModels.clear();
        // A null argument leaves the list empty, so the adapter reloads to show no feelings.
        if (models != null) {
            feelingsModels.addAll(models);
        }

        recyclerAdapter.reloadData();
    }

    //endregion


    private void initializeViews() {
        String titleFirstPart = mContext.getResources().getString(R.string.welcome_feeling_title_1);
        String titleRestPart = mContext.getResources().getString(R.string.welcome_feeling_title_2);

        // The single space joining the parts is what the span indexes below step over.
        String welcomeTitle = titleFirstPart + " " + titleRestPart;

        Spannable spannable = new SpannableString(welcomeTitle);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        // With resolveRefs true, typedValue receives the resource the theme attribute points to,
        // and its resourceId is the font id passed to getFont.
        theme.resolveAttribute(R.attr.kohinoorRegular, typedValue, true);
        int regularFontId = typedValue.resourceId;
        Typeface regularTypeFace = ResourcesCompat.getFont(mContext, regularFontId);

        // The same TypedValue is reused; the regular font id was already copied out above.
        theme.resolveAttribute(R.attr.kohinoorBold, typedValue, true);
        int boldFontId = typedValue.resourceId;
        Typeface boldTypeFace = ResourcesCompat.getFont(mContext, boldFontId);

        // Worked: with parts "Good" and "morning" the title "Good morning" has length 12; regular
        // covers 0 to 4, bold covers 5 to 12, and the space at 4 keeps the TextView's own font.
        spannable.setSpan(new CustomTypefaceSpan("", regularTypeFace), 0, titleFirstPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new CustomTypefaceSpan("", boldTypeFace), titleFirstPart.length() + 1, welcomeTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text_welcome_title.setText(spannable, TextView.BufferType.SPANNABLE);
        // Only the morning value gets dark text and the morning background; every other DayTime
        // value gets white text and the evening background.
        if (DateUtil.getDayTime() == DayTime.morning) {
            text_welcome_title.setTextColor(mContext.getResources().getColor(R.color.darkFive_welcome));
            container.setBackground(mContext.getResources().getDrawable(R.drawable.welcome_feelings_morning_bg));
        } else {
            text_welcome_title.setTextColor(mContext.getResources().getColor(R.color.white));
            container.setBackground(mContext.getResources().getDrawable(R.drawable.welcome_feelings_evening_bg));
        }
    }

    //region Static Interface

    public interface WelcomeFeelingsViewListener{
        /**
         * Receives the model exactly as the adapter reported it.
         */
        void onFeelingItemTapped(HomeFeelingModel feelingModel);
    }

    //endregion
}
