/*
 * Builds the home screen's vertical list from a mixed list of objects: a welcome block, plus
 * session sections drawn as a card, a list or a large list. getItemModelType maps each object to a
 * view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * object back and binds it, reading premium status and user name from the user info manager on
 * every bind. Nested view holders call back into this adapter through the section and welcome
 * listener interfaces, and it forwards each event to its own listener.
 */
package com.rensalor.main.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rensalor.main.R;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.interfaces.ListSectionViewHolderListener;
import com.rensalor.main.models.ui.HomeFeelingModel;
import com.rensalor.main.models.ui.HomeSectionModel;
import com.rensalor.main.models.ui.HomeSectionWelcome;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.views.viewholders.CardSectionViewHolder;
import com.rensalor.main.views.viewholders.LargeListSectionViewHolder;
import com.rensalor.main.views.viewholders.ListSectionViewHolder;
import com.rensalor.main.views.viewholders.WelcomeSectionViewHolder;

import java.util.ArrayList;

public class HomeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ListSectionViewHolderListener,
        WelcomeSectionViewHolder.WelcomeSectionViewHolderListener {

    /**
     * View type ids; the same values must be used in getItemModelType, onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM_WELCOME = 0;
    private static final int ITEM_CARD = 1;
    private static final int ITEM_list = 2;
    private static final int ITEM_largeList = 3;

    private Context mContext;
    /**
     * Holds welcome and section objects of different types; getItemModelType decides the type of
     * each element.
     */
    private ArrayList<Object> itemsList;
    private HomeRecyclerAdapterListener listener;
    private UserInfoManager userInfoManager;

    public interface HomeRecyclerAdapterListener {
        void onSessionItemTapped(SessionModel item);
        void onSectionTapped(HomeSectionModel item);
        /**
         * Receives a feeling id when a feeling is tapped, or null when the change-feeling button
         * is tapped.
         */
        void updateSelectedFeelings(String value);
    }

    public HomeRecyclerAdapter(Context context, ArrayList<Object> itemsList, HomeRecyclerAdapterListener listener, UserInfoManager userInfoManager) {
        super();

        this.mContext = context;
        this.itemsList = itemsList;
        this.listener = listener;
        this.userInfoManager = userInfoManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case ITEM_WELCOME:

                View welcomeView = layoutInflater.inflate(R.layout.item_home_section_welcome, parent, false);
                // Welcome and section holders get this adapter as their listener, so their taps
                // come back to the methods at the end of this class.
                return new WelcomeSectionViewHolder(welcomeView, this);

            case ITEM_CARD:

                View cardView = layoutInflater.inflate(R.layout.item_home_section_card, parent, false);
                return new CardSectionViewHolder(cardView);

            case ITEM_list:

                View listView = layoutInflater.inflate(R.layout.item_home_section_list, parent, false);
                return new ListSectionViewHolder(listView, mContext, this);

            case ITEM_largeList:

                View largeListView = layoutInflater.inflate(R.layout.item_home_section_large_list, parent, false);
                return new LargeListSectionViewHolder(largeListView, mContext, this);
        }

        // Reached only for a view type outside the four constants, such as the -1 from
        // getItemModelType.
        return null;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemModelType(itemsList.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The index comes from the holder's layout position rather than from the position
        // argument.
        final int currentIndex = holder.getLayoutPosition();
        Object object = itemsList.get(currentIndex);

        // Switches on the holder's view type, which was set from getItemModelType, so each cast
        // below matches the object at this index.
        switch (holder.getItemViewType()) {

            case ITEM_WELCOME:

                HomeSectionWelcome item = (HomeSectionWelcome) object;
                WelcomeSectionViewHolder welcomeHolder = (WelcomeSectionViewHolder) holder;

                // Read at bind time, so calling reloadData is enough to reflect a premium change
                // in the welcome block.
                boolean isPremium = userInfoManager.getIsUserPremium();

                // Stays empty when the manager has no API user info yet.
                String userName = "";
                if(userInfoManager.getApiUserInfo() != null) {
                    userName = userInfoManager.getApiUserInfo().getName();
                }

                welcomeHolder.setViewData(mContext, item, isPremium, userName);

                break;

            case ITEM_CARD:

                HomeSectionModel cardItem = (HomeSectionModel) object;
                CardSectionViewHolder cardHolder = (CardSectionViewHolder) holder;

                cardHolder.reloadViewData(cardItem);

                // Card rows have no inner list, so the tap is handled here and reported as a
                // section tap.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final int currentIndex = holder.getAdapterPosition();
                        // A row being removed or moved has no position to look up.
                        if (currentIndex == RecyclerView.NO_POSITION) {
                            return;
                        }
                        HomeSectionModel item = (HomeSectionModel)itemsList.get(currentIndex);
                        listener.onSectionTapped(item);
                    }
                });

                break;

            case ITEM_list:

                HomeSectionModel listItem = (HomeSectionModel) object;
                ListSectionViewHolder listHolder = (ListSectionViewHolder) holder;

                // Premium status is passed down so the nested list can hide its lock badges.
                listHolder.reloadViewData(listItem, userInfoManager.getIsUserPremium());

                break;

            case ITEM_largeList:

                HomeSectionModel largeListItem = (HomeSectionModel) object;
                LargeListSectionViewHolder largeListHoder = (LargeListSectionViewHolder) holder;

                largeListHoder.reloadViewData(largeListItem, userInfoManager.getIsUserPremium());

                break;
        }
    }

    /**
     * Rebinds every row; call it after changing the list or the user's premium status.
     */
    public void reloadData() {
        notifyDataSetChanged();
    }

    /**
     * Welcome objects map to ITEM_WELCOME, and sections map by style, so a section with style
     * largeList gives 3. Anything else, including a section whose style matches no case, gives -1.
     */
    private int getItemModelType(Object object) {

        if(object instanceof HomeSectionWelcome) {
            return ITEM_WELCOME;
        }

        if(object instanceof HomeSectionModel) {

            HomeSectionModel section = (HomeSectionModel)object;
            switch (section.getStyle()) {

                case card:
                    return ITEM_CARD;

                case list:
                    return ITEM_list;

                case largeList:
                    return ITEM_largeList;

                default:
                    break;
            }
        }

        return -1;
    }

    @Override
    public void onSessionItemTapped(SessionModel item) {
        listener.onSessionItemTapped(item);
    }

    @Override
    public void onSectionTapped(HomeSectionModel item) {
        listener.onSectionTapped(item);
    }

    @Override
    public void onFeelingItemTapped(HomeFeelingModel item) {
        // The tapped feeling's id is forwarded as the new selection.
        listener.updateSelectedFeelings(item.getId());
    }

    @Override
    public void onFeelingSessionItemTapped(SessionModel item) {
        listener.onSessionItemTapped(item);
    }

    @Override
    public void onChangeSelectedFeelingButtonTapped() {
        // null is forwarded in place of an id when the change button is tapped.
        listener.updateSelectedFeelings(null);
    }
}
