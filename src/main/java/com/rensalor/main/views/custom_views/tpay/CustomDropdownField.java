/*
 * Shows a titled spinner of DropdownItemModel entries and reports a user's choice as the item's
 * id, together with the dropdown type given in initView. The spinner's adapter is built once over
 * itemsList, which updateItemsList clears and refills in place. One SpinnerInteractionListener
 * serves as both touch and selection listener, so only selections that follow a touch reach
 * onSPinnerItemSelect and then the registered CustomDropdownFieldInterface.
 */
package com.rensalor.main.views.custom_views.tpay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;
import com.rensalor.main.enums.TPayDropdownType;
import com.rensalor.main.models.ui.DropdownItemModel;
import com.rensalor.main.views.adapters.DropdownSpinnerAdapter;

import java.util.ArrayList;

public class CustomDropdownField extends RelativeLayout implements SpinnerInteractionListener.SpinnerInteractionInterface {
    private AppCompatTextView text_title;
    private Spinner optionsSpinner;

    private Context mContext;
    private CustomDropdownFieldInterface dropdownFieldInterface;
    private ArrayList<DropdownItemModel> itemsList;
    private DropdownSpinnerAdapter adapter;
    private SpinnerInteractionListener listener;
    private TPayDropdownType type;

    public CustomDropdownField(Context context) {
        super(context);
        init(context);
    }

    public CustomDropdownField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomDropdownField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.custom_spinner_layout, this);

        mContext = context;

        optionsSpinner = findViewById(R.id.optionsSpinner);
        text_title = findViewById(R.id.text_title);
        itemsList = new ArrayList<>();


        // Built once over itemsList; updateItemsList later refills that list and calls
        // notifyDataSetChanged.
        adapter = new DropdownSpinnerAdapter(mContext, itemsList);
        optionsSpinner.setAdapter(adapter);


        // The touch listener marks the next selection as user-made
        listener = new SpinnerInteractionListener(this);
        optionsSpinner.setOnTouchListener(listener);
        // The same object handles touch and selection, so the flag a touch sets is seen by the
        // next selection callback.
        optionsSpinner.setOnItemSelectedListener(listener);
    }

    private void onDropdownItemSelected(DropdownItemModel dropdownItem) {
        // Ignored when no listener is set or the item is null; type is whatever initView stored,
        // and null if initView was never called.
        if(dropdownFieldInterface!=null && dropdownItem!=null){
            dropdownFieldInterface.onSelectDropDownItem(type, dropdownItem.getId());
        }
    }

    public void initView(String title, CustomDropdownFieldInterface dropdownFieldInterface, TPayDropdownType type) {
        this.dropdownFieldInterface = dropdownFieldInterface;
        text_title.setText(title);
        this.type = type;
    }



    public void updateItemsList(ArrayList<DropdownItemModel> updatedList, String preferredDefaultItemID) {
        itemsList.clear();
        if (updatedList != null)
            itemsList.addAll(updatedList);

        adapter.notifyDataSetChanged();
        // Matches ids ignoring case, e.g. ids "usd" and "EUR" with preferred "eur" give position
        // 1; with no match, -1 is passed on. The selection reaches the interface only if a touch
        // flag is still pending.
        if (preferredDefaultItemID!=null && updatedList!=null) {
            int preferredDefaultItemPosition = -1;
            for (int i = 0; i < updatedList.size(); i++) {
                DropdownItemModel element = updatedList.get(i);
                if (element.getId().equalsIgnoreCase(preferredDefaultItemID)) {
                    preferredDefaultItemPosition = i;
                    break;
                }
            }

            optionsSpinner.setSelection(preferredDefaultItemPosition);
        }
    }

    /**
     * Searches the current list by id, ignoring case; it does not read the spinner's selection and
     * returns null when no id matches.
     */
    public DropdownItemModel getSelectedItem(String id) {
        DropdownItemModel resultItem = null;
        if(itemsList!=null){
            for(int i=0; i<itemsList.size(); i++){
                DropdownItemModel dropdownItem = itemsList.get(i);
                if(dropdownItem.getId().equalsIgnoreCase(id)){
                    resultItem = dropdownItem;
                    break;
                }
            }
        }
        return resultItem;
    }

    @Override
    public void onSPinnerItemSelect(AdapterView<?> parent, View view, int pos, long id) {
        // Called through SpinnerInteractionListener after a touch; the item is read from the
        // adapter at pos and cast to DropdownItemModel.
        onDropdownItemSelected((DropdownItemModel) parent.getItemAtPosition(pos));
    }

    public interface CustomDropdownFieldInterface{
        void onSelectDropDownItem(TPayDropdownType type, String id);
    }
}
