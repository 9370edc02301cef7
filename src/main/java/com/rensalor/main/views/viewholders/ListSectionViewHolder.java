/*
 * Binds a list-style home section to a row with a title, an optional icon, a horizontal session
 * list and a "more" label. A single session list is created in the constructor and shared with
 * HomeSectionsHorizontalRecyclerAdapter, which is built with the list style. Each reloadViewData
 * call empties and refills that list before telling the adapter to reload. Scrolling to the last
 * session reveals the "more" label, whose tap reports the bound section. Session taps from the
 * inner list are forwarded to the same ListSectionViewHolderListener.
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

public class ListSectionViewHolder extends RecyclerView.ViewHolder
                                   implements View.OnClickListener,
                                              HomeSectionsHorizontalRecyclerAdapter.HomeSectionsHorizontalRecyclerAdapterListener {

    /**
     * Must be non-null, since both tap paths call it directly.
     */
    private ListSectionViewHolderListener listener;
    private ImageView section_icon;
    private AppCompatTextView text_section_title;
    private AppCompatTextView text_more;
    private RecyclerView recycler_view_list;
    /**
     * Null until reloadViewData first runs; showSectionDetails relies on that check.
     */
    private HomeSectionModel sectionModel;
    private ArrayList<SessionModel> sessionModels;
    private HomeSectionsHorizontalRecyclerAdapter recyclerAdapter;

    public ListSectionViewHolder(final View itemView, final Context context, final ListSectionViewHolderListener listener) {
        super(itemView);

        this.listener = listener;

        this.section_icon = itemView.findViewById(R.id.section_icon);
        this.text_section_title = itemView.findViewById(R.id.text_section_title);
        this.text_more = itemView.findViewById(R.id.text_more);
        this.recycler_view_list = itemView.findViewById(R.id.recycler_view_list);
        // A horizontal layout that is not reversed, so position 0 sits at the start edge.
        this.recycler_view_list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        this.text_more.setOnClickListener(this);

        // The adapter keeps a reference to this list, so later binds mutate it rather than replace
        // it.
        this.sessionModels = new ArrayList<>();
        this.recyclerAdapter = new HomeSectionsHorizontalRecyclerAdapter(this.sessionModels, HomeSectionStyle.list, this, false);
        this.recycler_view_list.setAdapter(this.recyclerAdapter);

        this.recycler_view_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int itemCount = linearLayoutManager.getItemCount();
                int lastVisibleItemIndex = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 3 sessions and the last visible index 2, 2 + 1 >= 3 makes
                // isLastItem true; at index 1 it is false. An empty list keeps the label hidden
                // even when the position is -1.
                boolean isLastItem = itemCount > 0 && (lastVisibleItemIndex + 1 >= itemCount);

                updateMoreButton(isLastItem);
            }
        });

    }

    private void updateMoreButton(boolean isVisible) {
        // Resetting to GONE before the check means the latest scroll result alone decides
        // visibility.
        this.text_more.setVisibility(View.GONE);

        if(isVisible) {
            this.text_more.setVisibility(View.VISIBLE);
        }
    }

    public void reloadViewData(HomeSectionModel sectionModel, boolean animate) {
        this.sectionModel = sectionModel;

        this.text_section_title.setText(sectionModel.getTitle());
        // The label starts hidden on every bind and only appears after a scroll or layout callback
        // finds the last item visible.
        this.text_more.setVisibility(View.GONE);
        // Clearing both drawable and background stops a recycled row from showing the previous
        // section's icon.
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

        // Must stay an in-place update because the adapter reads this exact list.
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
     * A tap before the first bind does nothing, because sectionModel is still null.
     */
    private void showSectionDetails() {
        if(this.sectionModel != null) {
            this.listener.onSectionTapped(this.sectionModel);
        }
    }

    @Override
    public void onSessionItemTapped(SessionModel sessionModel) {
        // Forwards the inner adapter's session tap unchanged.
        listener.onSessionItemTapped(sessionModel);
    }
}
