/*
 * Shows a horizontal list of sessions for the currently selected feelings, under a title naming
 * those feelings and beside a change button. updateFeelingSessionsViewData copies a
 * HomeFeelingSessionsModel into two lists owned by this view, rebuilds the title, and then has the
 * adapter reload. The adapter was handed sessionModels at construction, so it sees the new
 * contents without being replaced. Session taps and change-button taps are passed on to the
 * listener when one is set.
 */
package com.rensalor.main.views.custom_views.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalor.main.R;
import com.rensalor.main.models.data.HomeSectionStyle;
import com.rensalor.main.models.ui.HomeFeelingModel;
import com.rensalor.main.models.ui.HomeFeelingSessionsModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.views.adapters.HomeSectionsHorizontalRecyclerAdapter;

import java.util.ArrayList;

public class WelcomeFeelingSessionsView extends RelativeLayout implements HomeSectionsHorizontalRecyclerAdapter.HomeSectionsHorizontalRecyclerAdapterListener {

    private Context mContext;

    private AppCompatTextView text_section_title;
    private RecyclerView recycler_view_list;
    private AppCompatTextView text_chnage;

    //region Private Propeties

    private ArrayList<HomeFeelingModel> selectedFeelings;
    /**
     * The same list instance the adapter holds; it is cleared and refilled in place, since
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<SessionModel> sessionModels;
    private HomeSectionsHorizontalRecyclerAdapter recyclerAdapter;

    /**
     * May be null; each forward checks before calling.
     */
    private WelcomeFeelingSessionsViewListener listener;

    //endregion

    public WelcomeFeelingSessionsView(Context context) {
        super(context);
        init(context);
    }

    public WelcomeFeelingSessionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WelcomeFeelingSessionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_welcome_feeling_sessions_container, this);
        mContext = context;

        text_section_title = findViewById(R.id.text_section_title);
        recycler_view_list = findViewById(R.id.recycler_view_list);
        text_chnage = findViewById(R.id.text_chnage);

        // setup recycler
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recycler_view_list.setLayoutManager(llm);

        selectedFeelings = new ArrayList<>();
        sessionModels = new ArrayList<>();
        // The adapter keeps this list from here on, which is why updates refill it rather than
        // replace it.
        recyclerAdapter = new HomeSectionsHorizontalRecyclerAdapter(sessionModels, HomeSectionStyle.largeList, this, true);
        recycler_view_list.setAdapter(recyclerAdapter);

        text_chnage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onChangeSelectedFeelingButtonTapped();
                }
            }
        });
    }

    //region HomeSectionsHorizontalRecyclerAdapterListener Methods

    @Override
    public void onSessionItemTapped(SessionModel sessionModel) {
        if (listener != null){
            listener.onFeelingSessionItemTapped(sessionModel);
        }
    }

    //endregion

    //region Public Methods

    public void setViewListener(WelcomeFeelingSessionsViewListener listener) {
        this.listener = listener;
    }

    public void updateFeelingSessionsViewData(HomeFeelingSessionsModel feelingSessionsModel, boolean shouldAnimate) {
        // A null feelings or sessions list from the model leaves the matching list empty rather
        // than failing.
        selectedFeelings.clear();
        if (feelingSessionsModel.getFeelingModels() != null) {
            selectedFeelings.addAll(feelingSessionsModel.getFeelingModels());
        }

        sessionModels.clear();
        if (feelingSessionsModel.getSessionModels() != null) {
            sessionModels.addAll(feelingSessionsModel.getSessionModels());
        }

        // The title is rebuilt before the adapter reloads, using the feelings just copied in.
        updateViewData();

        // shouldAnimate is passed through to the adapter unchanged.
        recyclerAdapter.reloadData(shouldAnimate);
    }

    //endregion

    private void updateViewData(){
        // set title text
        String emptyFeelingsTitle = mContext.getResources().getString(R.string.welcome_feelings_session_title, "");
        String selectedFeelingsTitleText = getSelectedFeelingStrings();

        String sectionTitle = emptyFeelingsTitle;
        // Worked: feelings titled Calm and Focused give "Calm, Focused", which is formatted into
        // the title; with no feelings the join gives "" and the empty-argument title stays.
        if (!selectedFeelingsTitleText.isEmpty()){
            sectionTitle = mContext.getResources().getString(R.string.welcome_feelings_session_title, selectedFeelingsTitleText);
        }
        text_section_title.setText(sectionTitle);
    }

    private String getSelectedFeelingStrings(){
        ArrayList<String> stringTitles = new ArrayList<>();
        for (HomeFeelingModel model : selectedFeelings){
            stringTitles.add(model.getTitle());
        }

        // TextUtils.join gives "" for an empty list and puts ", " between entries.
        return TextUtils.join(", ", stringTitles);
    }

    //region Static Interface

    public interface WelcomeFeelingSessionsViewListener{
        void onChangeSelectedFeelingButtonTapped();
        void onFeelingSessionItemTapped(SessionModel sessionModel);
    }

    //endregion
}
