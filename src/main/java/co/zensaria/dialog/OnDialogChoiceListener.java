/*
 * Callback through which floating dialogs report which tagged button was pressed.
 */
package co.zensaria.dialog;

import android.support.v4.app.DialogFragment;

public interface OnDialogChoiceListener {

	void onDialogChoice(DialogFragment dialog, int buttonTag);
}
