/*
 * Binds the home list's welcome header: a greeting picked by time of day, the user name, a sun or
 * moon image and one of two feeling panels. setViewData shows the feeling-sessions panel when the
 * section has a feeling sessions model, and the feelings list otherwise, so exactly one panel is
 * visible after each bind. Taps from both panels arrive through their listener interfaces and are
 * passed on to the WelcomeSectionViewHolderListener declared at the end. Each forwarding method
 * skips the call when no listener was given.
 */
package com.rensalor.main.views.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalor.main.R;
import com.rensalor.main.enums.DayTime;
import com.rensalor.main.models.ui.HomeFeelingModel;
import com.rensalor.main.models.ui.HomeSectionWelcome;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.utils.DateUtil;
import com.rensalor.main.views.custom_views.home.WelcomeFeelingSessionsView;
import com.rensalor.main.views.custom_views.home.WelcomeFeelingsView;

public class WelcomeSectionViewHolder extends RecyclerView.ViewHolder
                                      implements WelcomeFeelingsView.WelcomeFeelingsViewListener,
                                                 WelcomeFeelingSessionsView.WelcomeFeelingSessionsViewListener {
    /**
     * May be null; every forwarding method checks it before calling.
     */
    private WelcomeSectionViewHolderListener listener;

    private AppCompatTextView welcome_title;
    private AppCompatTextView welcome_user_name;
    private WelcomeFeelingSessionsView feelingsSessionsView;
    private WelcomeFeelingsView feelingsListView;
    private ImageView time_image;

    public WelcomeSectionViewHolder(final View itemView, final WelcomeSectionViewHolderListener listener) {
        super(itemView);

        this.listener = listener;

        this.welcome_title = itemView.findViewById(R.id.welcome_title);
        this.welcome_user_name = itemView.findViewById(R.id.welcome_user_name);
        this.feelingsSessionsView = itemView.findViewById(R.id.feelingsSessionsView);
        this.feelingsListView = itemView.findViewById(R.id.feelingsListView);
        this.time_image = itemView.findViewById(R.id.time_image);
        this.feelingsSessionsView.setViewListener(this);
        this.feelingsListView.setViewListener(this);
        // Both panels stay hidden and the title stays blank until setViewData runs.
        this.feelingsSessionsView.setVisibility(View.GONE);
        this.feelingsListView.setVisibility(View.GONE);
        this.welcome_title.setText("");
    }

    public void setViewData(final Context context, final HomeSectionWelcome welcomeSection, boolean animate, String userName) {
        // The image and the greeting each call DateUtil.getDayTime separately, so each reads the
        // time of day on its own.
        updateImageIcon(context);

        this.welcome_title.setText(getWelcomeTitle(context));
        this.welcome_user_name.setText(userName);

        // Both panels are hidden before one is chosen, so a rebind switching panel types does not
        // leave the old one showing.
        this.feelingsSessionsView.setVisibility(View.GONE);
        this.feelingsListView.setVisibility(View.GONE);

        // A non-null feeling sessions model takes priority over the feelings list; only this panel
        // receives the animate flag.
        if(welcomeSection.getFeelingSessionsModel() != null) {
            feelingsSessionsView.updateFeelingSessionsViewData(welcomeSection.getFeelingSessionsModel(), animate);
            this.feelingsSessionsView.setVisibility(View.VISIBLE);
        } else {
            // Reached whenever there is no feeling sessions model; getFeelingModels is passed
            // through as is.
            this.feelingsListView.updateFeelingsViewData(welcomeSection.getFeelingModels());
            this.feelingsListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFeelingSessionItemTapped(SessionModel sessionModel) {
        if(this.listener != null) {
            this.listener.onFeelingSessionItemTapped(sessionModel);
        }
    }

    @Override
    public void onChangeSelectedFeelingButtonTapped() {
        if(this.listener != null) {
            this.listener.onChangeSelectedFeelingButtonTapped();
        }
    }

    @Override
    public void onFeelingItemTapped(HomeFeelingModel homeFeelingModel) {
        if(this.listener != null) {
            this.listener.onFeelingItemTapped(homeFeelingModel);
        }
    }

    /**
     * Only morning gets the sun image; afternoon, evening and any other value get the moon.
     */
    private void updateImageIcon(final Context context) {
        final DayTime dayTime = DateUtil.getDayTime();

        if(dayTime == DayTime.morning) {
            this.time_image.setImageDrawable(context.getResources().getDrawable(R.drawable.sun_morning));
        } else {
            this.time_image.setImageDrawable(context.getResources().getDrawable(R.drawable.moon_evening));
        }
    }

    /**
     * message starts empty, so a DayTime value matched by no case leaves the greeting blank.
     */
    private String getWelcomeTitle(final Context context) {
        String message = "";
        final DayTime dayTime = DateUtil.getDayTime();

        switch (dayTime) {
            case morning:
                message = context.getResources().getString(R.string.welcome_section_morning_label);
                break;
            case afternoon:
                message = context.getResources().getString(R.string.welcome_section_after_noon_label);
                break;
            case evening:
                message = context.getResources().getString(R.string.welcome_section_evening_label);
                break;
        }

        return message;
    }

    /**
     * Implemented by the holder's owner to receive the three kinds of taps forwarded from the two
     * feeling panels.
     */
    public interface WelcomeSectionViewHolderListener {
        public void onFeelingSessionItemTapped(SessionModel sessionModel);
        public void onChangeSelectedFeelingButtonTapped();
        public void onFeelingItemTapped(HomeFeelingModel homeFeelingModel);
    }
}
