/*
 * Runs the car hire search form screen. Saved form state is loaded through UIDataHelper in
 * onActivityCreated and shown by refreshViews, and each tap in onClick opens a place picker,
 * calendar, time or age dialog, an explanatory modal, or the search itself. Picker results come
 * back through setLocation, setCalendarPickerData, onUpdate or a FormDataUpdateEvent on the
 * EventBus; each of these replaces or edits the shared searchFormData, which is saved and later
 * redrawn. performSearch checks network and places, then starts ResultsActivity with the form as
 * an extra. searchFormData must be loaded in onActivityCreated before onResume or any handler
 * reads it.
 */
package net.brasaro.carhire.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.BaseActivity;
import net.brasaro.carhire.activity.ResultsActivity;
import net.brasaro.carhire.activity.SearchActivity;
import net.brasaro.carhire.ads.AdsConfigurationFactory;
import net.brasaro.carhire.analytics.AdXUtils;
import net.brasaro.carhire.dialogs.ModalDialog;
import net.brasaro.carhire.dialogs.ModalDialog.ModalDialogType;
import net.brasaro.carhire.event.FormDataUpdateEvent;
import net.brasaro.carhire.fragment.AutoSuggestFragment.PickType;
import net.brasaro.carhire.helper.RecentPlacesHelper;
import net.brasaro.carhire.helper.UIDataHelper;
import net.brasaro.carhire.listener.OnDialogFragmentDismiss;
import net.brasaro.carhire.model.CalendarPickerData;
import net.brasaro.carhire.model.CalendarPickerData.DateType;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.model.SearchFormData.ISearchFormListener.ValueUpdate;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.util.AnimationHelper;
import net.brasaro.carhire.util.Formatters;
import net.brasaro.carhire.util.LocationUtils;
import net.brasaro.carhire.widget.Switch;
import net.brasaro.carhire.widget.TextView;
import net.brasaro.carhire.widget.TimeCell;

/**
 * One instance handles view clicks and touches, the drop-off switch, modal dialog buttons, dialog
 * fragment dismissals and form value updates, so all of these act on the same searchFormData and
 * views.
 */
public class SearchFormFragment extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnDialogFragmentDismiss, SearchFormData.ISearchFormListener {

    /**
     * Date cells for pick-up and drop-off; on tablets the calendar picker also gets one of them
     * through setSourceView as the view it is shown from.
     */
    private TimeCell pickUpCell;
    private TimeCell dropOffCell;

    /**
     * The hint in onActivityCreated is placed from this view's window position and height,
     * measured after layout.
     */
    TextView pickUpLocationText;

    private TextView pickUpCountryText;

    private TextView dropOffLocationText;

    private TextView dropOffCountryText;

    private TextView differentDropOffText;
    private Switch dropOffSwitch;

    private TextView pickUpTimeText;
    private TextView dropOffTimeText;

    private TextView driversAgeText;
    private TextView driversAgeView;

    private LinearLayout searchButtonLayout;

    /**
     * Calendar picker result stored by setCalendarPickerData; applyReturnedCalendarData copies it
     * into the form and then sets this back to null, so one result is applied once.
     */
    private CalendarPickerData calendarPickerData = null;

    /**
     * Shared form state read by every handler; it is replaced in onActivityCreated, onEvent,
     * setLocation and the fallback path, and saved through UIDataHelper on pause and after
     * calendar, switch and location changes.
     */
    private SearchFormData searchFormData;

    /**
     * Each refreshViews sets this to false and each switch change sets it to true;
     * onCheckedChanged reads it to choose whether the collapse animation gets
     * expandCollapseListener.
     */
    private boolean suppressAnimation = true;
    private TextView searchButtonText;

    private ImageButton helpButton;
    private RelativeLayout pickUpLocationLayout;
    private RelativeLayout dropOffLocationLayout;
    private RelativeLayout adContainer;

    /**
     * Last dialog fragment shown; a new one is shown only if none was shown yet or the last one's
     * dialog is null, so quick repeated taps don't stack dialogs.
     */
    private BaseDialogFragment currentDialogFragment;
    // Whether the new location hint still has to be shown
    boolean hintPending;
    /**
     * Cleared when performSearch starts the results screen and set again in onResume; onPause
     * turns off the drawer toggle only while this is true.
     */
    private boolean searchScreenActive = true;
    private TextView pickUpLabel;
    private TextView dropOffLabel;

