/*
 * Handles the reply to one request that reloads a single recent place. It is one of several
 * listeners started together, and they share the same pending-id list and result list. Each
 * callback removes its own id from the pending list and appends one place to the result. The
 * callback that leaves the pending list empty passes the collected places to the settings
 * fragment.
 */
package net.brasaro.carhire.fragment;

import android.app.Dialog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import net.brasaro.carhire.helper.RecentPlacesHelper;
import net.brasaro.carhire.rest.pojo.BLSResponse;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;

final class RecentsRequestListener implements RequestListener<BLSResponse> {

	private SettingsFragment fragment;
	private List<String> pendingIds;
	private String entityId;
	private List<PlaceDto> result;
	private List<PlaceDto> places;
	private Dialog loadingDialog;

	RecentsRequestListener(SettingsFragment fragment, List<String> pendingIds, String entityId, List<PlaceDto> result, List<PlaceDto> places, Dialog loadingDialog) {
		this.fragment = fragment;
		this.pendingIds = pendingIds;
		this.entityId = entityId;
		this.result = result;
		this.places = places;
		this.loadingDialog = loadingDialog;
	}

	@Override
	public final void onRequestFailure(SpiceException e) {
		pendingIds.remove(entityId);
		// On failure the stored recent place with this id is added instead, so a failed request
		// still adds one entry and still counts toward emptying the pending list.
		result.add(RecentPlacesHelper.findRecentByEntityId(places, entityId));
		if (pendingIds.isEmpty()) {
			fragment.onRecentsLoaded(loadingDialog, result);
		}
	}

	@Override
	public final void onRequestSuccess(BLSResponse response) {
		pendingIds.remove(entityId);
		result.add(response.transformToPlaceDto());
		if (pendingIds.isEmpty()) {
			fragment.onRecentsLoaded(loadingDialog, result);
		}
	}
}
