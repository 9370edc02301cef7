/*
 * Binds a large-style home section to a row holding a title, an optional icon, a horizontal
 * session list and a "more" label. The holder creates one session list and hands it to
 * HomeSectionsHorizontalRecyclerAdapter at construction. reloadViewData refills that same list in
 * place and then asks the adapter to reload. A scroll listener shows the "more" label only while
 * the last session is visible. Tapping the label reports the bound section, and session taps from
 * the inner adapter go to the same ListSectionViewHolderListener.
 */
package com.rensalor.main.views.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalor.main.R;
import com.rensalor.main.interfaces.ListSectionViewHolderListener;
import com.rensalor.main.models.data.HomeSectionStyle;
import com.rensalor.main.models.ui.HomeSectionModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.views.adapters.HomeSectionsHorizontalRecyclerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LargeListSectionViewHolder extends RecyclerView.ViewHolder
                                        implements View.OnClickListener, HomeSectionsHorizontalRecyclerAdapter.HomeSectionsHorizontalRecyclerAdapterListener {

    /**
     * Receives both section and session taps; it is called without a null check, so it must be
     * non-null.
     */
    private ListSectionViewHolderListener listener;
    private ImageView section_icon;
    private AppCompatTextView text_section_title;
    private AppCompatTextView text_more;
    private RecyclerView recycler_view_list;
    /**
     * Holds the last bound section and stays null until the first reloadViewData, which
     * showSectionDetails checks for.
     */
    private HomeSectionModel sectionModel;
    private ArrayList<SessionModel> sessionModels;
    private HomeSectionsHorizontalRecyclerAdapter recyclerAdapter;

    public LargeListSectionViewHolder(final View itemView, final Context context, final ListSectionViewHolderListener listener) {
        super(itemView);

        this.listener = listener;

        this.section_icon = itemView.findViewById(R.id.section_icon);
        this.text_section_title = itemView.findViewById(R.id.text_section_title);
        this.text_more = itemView.findViewById(R.id.text_more);
        this.recycler_view_list = itemView.findViewById(R.id.recycler_view_list);
        this.recycler_view_list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        this.text_more.setOnClickListener(this);

        // This list is shared with the adapter, so it is only cleared and refilled; assigning a
        // new list would leave the adapter showing the old one.
        this.sessionModels = new ArrayList<>();
        this.recyclerAdapter = new HomeSectionsHorizontalRecyclerAdapter(this.sessionModels, HomeSectionStyle.largeList, this, false);
        this.recycler_view_list.setAdapter(this.recyclerAdapter);

        this.recycler_view_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItemIndex = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 5 sessions and last visible index 4, 4 + 1 >= 5, so the label
                // shows; at index 3 it hides. A count of 0 always hides it, which also covers the
                // -1 returned when nothing is visible.
                boolean isLastItem = totalItemCount > 0 && (lastVisibleItemIndex + 1 >= totalItemCount);

                updateMoreButton(isLastItem);
            }
        });

    }

    private void updateMoreButton(boolean isVisible) {
        // Hiding first and then re-showing keeps the label's state determined solely by the latest
        // scroll callback.
        this.text_more.setVisibility(View.GONE);

        if(isVisible) {
            this.text_more.setVisibility(View.VISIBLE);
        }
    }

    public void reloadViewData(HomeSectionModel sectionModel, boolean animate) {
        this.sectionModel = sectionModel;

        this.text_section_title.setText(sectionModel.getTitle());
        // A freshly bound section starts with the label hidden until the next onScrolled.
        // RecyclerView also sends onScrolled after a layout pass that changes the visible range,
        // with dx and dy of 0.
        this.text_more.setVisibility(View.GONE);
        // Resets the icon so a recycled row whose new section has no icon does not keep the old
        // one.
        this.section_icon.setImageDrawable(null);
        this.section_icon.setBackground(null);

        String sectionIcon = sectionModel.getIcon();

        if(sectionIcon != null && !sectionIcon.isEmpty()) {
            Picasso.get()
                    .load(sectionIcon)
                    .fit()
                    .centerInside()
                    .into(this.section_icon);
        }

        // Updates in place, as the adapter holds this same list object.
        this.sessionModels.clear();
        this.sessionModels.addAll(sectionModel.getSessions());
        this.recyclerAdapter.reloadData(animate);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.text_more) {
            showSectionDetails();
        }
    }

    /**
     * Ignores taps that arrive before any section is bound.
     */
    private void showSectionDetails() {
        if(this.sectionModel != null) {
            this.listener.onSectionTapped(this.sectionModel);
        }
    }

    @Override
    public void onSessionItemTapped(SessionModel sessionModel) {
        // Passes inner-list session taps up unchanged.
        listener.onSessionItemTapped(sessionModel);
    }
}
