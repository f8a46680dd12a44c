package co.zensaria.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import co.zensaria.R;
import co.zensaria.preference.PreferenceKey;

/**
 * Both buttons go to the caller's listener, which tells them apart by the "which" argument.
 */
public class SwapWarningDialog extends DialogFragment {

	private DialogInterface.OnClickListener onClickListener;
	private CheckBox checkBox;

	/**
	 * Used by the system to recreate the dialog; the buttons then only close it.
	 */
	public SwapWarningDialog() {
	}

	public SwapWarningDialog(DialogInterface.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.swap_warning_title);
		alertDialogBuilder.setMessage(R.string.swap_warning_message);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_swap_warning, null);
		this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);

		alertDialogBuilder.setView(view);
		alertDialogBuilder.setPositiveButton(R.string.swap_warning_ok, this.onClickListener);
		alertDialogBuilder.setNegativeButton(R.string.swap_warning_cancel, this.onClickListener);
		return alertDialogBuilder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// a checked box means the warning should not be shown again
		boolean enabled = !this.checkBox.isChecked();
		// commit() writes synchronously, so the value is stored when this returns. The box's context
		// stays valid when the dismissal comes after the fragment has left its activity.
		PreferenceManager.getDefaultSharedPreferences(this.checkBox.getContext()).edit().putBoolean(PreferenceKey.SWAP_WARNING_DIALOG_ENABLED, enabled).commit();
	}
}