    /**
     * Checks run in order: network, then a "Nearby" place while location services are off, then a
     * missing pick-up name or class. Example: pick-up set and drop-off class null goes past both
     * checks, drop-off takes the pick-up place, and ResultsActivity starts. onClick disabled the
     * search button, so the failing place branches turn it back on; with no network the modal's
     * button does that through onClick(DialogInterface, int).
     */
    private void performSearch() {
        if (((BaseActivity) getActivity()).isNetworkAvailable()) {
            // The location check comes before the missing pick-up check, so a "Nearby" drop-off
            // with location off shows the location dialog even when no pick-up is chosen.
            if (("Nearby".equals(searchFormData.pickUpPlace.getClazz()) || "Nearby".equals(searchFormData.dropOffPlace.getClazz())) &&
                    !LocationUtils.isLocationServiceEnabled(getActivity())) {
                ((SearchActivity) getActivity()).showLocationDialog();

                setSearchButtonEnabled(true);
            } else if (searchFormData.pickUpPlace.getClazz() == null || searchFormData.pickUpPlace.getDisplayedName() == null) {
                showModalDialog(ModalDialogType.NO_PICKUP);
                setSearchButtonEnabled(true);
            } else {

                if (searchFormData.dropOffPlace.getClazz() == null || searchFormData.dropOffPlace.getDisplayedName() == null) {
                    // Only the reference is copied, so both fields then point to the same
                    // PlaceDto.
                    searchFormData.dropOffPlace = searchFormData.pickUpPlace;
                }

                if ("Nearby".equals(searchFormData.pickUpPlace.getClazz()) || "Nearby".equals(searchFormData.dropOffPlace.getClazz())) {
                    // A location connection is started only when one of the places is the "Nearby"
                    // kind.
                    new LocationUtils().connect(getActivity());
                }
                Intent i = new Intent(getActivity(), ResultsActivity.class);
                Bundle args = new Bundle();
                // The "calendarData" key is the same one onActivityCreated reads back in its
                // fallback path.
                args.putSerializable("calendarData", searchFormData);
                i.putExtras(args);
                AdXUtils.getInstance().sendAdXSearchEvent(getActivity(), getCarhireApplication().getUserBillingCountry(), searchFormData);
                startActivity(i);
                searchScreenActive = false;
            }
        } else {
            showModalDialog(ModalDialogType.CANNOT_PERFORM_SEARCH_NO_INTERNET);
        }
    }

    /**
     * Null views are skipped, so ids missing from the layout just get no listeners.
     */
    private void attachListeners(View view) {
        if (view != null) {
            view.setOnClickListener(this);
            view.setOnTouchListener(this);
        }
    }

