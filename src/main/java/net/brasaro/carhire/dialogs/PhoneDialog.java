/*
 * Dialog fragment that shows a provider's booking phone number and, on confirm, either opens the
 * dialer or offers to save the number as a contact. Like the booking dialog, it receives the
 * provider, quote and search form as serializable arguments, which onCreateView restores.
 * Analytics events go through AdXUtils only when the dialer path is taken.
 */
package net.brasaro.carhire.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.analytics.AdXUtils;
import net.brasaro.carhire.fragment.BaseDialogFragment;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.results.ProviderDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.widget.Button;
import net.brasaro.carhire.widget.TextView;

public class PhoneDialog extends BaseDialogFragment implements View.OnClickListener
{

	private ProviderDto providerDto;
	private QuoteDto quoteDto;

    private SearchFormData searchFormData;


	/**
	 * The arguments are stored in the bundle so the fragment can be rebuilt with them.
	 * onCreateView reads them back under the same keys.
	 */
	public static final PhoneDialog newInstance(ProviderDto providerDto, QuoteDto quoteDto, SearchFormData searchFormData)
	{
		final PhoneDialog fragment = new PhoneDialog();
		Bundle args = new Bundle(3);
		args.putSerializable("providerDto", providerDto);
		args.putSerializable("quoteDto", quoteDto);
        args.putSerializable("searchForm", searchFormData);
		fragment.setArguments(args);
		return fragment;
	}

	

	@Override
	public void onClick(View v)
	{
		// Call runs the confirm action and then closes; cancel just closes; any other id does
		// nothing.
		switch (v.getId())
		{
			case R.id.btn_call:
				onPhoneBookingConfirmClicked();
				dismiss();
				break;
				
			case R.id.btn_cancel:
				dismiss();
				break;
		}
	}



	@Override
	public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Must run before the phone number is set below, because that step reads providerDto.
		providerDto = (ProviderDto) getArguments().getSerializable("providerDto");
		quoteDto = (QuoteDto) getArguments().getSerializable("quoteDto");
        searchFormData = (SearchFormData) getArguments().getSerializable("searchForm");
		View view = inflater.inflate(R.layout.d_phone_booking, container, false);
		assert view != null;

		((TextView)view.findViewById(R.id.dialog_number_title)).setTranslatedText();
		((TextView)view.findViewById(R.id.phone_number)).setText(providerDto.getBooking_tel_number());

		Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		cancelBtn.setTranslatedText();
		cancelBtn.setOnClickListener(this);

		Button callButton = (Button) view.findViewById(R.id.btn_call);
		callButton.setOnClickListener(this);
		callButton.setTranslatedText();

		// Drops the window title so that only the layout is shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		return view;
	}

	public void onPhoneBookingConfirmClicked()
	{
		// The telephony service comes from the static application context, not from the activity.
		TelephonyManager telephonyManager = (TelephonyManager) CarhireApplication.context.getSystemService(Context.TELEPHONY_SERVICE);

		// Dial when a SIM is ready, otherwise offer to save the number as a contact
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
		{
			String number = "tel:" + providerDto.getBooking_tel_number();
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse(number));
			startActivity(callIntent);
            // Both events, phone booking and then confirm with the billing country's partner ID,
            // are sent only after the dialer has been started.
            AdXUtils.getInstance().sendAdXBookingByPhoneEvent(getActivity());
            AdXUtils.getInstance().sendAdXConfirmEvent(getActivity(), quoteDto, getCarhireApplication().getUserBillingCountry(), searchFormData);
		}
		else
		{
			String phoneNumber = providerDto.getBooking_tel_number();
			// The contact name and phone extras both carry the booking number, and this path sends
			// no analytics event.
			String name = providerDto.getBooking_tel_number();
			Intent intent = new Intent(Intent.ACTION_INSERT);
			// ACTION_INSERT with the contacts content type opens the system contact editor,
			// pre-filled from the extras.
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			intent.putExtra(Intents.Insert.NAME, name);
			intent.putExtra(Intents.Insert.PHONE, phoneNumber);
			startActivity(intent);
		}		
	}

	@Override
	protected String getTranslatedTextForActionBar()
	{
		return null;
	}


	@Override
	protected void applyTranslation()
	{		
	}


	@Override
	protected void setupTabletLayout()
	{
	}


	
}
