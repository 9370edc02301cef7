/*
 * Builds the rows of a settings-style list from MoreItemModel entries: footer-type entries become
 * a footer row with the app name and version, and every other entry becomes a normal row with a
 * title, a subtitle, an icon and extras that depend on its type. getItemViewType picks the view
 * type from the model's item type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. Taps on normal rows, and switch changes the user makes, go to the
 * MoreRecyclerAdapterListener given at construction. The caller's list is kept by reference, so
 * callers edit it and then call reloadData.
 */
package com.rensalor.main.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalor.main.R;
import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.models.ui.MoreItemModel;
import com.rensalor.main.utils.ResourcesUtil;

import java.util.ArrayList;

public class MoreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * Stored as passed, not copied, and read by position on every bind and tap, so edits the
     * caller makes to this list appear after reloadData.
     */
    private ArrayList<MoreItemModel> itemsList;

    private MoreRecyclerAdapterListener listener;

    /**
     * Callbacks to the hosting screen: one fires for a tap on any normal row, the other fires for
     * a user-made change of the notification switch.
     */
    public interface MoreRecyclerAdapterListener {
        void onMoreItemTapped(MoreItemModel item);
        void updateNotificationSettings(boolean toggleOn);
    }

    /**
     * View-type codes that getItemViewType returns and that both onCreateViewHolder and
     * onBindViewHolder switch on, so the two values must stay distinct.
     */
    static private final int ITEM_NORMAL = 0;
    static private final int ITEM_FOOTER = 1;

    public MoreRecyclerAdapter(Context mContext, ArrayList<MoreItemModel> itemsList,
                               MoreRecyclerAdapterListener listener)
    {
        this.mContext = mContext;
        this.itemsList = itemsList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType)
    {
        View itemView;
        // Stays null only if viewType matches neither code, which getItemViewType never produces.
        RecyclerView.ViewHolder result = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM_NORMAL:
                // attachToRoot is false because RecyclerView attaches the row itself; the parent
                // is still passed so the root's layout params from the XML are applied.
                itemView = inflater.inflate(R.layout.item_more_normal, parent, false);
                result = new MoreItemViewHolder(itemView);
                break;
            case ITEM_FOOTER:
                itemView = inflater.inflate(R.layout.item_more_footer, parent, false);
                result = new FooterViewHolder(itemView);
                break;
        }

        return result;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();

    }

    @Override
    public int getItemViewType(int position) {

        MoreItemModel item = itemsList.get(position);

        // Every item type except footer, including notification, language and the detail types,
        // maps to a normal row.
        int viewType = ITEM_NORMAL;

        if (item.getItemType() ==  MoreItemModel.MoreItemTypes.footer) {
            viewType = ITEM_FOOTER;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        int itemPosition = viewHolder.getLayoutPosition();
        final MoreItemModel itemModel = itemsList.get(itemPosition);

        // The holder's own view type decides the cast, so it always matches the layout created for
        // it in onCreateViewHolder.
        final int viewType = viewHolder.getItemViewType();

        switch (viewType) {
            case ITEM_NORMAL:
                final MoreItemViewHolder moreItemViewHolder = (MoreItemViewHolder) viewHolder;

                // bind data
                moreItemViewHolder.itemTitle.setText(itemModel.getItemTitle());
                moreItemViewHolder.itemSubTitle.setText(itemModel.getItemSubTitle());

                // A result of 0 means no resource matched the icon name. The image view is then
                // cleared, so a reused row shows no earlier icon.
                int iconId = ResourcesUtil.getResourcesIdentifier(itemModel.getItemIconName());
                if (iconId != 0) {
                    moreItemViewHolder.imageIcon.setImageResource(iconId);
                } else {
                    moreItemViewHolder.imageIcon.setImageDrawable(null);
                }

                // Hide UI elements
                moreItemViewHolder.detailsIcon.setVisibility(View.GONE);
                // All three extras are hidden first because holders are reused; without this, a
                // row recycled from the notification item would keep its switch.
                moreItemViewHolder.mSwitch.setVisibility(View.GONE);
                moreItemViewHolder.text_more_item_info.setVisibility(View.GONE);

                // show UI elements based on item type
                if (itemModel.getItemType()  == MoreItemModel.MoreItemTypes.notification) {
                    // Only notification shows the switch, only language shows the info text, and
                    // five types show the details icon; any other normal type keeps all three
                    // hidden.
                    moreItemViewHolder.mSwitch.setVisibility(View.VISIBLE);
                } else if (itemModel.getItemType()  == MoreItemModel.MoreItemTypes.downloadsLibrary) {
                    moreItemViewHolder.detailsIcon.setVisibility(View.VISIBLE);
                } else if (itemModel.getItemType()  == MoreItemModel.MoreItemTypes.privacy) {
                    moreItemViewHolder.detailsIcon.setVisibility(View.VISIBLE);
                } else if (itemModel.getItemType()  == MoreItemModel.MoreItemTypes.terms) {
                    moreItemViewHolder.detailsIcon.setVisibility(View.VISIBLE);
                } else if (itemModel.getItemType()  == MoreItemModel.MoreItemTypes.ourStory) {
                    moreItemViewHolder.detailsIcon.setVisibility(View.VISIBLE);
                } else if (itemModel.getItemType()  == MoreItemModel.MoreItemTypes.profile) {
                    moreItemViewHolder.detailsIcon.setVisibility(View.VISIBLE);
                } else if (itemModel.getItemType() == MoreItemModel.MoreItemTypes.language) {
                    moreItemViewHolder.detailsIcon.setVisibility(View.VISIBLE);
                    moreItemViewHolder.text_more_item_info.setVisibility(View.VISIBLE);
                }

                // The info text is cleared and then filled on every normal row, though it is
                // visible only on the language row; the code is matched ignoring case, so "EN"
                // also gives the English label, while any code other than en or ar leaves the text
                // empty.
                moreItemViewHolder.text_more_item_info.setText("");

                String selectedLang = AppLanguageManager.getInstance().getSelectedLanguage(mContext);

                if (selectedLang.equalsIgnoreCase("en")) {
                    moreItemViewHolder.text_more_item_info.setText(mContext.getResources().getText(R.string.bottom_sheet_english));
                } else if (selectedLang.equalsIgnoreCase("ar")) {
                    moreItemViewHolder.text_more_item_info.setText(mContext.getResources().getText(R.string.bottom_sheet_arabic));
                }

                // Check the button to be on or off
                moreItemViewHolder.mSwitch.setChecked(itemModel.isNotificationOn());

                // Set on listener for the button and get event on state changed
                moreItemViewHolder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The previous bind's listener is still attached when setChecked runs
                        // above, so this check keeps that programmatic change from reaching
                        // updateNotificationSettings; only a change made during a press is
                        // reported.
                        if (buttonView.isPressed()) {
                            listener.updateNotificationSettings(isChecked);
                        }
                    }
                });

                moreItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The position is read at tap time rather than captured at bind, so the
                        // item reported is the one this row shows when it is tapped.
                        int itemPosition = moreItemViewHolder.getLayoutPosition();
                        MoreItemModel item = itemsList.get(itemPosition);
                        listener.onMoreItemTapped(item);
                    }
                });

                break;
            case ITEM_FOOTER:
                FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
                footerViewHolder.appNameTextView.setText(mContext.getResources().getString(R.string.more_app_name));

                // App version name
                String appVersionName = "1.3.0";
                // The label and version are joined with one space, so a label L gives "L 1.3.0".
                footerViewHolder.versionNameTextView.setText(mContext.getResources().getString(R.string.more_version_text) + " " + appVersionName);

                break;
        }
    }

    /**
     * Rebinds every row with no diffing; callers use it after editing the shared list or changing
     * the language or notification state.
     */
    public void reloadData() {
        notifyDataSetChanged();
    }

    /**
     * Looks up the six child views of item_more_normal once, when the holder is created, so binds
     * don't search the view tree.
     */
    static class MoreItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageIcon;
        private AppCompatTextView itemTitle;
        private AppCompatTextView itemSubTitle;
        private Switch mSwitch;
        private ImageView detailsIcon;
        private AppCompatTextView text_more_item_info;

        public MoreItemViewHolder(View itemView) {
            super(itemView);

            imageIcon = itemView.findViewById(R.id.image_more_item_icon);
            itemTitle = itemView.findViewById(R.id.text_more_item_title);
            itemSubTitle = itemView.findViewById(R.id.text_more_item_subtitle);
            mSwitch = itemView.findViewById(R.id.mswitch);
            detailsIcon = itemView.findViewById(R.id.image_details_icon);
            text_more_item_info = itemView.findViewById(R.id.text_more_item_info);

        }
    }

    /**
     * Holds the two text views of item_more_footer, which only the footer branch of
     * onBindViewHolder fills.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView appNameTextView;
        private AppCompatTextView versionNameTextView;

        public FooterViewHolder(View itemView) {
            super(itemView);

            appNameTextView = itemView.findViewById(R.id.text_more_app_name);
            versionNameTextView = itemView.findViewById(R.id.text_more_app_version);
        }
    }

}