    /**
     * Copies year, month and day only; time of day in the target stays. Example: source 12 May
     * 09:00 and target 10 May 18:00 give a target of 12 May 18:00. A null calendar throws
     * IllegalStateException.
     */
    private static void copyDate(Calendar source, Calendar target) {
        if (source == null || target == null) {
            throw new IllegalStateException("From and to Calendars instances can't be null!");
        }

        target.set(Calendar.YEAR, source.get(Calendar.YEAR));
        target.set(Calendar.MONTH, source.get(Calendar.MONTH));
        target.set(Calendar.DAY_OF_MONTH, source.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Only the no-internet case passes its own message and button string ids; the other three pass
     * 0 and leave the text to ModalDialog. Types not listed show nothing. Every case shown uses
     * this fragment as the button listener.
     */
    private void showModalDialog(ModalDialogType type) {
        switch (type) {
            case DIFFERENT_DROPOFF:
                showConfiguredModalDialog(type, this, 0, 0);
                break;
            case EXTRA_CHARGES:
                showConfiguredModalDialog(type, this, 0, 0);
                break;
            case CANNOT_PERFORM_SEARCH_NO_INTERNET:
                showConfiguredModalDialog(type, this, R.string.ktxtCH_dialog_recent_download_no_internet, R.string.ktxtCH_OK);
                break;
            case NO_PICKUP:
                showConfiguredModalDialog(type, this, 0, 0);
                break;
            default:
                break;
        }
    }

    private AlertDialog modalDialog;

    /**
     * modalDialog and currentModalType are kept so onSaveInstanceState can store the type and
     * onDestroy can dismiss the dialog. The style is applied after show().
     */
    private void showConfiguredModalDialog(ModalDialogType dialogType, DialogInterface.OnClickListener listener, int messageId, int buttonTextId) {
        modalDialog = ModalDialog.newInstance(getActivity(), dialogType, listener, null, messageId, buttonTextId);
        currentModalType = dialogType;
        modalDialog.show();
        ModalDialog.setDialogStyle(modalDialog, getActivity(), true);
    }

    private ModalDialogType currentModalType;

    /**
     * The picker replaces this form in fragmentContainer and is put on the back stack, so Back
     * returns to the form. setLocation takes the same PickType and form data for writing a chosen
     * place back.
     */
    private void openAutoSuggest(PickType pickType) {

        AutoSuggestFragment fr = AutoSuggestFragment.newInstance(pickType, searchFormData);
        FragmentManager fManager = getFragmentManager();
        FragmentTransaction trans = fManager.beginTransaction();

        trans.replace(R.id.fragmentContainer, fr, AutoSuggestFragment.class.getSimpleName());
        trans.addToBackStack(SearchActivity.class.getSimpleName());
        trans.commit();
    }

    /**
     * Shows the dialog without a back stack entry, unlike showDialogFragmentWithBackStack; used
     * for the time and age pickers.
     */
    private void showDialogFragment(BaseDialogFragment frag) {
        if (currentDialogFragment == null || currentDialogFragment.getDialog() == null) {
            currentDialogFragment = frag;

            currentDialogFragment.show(getFragmentManager(), frag.getClass().getSimpleName());
        }

    }

    /**
     * The picker gets the current pick-up and drop-off calendars and which one is being edited. On
     * tablets it shows as a dialog anchored to the tapped cell; on phones it replaces the form on
     * the back stack, and the stored result is applied in the next onActivityCreated.
     */
    private void openCalendarPicker(DateType type) {
        CalendarPickerData pickerData = new CalendarPickerData();
        pickerData.dateType = type;
        pickerData.pickUpDate = searchFormData.pickUpDate;
        pickerData.dropOffDate = searchFormData.dropOffDate;
        Bundle b = new Bundle();
        b.putParcelable("argSelectedData", pickerData);
        // The number of months the picker shows comes from an integer resource.
        BaseDialogFragment fragment = CalendarPickerFragment.newInstance(b, getResources().getInteger(R.integer.calendarPickerMonths));
        fragment.setOnDialogFragmentDismiss(this);
        if (getCarhireApplication().isTablet()) {
            if (type == DateType.PICK_UP) {
                ((CalendarPickerFragment) fragment).setSourceView(pickUpCell);
            } else {
                ((CalendarPickerFragment) fragment).setSourceView(dropOffCell);
            }

            showDialogFragmentWithBackStack(fragment);
        } else {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction tr = fm.beginTransaction();
            tr.replace(R.id.fragmentContainer, fragment, fragment.getClass().getSimpleName());
            tr.addToBackStack(SearchActivity.class.getSimpleName());
            tr.commit();
        }
    }


    /**
     * The ValueUpdate passed tells TimeFragment whether the pick-up or the drop-off time is being
     * edited.
     */
    private void openTimePicker(ValueUpdate pickup) {
        TimeFragment tm = TimeFragment.newInstance(searchFormData, pickup);
        showDialogFragment(tm);
    }

    /**
     * Only the button's layout is toggled; onClick turns it off when search is tapped to block a
     * second search.
     */
    private void setSearchButtonEnabled(boolean value) {
        searchButtonLayout.setEnabled(value);
    }

    /**
     * First copies the picker's values by type: BOTH copies both calendars, while PICK_UP or
     * DROP_OFF copies returnedData into that side and the picker's other calendar if it is not
     * null. Then it normalizes times, moves the other date if the order broke, normalizes again,
     * and saves.
     */
    private void applyReturnedCalendarData() {
        if (calendarPickerData != null) {
            switch (calendarPickerData.dateType) {

                case BOTH:
                    copyDateTime(calendarPickerData.pickUpDate, searchFormData.pickUpDate);
                    copyDateTime(calendarPickerData.dropOffDate, searchFormData.dropOffDate);
                    break;

                case PICK_UP:
                    copyDateTime(calendarPickerData.returnedData, searchFormData.pickUpDate);
                    if (calendarPickerData.dropOffDate != null) {
                        copyDateTime(calendarPickerData.dropOffDate, searchFormData.dropOffDate);
                    }

                    break;

                case DROP_OFF:
                    copyDateTime(calendarPickerData.returnedData, searchFormData.dropOffDate);
                    if (calendarPickerData.pickUpDate != null) {
                        copyDateTime(calendarPickerData.pickUpDate, searchFormData.pickUpDate);
                    }

                    break;
            }

            searchFormData.normalizeTimes(getCarhireApplication().getUserLocale());
            switch (calendarPickerData.dateType) {
                case PICK_UP:
                    // Example: pick-up chosen as 20 May 10:00 with drop-off on 18 May 10:00;
                    // drop-off gets 20 May and keeps its own time, so drop-off is never left on an
                    // earlier day than pick-up.
                    if (searchFormData.pickUpDate.after(searchFormData.dropOffDate)) {
                        copyDate(searchFormData.pickUpDate, searchFormData.dropOffDate);
                    }

                    searchFormData.normalizeTimes(getCarhireApplication().getUserLocale());
                    break;

                case DROP_OFF:
                    // The mirror case: a drop-off picked before pick-up pulls the pick-up date
                    // back to the drop-off day.
                    if (searchFormData.dropOffDate.before(searchFormData.pickUpDate)) {
                        copyDate(searchFormData.dropOffDate, searchFormData.pickUpDate);
                    }

                    searchFormData.normalizeTimes(getCarhireApplication().getUserLocale());
                    break;

                default:
                    break;
            }
            new UIDataHelper(SearchFormFragment.this).saveData(searchFormData);
        }
        // Cleared even when nothing was applied, so a later onActivityCreated won't apply an old
        // result.
        this.calendarPickerData = null;
    }

    /**
     * Copies the date through copyDate and then hour and minute; seconds and milliseconds in the
     * target stay as they were.
     */
    private static void copyDateTime(Calendar source, Calendar target) {
        copyDate(source, target);
        if (source == null || target == null) {
            throw new IllegalStateException("From and to Calendars instances can't be null!");
        }

        target.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
        target.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
    }

    /**
     * The back stack entry lets Back close the dialog. executePendingTransactions runs the show
     * now instead of on a later loop pass.
     */
    private void showDialogFragmentWithBackStack(BaseDialogFragment frag) {
        if (currentDialogFragment == null || currentDialogFragment.getDialog() == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            currentDialogFragment = frag;
            currentDialogFragment.show(transaction, frag.getClass().getSimpleName());

            getFragmentManager().executePendingTransactions();
        }


    }

    /**
     * Writes the whole form into the views. A place with a class gets its name and country from
     * recents, with the country hidden for "Nearby"; a place without one shows the translated
     * placeholder. It also turns the search button back on.
     */
    private void refreshViews() {
        suppressAnimation = false;
        setSearchButtonEnabled(true);

        if (searchFormData.pickUpPlace.getClazz() != null) {
            searchFormData.updatePlaceFromRecents(ValueUpdate.PICK_UP_PLACE);
            pickUpLocationText.setText(searchFormData.pickUpPlace.getDisplayedName());
            pickUpCountryText.setText(searchFormData.pickUpPlace.getDisplayedCountry());
            if (searchFormData.pickUpPlace.getClazz().equals("Nearby")) {
                pickUpCountryText.setVisibility(View.GONE);
            } else {
                pickUpCountryText.setVisibility(View.VISIBLE);
            }
        } else {
            pickUpLocationText.setTranslatedText();
            pickUpCountryText.setVisibility(View.GONE);
        }
        if (searchFormData.dropOffPlace.getClazz() != null) {
            searchFormData.updatePlaceFromRecents(ValueUpdate.DROP_OF_PLACE);
            dropOffLocationText.setText(searchFormData.dropOffPlace.getDisplayedName());
            dropOffCountryText.setText(searchFormData.dropOffPlace.getDisplayedCountry());
            dropOffCountryText.setVisibility(View.VISIBLE);
            if (searchFormData.dropOffPlace.getClazz().equals("Nearby")) {
                dropOffCountryText.setVisibility(View.GONE);
            } else {
                dropOffCountryText.setVisibility(View.VISIBLE);
            }
        } else if (searchFormData.pickUpPlace.getIndividual() != null) {
            searchFormData.dropOffPlace = searchFormData.pickUpPlace;
            dropOffLocationText.setText(searchFormData.pickUpPlace.getDisplayedName());
            dropOffCountryText.setText(searchFormData.pickUpPlace.getFullName());
            dropOffCountryText.setVisibility(View.VISIBLE);
            if (searchFormData.pickUpPlace.getClazz().equals("Nearby")) {
                dropOffCountryText.setVisibility(View.GONE);
            } else {

                dropOffCountryText.setVisibility(View.VISIBLE);
            }
        } else {
            dropOffLocationText.setTranslatedText();
            dropOffCountryText.setVisibility(View.GONE);

        }

        // The drop-off row shows only while a different drop-off is set; the row is collapsed with
        // no animation here.
        if (searchFormData.isDifferentDropOff) {
            differentDropOffText.setTextColor(getResources().getColor(R.color.text_gray));
            dropOffLocationLayout.setVisibility(View.VISIBLE);
        } else {
            differentDropOffText.setTextColor(getResources().getColor(R.color.text_black));
            dropOffLocationLayout.setVisibility(View.GONE);
        }

        // A checked switch means the car goes back to the pick-up place, so it shows the flag's
        // inverse.
        dropOffSwitch.setChecked(!searchFormData.isDifferentDropOff);

        String pickup = Formatters.getLocaleFormattedTime(searchFormData.pickUpDate, getCarhireApplication().getUserLocale());
        String dropoff = Formatters.getLocaleFormattedTime(searchFormData.dropOffDate, getCarhireApplication().getUserLocale());
        pickUpTimeText.setText(pickup);
        dropOffTimeText.setText(dropoff);

        // Example: "10:00 AM" (8 chars) next to "9:00 AM" (7 chars) gives the drop-off text the
        // pick-up text's measured width so the two line up.
        if (pickup.length() > dropoff.length()) {
            dropOffTimeText.setWidth(pickUpTimeText.getWidth());
        }

        pickUpCell.setDate(searchFormData.pickUpDate, getCarhireApplication().getUserLocale());
        dropOffCell.setDate(searchFormData.dropOffDate, getCarhireApplication().getUserLocale());

        driversAgeView.setText(String.valueOf(searchFormData.driversAge));
    }

    /**
     * Order matters: the hint is set up, the saved form is loaded, a stored calendar result is
     * applied on top of it, dates are normalized against the current time, a fallback search may
     * replace the form and run, and only then are the views drawn.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HintFragment hint = (HintFragment) getFragmentManager().findFragmentByTag(HintFragment.class.getSimpleName());
        // A hint is placed when one is pending or a live one is already attached; any live one is
        // removed and a new one is added once layout is done, because the text's position is known
        // only then.
        if (hintPending || hint != null && hint.isAdded() && !hint.isDetached() && !hint.isRemoving()) {
            final FragmentManager fManager = getFragmentManager();
            // Remove existing one
            hint = (HintFragment) fManager.findFragmentByTag(HintFragment.class.getSimpleName());
            if (hint != null && hint.isAdded() && !hint.isDetached() && !hint.isRemoving()) {
                FragmentTransaction trans = fManager.beginTransaction();
                trans.remove(hint);
                trans.commit();
            }

            pickUpLocationText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the hint is added once; the removal
                    // method has a different name before Jelly Bean.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        pickUpLocationText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        pickUpLocationText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    int[] res = new int[2];
                    pickUpLocationText.getLocationInWindow(res);

                    // The hint gets the pick-up text's window x, y and height so it can be placed
                    // at that text.
                    HintFragment f = HintFragment.newInstance(res[0], res[1], pickUpLocationText.getHeight());
                    FragmentTransaction trans = fManager.beginTransaction();

                    trans.add(R.id.fragmentContainer, f, HintFragment.class.getSimpleName());
                    trans.commit();
                    hintPending = false;
                }
            });
        }

        searchFormData = new UIDataHelper(this).loadSearchFormData();
        if (calendarPickerData != null) {
            applyReturnedCalendarData();
        }

        searchFormData.normalizeDates(getCarhireApplication().getUserLocale(), Calendar.getInstance(getCarhireApplication().getUserLocale()));

        SearchActivity searchActivity = (SearchActivity) getActivity();

        // When the activity asks for a fallback and its intent holds a form under "calendarData",
        // that form replaces the loaded one, both places go to recents, and the search runs at
        // once. The flag is cleared only on that path, so it isn't repeated.
        if (searchActivity.shouldFallback) {
            Bundle b = getActivity().getIntent().getExtras();
            if (b != null) {
                SearchFormData fallbackData = (SearchFormData) b.getSerializable("calendarData");
                if (fallbackData != null) {
                    searchFormData = fallbackData;

                    RecentPlacesHelper.addPlaceToRecents(searchFormData.pickUpPlace);
                    RecentPlacesHelper.addPlaceToRecents(searchFormData.dropOffPlace);

                    searchActivity.shouldFallback = false;
                    performSearch();
                }
            }
        }
        refreshViews();

        AdXUtils.getInstance().sendAdXHomePageEvent(getActivity(), getCarhireApplication().getUserBillingCountry());
    }

    /**
     * After the row is updated, the form is saved, switching to a different drop-off shows the
     * DIFFERENT_DROPOFF modal, and the choice is sent to analytics as "Yes" for a one-way trip and
     * "No" otherwise.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.differentDropOffSwitch:
                // A checked switch returns the car to the same location, so the flag is the inverse
                // of the switch. With the flag true, the drop-off row is shown.
                searchFormData.isDifferentDropOff = !isChecked;
                suppressAnimation = true;
                if (searchFormData.isDifferentDropOff) {
                    // The row is expanded only if it is hidden, so repeated changes don't animate
                    // it again.
                    if (dropOffLocationLayout.getVisibility() != View.VISIBLE) {

                        AnimationHelper.expandVertival(dropOffLocationLayout, expandCollapseListener);
                    }

                    differentDropOffText.setTextColor(getResources().getColor(R.color.accent_gray));
                } else {
                    // Going back to the same place copies pick-up into drop-off; a "Nearby"
                    // pick-up gets a fresh place from createNearbyPlace instead of a shared
                    // object. A null or empty class leaves drop-off as it was.
                    if (searchFormData.pickUpPlace.getClazz() != null && !TextUtils.isEmpty(searchFormData.pickUpPlace.getClazz())) {
                        if (searchFormData.pickUpPlace.getClazz().equals("Nearby")) {
                            searchFormData.dropOffPlace = searchFormData.createNearbyPlace(PickType.PICK_UP);
                        } else {
                            searchFormData.dropOffPlace = searchFormData.pickUpPlace;
                        }
                        dropOffLocationText.setText(searchFormData.dropOffPlace.getDisplayedName());

                        if (searchFormData.dropOffPlace.getClazz().equals("Nearby")) {
                            dropOffCountryText.setVisibility(View.GONE);
                        } else {

                            dropOffCountryText.setText(searchFormData.dropOffPlace.getDisplayedCountry());
                            dropOffCountryText.setVisibility(View.VISIBLE);
                        }
                    }
                    if (suppressAnimation) {
                        AnimationHelper.collapseVertical(dropOffLocationLayout, null);
                    } else {
                        AnimationHelper.collapseVertical(dropOffLocationLayout, expandCollapseListener);
                    }

                    differentDropOffText.setTextColor(getResources().getColor(R.color.text_black));
                }

                new UIDataHelper(this).saveData(searchFormData);
                if (!isChecked) {
                    showModalDialog(ModalDialogType.DIFFERENT_DROPOFF);
                }
                sendAnalyticsData(
                        CarhireApplication.context.getString(R.string.ga_category_home),
                        !isChecked ? "Yes" : "No",//TODO: Check this and replace "Yes" and "No" with strings
                        CarhireApplication.context.getString(R.string.ga_action_home_Oneway)
                );

                break;
            default:
                break;
        }
    }

    ///onClickListener for AlertDialog
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        setSearchButtonEnabled(true);
    }


    @Override
    public void onClick(View view) {

        // Only the search tap disables the button, so a second tap can't start a second search;
        // onResume, modal buttons, dialog dismissals and failed checks in performSearch enable it
        // again.
        setSearchButtonEnabled(view.getId() != R.id.searchButtonLayout);

        switch (view.getId()) {
            case R.id.pickUpLocationLayout:
                openAutoSuggest(PickType.PICK_UP);
                break;
            case R.id.dropOffLocationLayout:
                openAutoSuggest(PickType.DROP_OFF);
                break;
            case R.id.differentDropOffText:
                dropOffSwitch.toggle();
                break;
            case R.id.pickUpCell:
                openCalendarPicker(DateType.PICK_UP);
                break;
            case R.id.dropOffCell:
                openCalendarPicker(DateType.DROP_OFF);
                break;
            case R.id.pickUpTime:
                openTimePicker(ValueUpdate.PICK_UP_TIME);
                break;
            case R.id.dropOffTime:
                openTimePicker(ValueUpdate.DROP_OF_TIME);
                break;
            // Both the age label and the age value open the same age picker.
            case R.id.driversAgeText:
            case R.id.driversAge:
                BaseDialogFragment driverAgeFragment = DriversAgeFragment.newInstance(searchFormData);
                showDialogFragment(driverAgeFragment);
                break;
            case R.id.help:
                showModalDialog(ModalDialogType.EXTRA_CHARGES);
                break;
            case R.id.searchButtonLayout:
                performSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Decides whether the location hint is pending, using the "newLocationHint" flag in the
     * "hintBundles" preferences. With no saved pick-up date the flag is set true and no hint is
     * pending; otherwise the hint is pending when the flag is false or not yet stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = getActivity().getSharedPreferences("hintBundles", Activity.MODE_PRIVATE);
        Log.i(SearchFormFragment.class.getSimpleName() + " Shared: ", String.valueOf(!pref.getBoolean("newLocationHint", true)));
        Log.i(SearchFormFragment.class.getSimpleName() + " UIDataHelper: ", String.valueOf(new UIDataHelper(this).loadSearchFormData().pickUpDate != null));

        if (new UIDataHelper(this).loadSearchFormData().pickUpDate == null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("newLocationHint", true);
            editor.apply();
            hintPending = false;
        } else {
            hintPending = !pref.getBoolean("newLocationHint", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are stored in fields here; listeners are attached in onViewCreated and texts are
        // filled later by refreshViews.
        View v = inflater.inflate(R.layout.f_search_form, null, false);
        if (v != null) {
            setupActionBar();

            pickUpCell = (TimeCell) v.findViewById(R.id.pickUpCell);
            dropOffCell = (TimeCell) v.findViewById(R.id.dropOffCell);
            searchButtonLayout = (LinearLayout) v.findViewById(R.id.searchButtonLayout);
            searchButtonText = (TextView) v.findViewById(R.id.searchButtonText);
            pickUpLocationText = (TextView) v.findViewById(R.id.pickUpLocation);
            pickUpCountryText = (TextView) v.findViewById(R.id.pickUpLocationFullName);
            dropOffLocationLayout = (RelativeLayout) v.findViewById(R.id.dropOffLocationLayout);
            dropOffLocationText = (TextView) v.findViewById(R.id.dropOffLocation);
            dropOffCountryText = (TextView) v.findViewById(R.id.dropOffLocationFullName);
            differentDropOffText = (TextView) v.findViewById(R.id.differentDropOffText);
            dropOffSwitch = (Switch) v.findViewById(R.id.differentDropOffSwitch);
            pickUpTimeText = (TextView) v.findViewById(R.id.pickUpTime);
            dropOffTimeText = (TextView) v.findViewById(R.id.dropOffTime);
            driversAgeView = (TextView) v.findViewById(R.id.driversAge);
            driversAgeText = (TextView) v.findViewById(R.id.driversAgeText);
            helpButton = (ImageButton) v.findViewById(R.id.help);
            pickUpLocationLayout = (RelativeLayout) v.findViewById(R.id.pickUpLocationLayout);
            adContainer = (RelativeLayout) v.findViewById(R.id.adViewContainer);
            pickUpLabel = (TextView) v.findViewById(R.id.pickUpLabel);
            dropOffLabel = (TextView) v.findViewById(R.id.dropOffLabel);
            setHasOptionsMenu(true);

            // The ad container is shown and filled only when ads are on for the search form slot.
            if(getCarhireApplication().isAdForSlotEnabled(AdsConfigurationFactory.AdScreen.SEARCHFORM.toString())) {
                adContainer.setVisibility(View.VISIBLE);
                ((SearchActivity) getActivity()).inflateAdsView(adContainer);
            }

            // A modal that was open before the screen was recreated is shown again, using the type
            // stored by onSaveInstanceState.
            if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_CURRENT_MODAL_DIALOG_TYPE")) {
                ModalDialogType type = (ModalDialogType) savedInstanceState.getSerializable("BUNDLE_CURRENT_MODAL_DIALOG_TYPE");
                showModalDialog(type);
            }

            sendScreenViewData(getResources().getString(R.string.ga_screen_homepage));
        }

        return v;
    }

    /**
     * Called when a picker or settings dialog this fragment registered with closes; the search
     * button is turned back on.
     */
    @Override
    public void onDialogFragmentDismiss() {
        setSearchButtonEnabled(true);
    }

    /**
     * The switch is disabled while the row expands or collapses, so it can't start the opposite
     * animation midway.
     */
    private Animation.AnimationListener expandCollapseListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            dropOffSwitch.setEnabled(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            dropOffSwitch.setEnabled(true);
        }
    };

    /**
     * Receives form data updates posted on the event bus.
     */
    public void onEvent(FormDataUpdateEvent e) {
        searchFormData = e.searchFormData;

        switch (e.valueUpdate) {
            case PICK_UP_PLACE:
                break;
            case PICK_UP_TIME:
                break;
            case DRIVER_AGE:
                if (searchFormData.driversAge < Constants.SEARCH_FORM_EXTRA_CHARGE_DRIVER_AGE) {
                    showModalDialog(ModalDialogType.EXTRA_CHARGES);
                }
                break;
            case DROP_OF_PLACE:
                break;
            default:
                break;
        }

        refreshViews();
    }

    /**
     * No translated title; setupActionBar shows the logo in place of a title.
     */
    @Override
    protected String getTranslatedTextForActionBar(){
        return null;
    }

    /**
     * Shows the logo and header background with no title text.
     */
    @Override
    protected void setupActionBar() {
        getActionBar().setDisplayUseLogoEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_header));
        getActionBar().setTitle(null);
    }

    @Override
    protected void setupTabletLayout() {

    }

    /**
     * Called from onViewCreated; the location texts get their placeholder here, and refreshViews
     * then writes any chosen place over it.
     */
    @Override
    protected void applyTranslation() {


        pickUpLocationText.setTranslatedText();
        dropOffLocationText.setTranslatedText();
        differentDropOffText.setTranslatedText();
        dropOffSwitch.setTranslatedText();
        searchButtonText.setTranslatedText();
        driversAgeText.setTranslatedText();
        pickUpLabel.setTranslatedText();
        dropOffLabel.setTranslatedText();
    }

    /**
     * Unregisters from the bus before saving, so no event can change the form after it is written;
     * onActivityCreated and onCreate read this saved copy back.
     */
    @Override
    public void onPause() {

        EventBus.getDefault().unregister(this);
        new UIDataHelper(this).saveData(searchFormData);

        if (searchScreenActive) {
            ((SearchActivity) getActivity()).enableDisableDrawerToggle(false);
        }

        super.onPause();
    }

    /**
     * Registers for form events, normalizes times, and turns the search button back on after
     * returning from results or a picker, then redraws everything.
     */
    @Override
    public void onResume() {
        searchScreenActive = true;
        EventBus.getDefault().register(this);
        searchFormData.normalizeTimes(getCarhireApplication().getUserLocale());
        setSearchButtonEnabled(true);
        ((SearchActivity) getActivity()).enableDisableDrawerToggle(true);
        refreshViews();
        super.onResume();
    }

    /**
     * The modal type is stored only while its dialog is showing; onCreateView shows it again from
     * that key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (modalDialog != null && modalDialog.isShowing()) {
            outState.putSerializable("BUNDLE_CURRENT_MODAL_DIALOG_TYPE", currentModalType);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // A showing dialog is shown again from the saved state after recreation.
        if (modalDialog != null) {
            modalDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Same handling as onEvent, but it keeps the current form object instead of taking one from an
     * event.
     */
    @Override
    public void onUpdate(ValueUpdate valueUpdate) {
        switch (valueUpdate) {
            case PICK_UP_PLACE:
                break;
            case PICK_UP_TIME:
                break;
            case DRIVER_AGE:
                if (searchFormData.driversAge < Constants.SEARCH_FORM_EXTRA_CHARGE_DRIVER_AGE) {
                    showModalDialog(ModalDialogType.EXTRA_CHARGES);
                }
                break;
            case DROP_OF_PLACE:
                break;
            default:
                break;
        }

        refreshViews();
    }

    /**
     * Translations are applied first, then listeners are attached; the switch gets a
     * checked-change listener while the other views get click and touch listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        applyTranslation();
        attachListeners(searchButtonLayout);
        attachListeners(pickUpLocationLayout);
        attachListeners(dropOffLocationLayout);


        // get the switch and attach listener
        if (dropOffSwitch != null) {
            dropOffSwitch.setOnCheckedChangeListener(this);
        }
        attachListeners(differentDropOffText);

        attachListeners(pickUpCell);
        attachListeners(dropOffCell);
        attachListeners(pickUpTimeText);
        attachListeners(dropOffTimeText);
        attachListeners(driversAgeText);
        attachListeners(driversAgeView);
        attachListeners(helpButton);

    }

    /**
     * On tablets the picker is a dialog over this form, so the result is applied and drawn at
     * once; on phones it is only stored and applied in onActivityCreated.
     */
    public void setCalendarPickerData(CalendarPickerData data) {
        calendarPickerData = data;
        if (((CarhireApplication) getActivity().getApplication()).isTablet()) {
            applyReturnedCalendarData();
            refreshViews();
        }
    }

    /**
     * Picking a pick-up place also sets drop-off while the car returns to the same location.
     */
    public void setLocation(PlaceDto place, PickType pickType, SearchFormData data) {
        searchFormData = data;
        switch (pickType) {
            case PICK_UP:
                searchFormData.pickUpPlace = place;
                if (!searchFormData.isDifferentDropOff) {
                    searchFormData.dropOffPlace = place;
                }
                break;
            case DROP_OFF:
                searchFormData.dropOffPlace = place;
                break;
            default:
                break;
        }

        new UIDataHelper(this).saveData(searchFormData);
    }

    /**
     * An existing settings fragment is reused only if it was made for the SETTINGS screen; it is
     * shown as a dialog on tablets or in place of the form on phones, and only if it isn't already
     * added.
     */
    public void onSettingsClick() {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentByTag(SettingsFragment.class.getSimpleName());
        if (fragment == null || !fragment.getArguments().getSerializable("BUNDLE_SETTINGS_SCREEN_TYPE").equals(SettingsFragment.SettingsScreenType.SETTINGS)) {
            fragment = SettingsFragment.newInstance(SettingsFragment.SettingsScreenType.SETTINGS);
        }

        fragment.setOnDialogFragmentDismiss(this);
        if (getCarhireApplication().isTablet()) {
            if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
                showDialogFragmentWithBackStack(fragment);
            }
        } else {
            if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction tr = fm.beginTransaction();
                tr.replace(R.id.fragmentContainer, fragment, SettingsFragment.class.getSimpleName());
                tr.addToBackStack(SettingsFragment.class.getSimpleName());
                tr.commit();
            }
        }
    }

    /**
     * Same flow as onSettingsClick for the ABOUT screen; both share one tag, so an open settings
     * fragment of the other type is not reused and a new one is made.
     */
    public void onAboutClick() {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentByTag(SettingsFragment.class.getSimpleName());
        if (fragment == null || !fragment.getArguments().getSerializable("BUNDLE_SETTINGS_SCREEN_TYPE").equals(SettingsFragment.SettingsScreenType.ABOUT)) {
            fragment = SettingsFragment.newInstance(SettingsFragment.SettingsScreenType.ABOUT);
        }
        fragment.setOnDialogFragmentDismiss(this);
        if (getCarhireApplication().isTablet()) {
            if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
                showDialogFragmentWithBackStack(fragment);
            }
        } else {
            if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction tr = fm.beginTransaction();
                tr.replace(R.id.fragmentContainer, fragment, SettingsFragment.class.getSimpleName());
                tr.addToBackStack(SettingsFragment.class.getSimpleName());
                tr.commit();
            }
        }
    }
}
