/*
 * Dialog fragment that lets the user book a chosen quote on the provider's website; the phone
 * option is present in the layout but hidden. newInstance stores the provider, quote and search
 * form as serializable arguments, and onCreateView reads them back. A web click sends two
 * analytics events through AdXUtils before opening the quote's deeplink in a browser.
 */
package net.brasaro.carhire.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.brasaro.carhire.R;
import net.brasaro.carhire.analytics.AdXUtils;
import net.brasaro.carhire.fragment.BaseDialogFragment;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.results.ProviderDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.widget.Button;
import net.brasaro.carhire.widget.TextView;

public class BookingDialog extends BaseDialogFragment implements View.OnClickListener
{

	private ProviderDto providerDto;
	private QuoteDto quoteDto;

    private SearchFormData searchFormData;


	/**
	 * Passing the objects through arguments rather than fields lets them survive the fragment
	 * being recreated, since onCreateView restores them from the bundle each time.
	 */
	public static final BookingDialog newInstance(SearchFormData searchFormData, ProviderDto providerDto, QuoteDto quoteDto)
	{
		final BookingDialog fragment = new BookingDialog();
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
		// Web and phone choices run their action and then fall through to dismiss, as does cancel.
		// Any other view id returns early and leaves the dialog open.
		switch (v.getId())
		{
			case R.id.web_booking:
				onWebBookingClicked();
				break;
			case R.id.phone_booking:
				onPhoneBookingClicked();
				break;
			case R.id.btn_cancel:
				break;
			default:
				return;
		}
		dismiss();
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		providerDto = (ProviderDto) getArguments().getSerializable("providerDto");
		quoteDto = (QuoteDto) getArguments().getSerializable("quoteDto");
        searchFormData = (SearchFormData) getArguments().getSerializable("searchForm");

		View view = inflater.inflate(R.layout.d_booking, container, false);
		assert view != null;
		
		((TextView)view.findViewById(R.id.btn_website_booking)).setTranslatedText();
		((TextView)view.findViewById(R.id.booking_dialog_title)).setTranslatedTextWithFormat(providerDto.getProvider_name());
		((TextView)view.findViewById(R.id.btn_phone_booking)).setTranslatedText();
		view.findViewById(R.id.web_booking).setOnClickListener(this);

		// Phone booking is hidden
        view.findViewById(R.id.phone_booking).setVisibility(View.GONE);

		// The title bar is removed so that only the inflated layout shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		cancelBtn.setTranslatedText();
		cancelBtn.setOnClickListener(this);

		return view;
	}

	public void onPhoneBookingClicked()
	{
		// The phone dialog is shown on the activity's fragment manager, so it stays up after
		// onClick dismisses this dialog.
		PhoneDialog phoneDialog = PhoneDialog.newInstance(providerDto,quoteDto,searchFormData);
		phoneDialog.show(getActivity().getFragmentManager(), PhoneDialog.class.getSimpleName());
	}

	public void onWebBookingClicked()
	{
        // Both events are sent before the browser starts. The confirm event uses the user's
        // billing country to choose its partner ID.
        AdXUtils.getInstance().sendAdXBookingByWebEvent(getActivity());
        AdXUtils.getInstance().sendAdXConfirmEvent(getActivity(), quoteDto, getCarhireApplication().getUserBillingCountry(), searchFormData);

        // The quote's deeplink is a path that gets appended to a fixed web host.
        String deeplinkAsWeb = "http://www.travelsearch.example" + quoteDto.getDeeplink();


        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkAsWeb));
        Bundle headers = new Bundle();
        headers.putString("deep_link_header", "HTTP_X_FORWARDED_FOR");
        // Extra request headers travel in a bundle under Browser.EXTRA_HEADERS, for the browser to
        // apply to the request.
        intent.putExtra(Browser.EXTRA_HEADERS, headers);
        startActivity(intent);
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
