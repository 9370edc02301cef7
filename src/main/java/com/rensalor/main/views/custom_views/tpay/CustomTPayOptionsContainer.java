/*
 * Lists subscription plans as stacked CustomTPayOption rows and keeps a single one selected as
 * rows are clicked. setupTPayOptionsList rebuilds the rows from the given items, tagging each with
 * its index and registering this container as its click listener. A row click returns through
 * onTPayOptionClicked, which sets the state of every row and then tells the optional
 * CustomTPayOptionsContainerInterface; getSelectedTpaySubscription later reads the chosen plan
 * back from the rows.
 */
package com.rensalor.main.views.custom_views.tpay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;
import com.rensalor.main.models.data.APITPaySubscriptionItem;

import java.util.List;

public class CustomTPayOptionsContainer extends RelativeLayout implements CustomTPayOption.CustomTPayOptionInterface {

    private AppCompatTextView text_title;

    private LinearLayout tpayPlanContainer;

    private Context mContext;

    private CustomTPayOptionsContainerInterface viewInterface;

    public void setViewInterface(CustomTPayOptionsContainerInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    public CustomTPayOptionsContainer(Context context) {
        super(context);
        init(context);
    }

    public CustomTPayOptionsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTPayOptionsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.custom_tpay_options_container, this);
        mContext = context;

        text_title = findViewById(R.id.text_title);

        tpayPlanContainer = findViewById(R.id.tpayPlanContainer);

    }


    public void setupTPayOptionsList(List<APITPaySubscriptionItem> tPayItems) {

        // Old rows go first, so repeated calls replace rather than append; a null or empty list
        // leaves the container empty.
        tpayPlanContainer.removeAllViews();
        if (tPayItems != null && !tPayItems.isEmpty()) {
            for (int i = 0; i < tPayItems.size(); i++) {
                APITPaySubscriptionItem item = tPayItems.get(i);
                CustomTPayOption option = new CustomTPayOption(mContext);
                // The tag equals the child index, which onTPayOptionClicked compares against
                // getChildAt order.
                option.setTag(i);
                option.setupTPayOptionData(item, this);
                option.updateSelectionState(false);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // The _5sdp dimension is truncated to whole pixels for each row's bottom margin.
                int bottomMargin = (int) mContext.getResources().getDimension(R.dimen._5sdp);
                params.bottomMargin = bottomMargin;
                tpayPlanContainer.addView(option, params);
            }
        }
    }


    /**
     * Returns the plan of the first row reporting selected, or null before any click; the cast
     * relies on every child being a row added by setupTPayOptionsList.
     */
    public APITPaySubscriptionItem getSelectedTpaySubscription() {
        APITPaySubscriptionItem result = null;
        for (int i = 0; i < tpayPlanContainer.getChildCount(); i++) {
            CustomTPayOption option = (CustomTPayOption) tpayPlanContainer.getChildAt(i);
            if (option.isSelected()) {
                result = option.gettPayItem();
                break;
            }
        }

        return result;
    }

    @Override
    public void onTPayOptionClicked(int position) {
        for (int i = 0; i < tpayPlanContainer.getChildCount(); i++) {
            CustomTPayOption option = (CustomTPayOption) tpayPlanContainer.getChildAt(i);
            // Only the row whose index matches is selected, e.g. clicking position 2 of four rows
            // clears rows 0, 1 and 3.
            option.updateSelectionState(position == i);
        }

        if(viewInterface!=null){
            viewInterface.onSelectSubscriptionOption();
        }
    }

    public interface CustomTPayOptionsContainerInterface {
        void onSelectSubscriptionOption();
    }
}
