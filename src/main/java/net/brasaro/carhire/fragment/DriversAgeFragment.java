/*
 * Dialog that lets the user pick a driver's age on a number picker bounded by the app's minimum
 * and maximum ages, and writes it into the search form passed as an argument. The picker starts
 * from the value saved across recreation, or else from the form's current age. Set stores the
 * picked age, dismisses the dialog and logs an analytics event. Cancel only dismisses.
 */
package net.brasaro.carhire.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.widget.Button;
import net.brasaro.carhire.widget.TextView;
import net.brasaro.carhire.widget.numberpicker.NumberPicker;

public class DriversAgeFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Age restored from saved state; 0 means nothing was restored, so the picker falls back to the
     * form's age.
     */
    private int savedDriversAge = 0;
    private Button setButton;
    private Button cancelButton;
    private TextView titleView;
    private NumberPicker agePicker;
    /**
     * Taken from the fragment arguments under "searchForm" in onCreateView; Set writes the chosen
     * age into this object.
     */
    private SearchFormData searchFormData;

    /**
     * Method for creating new instance of this fragment
     *
     * @param searchFormData search form whose driver's age is edited
     * @return new DriversAgeFragment
     */
    public static DriversAgeFragment newInstance(SearchFormData searchFormData) {
        DriversAgeFragment fragment = new DriversAgeFragment();
        Bundle bundle = new Bundle();
        // The form travels as a Serializable argument, so the form given here is read back from
        // the arguments when the view is built.
        bundle.putSerializable("searchForm", searchFormData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void applyTranslation() {
        setButton.setTranslatedText();
        cancelButton.setTranslatedText();
        titleView.setTranslatedText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set: {
                // The age is written to the form only on Set; Cancel leaves the form unchanged.
                searchFormData.setDriversAge(agePicker.getValue());
                getDialog().dismiss();
                // The event label is the chosen age as text, for example "30".
                sendAnalyticsData(getString(R.string.ga_category_home), String.valueOf(agePicker.getValue()), getString(R.string.ga_action_home_Driver_Age));
                break;
            }
            case R.id.btn_cancel: {
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchFormData = (SearchFormData) getArguments().getSerializable("searchForm");
        // A restored age is kept only if the bundle was saved by onSaveInstanceState under this
        // key.
        if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_DRIVERS_AGE")) {
            savedDriversAge = savedInstanceState.getInt("BUNDLE_DRIVERS_AGE");
        }
        // The title feature has to be removed before the dialog's content is set, so this runs
        // before the view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.f_drivers_age, null, false);

        assert v != null;
        agePicker = (NumberPicker) v.findViewById(R.id.numberPicker);
        agePicker.setMaxValue(Constants.MAX_DRIVERS_AGE);
        agePicker.setMinValue(Constants.MIN_DRIVERS_AGE);
        agePicker.setFocusable(true);
        agePicker.setFocusableInTouchMode(true);
        // A restored age takes priority over the form's value, so a rotation keeps a choice that
        // has not been confirmed yet.
        if (savedDriversAge != 0) {
            agePicker.setValue(savedDriversAge);
        } else {
            agePicker.setValue(searchFormData.driversAge);
        }

        setButton = (Button) v.findViewById(R.id.btn_set);
        setButton.setOnClickListener(this);
        setButton.setOnTouchListener(this);

        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setOnTouchListener(this);

        titleView = (TextView) v.findViewById(R.id.f_driver_age_title);

        // Runs after all three views are found, because applyTranslation uses them.
        applyTranslation();

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the picker's current value even if it was not confirmed, so onCreateView can show
        // it again after recreation.
        savedInstanceState.putInt("BUNDLE_DRIVERS_AGE", agePicker.getValue());
        super.onSaveInstanceState(savedInstanceState);
    }
}
