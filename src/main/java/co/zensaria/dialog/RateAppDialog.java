/*
 * Asks the user to rate the app in a three-button AlertDialog, with this fragment handling every
 * button itself. Whether the question is settled is recorded under APP_RATED in the default shared
 * preferences.
 */
package co.zensaria.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import co.zensaria.ZensariaApplication;
import co.zensaria.R;
import co.zensaria.preference.PreferenceKey;

public class RateAppDialog extends DialogFragment implements DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.rate_app_title);
		alertDialogBuilder.setMessage(R.string.rate_app_message);
		alertDialogBuilder.setPositiveButton(R.string.rate_app_button_rate, this);
		alertDialogBuilder.setNeutralButton(R.string.rate_app_button_remind, this);
		alertDialogBuilder.setNegativeButton(R.string.rate_app_button_already_rated, this);


		return alertDialogBuilder.create();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// apply() changes the in-memory preferences at once and writes to disk in the background.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// Rate stores APP_RATED as true before handing off to ZensariaApplication.startAppRate, so
		// the flag is set whatever that call then does.
		if (which == AlertDialog.BUTTON_POSITIVE) {
			sharedPreferences.edit().putBoolean(PreferenceKey.APP_RATED, true).apply();
			ZensariaApplication.startAppRate(this.getActivity());
		} else if (which == AlertDialog.BUTTON_NEUTRAL) {
			// remind later: nothing is stored
		} else if (which == AlertDialog.BUTTON_NEGATIVE) {
			// Already rated also marks APP_RATED true, but opens nothing.
			sharedPreferences.edit().putBoolean(PreferenceKey.APP_RATED, true).apply();
		}
	}
}
