/*
 * Dialog for editing a list of email recipients. newInstance stores the list in the fragment
 * arguments, onCreate reads it back, and onCreateView hands it to the picker view and raises the
 * keyboard. When the dialog is dismissed, the edited contacts are passed to the listener. The
 * listener must be set before dismissal, because onDismiss calls it without a null check.
 */
package co.zensaria.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import co.zensaria.R;
import co.zensaria.model.EmailRecipient;
import co.zensaria.view.ContactEmailPickerView;

import java.util.ArrayList;
import java.util.List;

public class ContactEmailPickerDialog extends DialogFragment {
	private ContactEmailPickerView contactEmailPickerView;
	private ArrayList<EmailRecipient> emailRecipients;
	private OnEmailsEditingCompleted onEmailsEditingCompleted;

	public interface OnEmailsEditingCompleted {
		void onEmailsEditingEcompleted(List<EmailRecipient> emails);
	}

	static ContactEmailPickerDialog newInstance(ArrayList<EmailRecipient> emailRecipients) {
		ContactEmailPickerDialog fragment = new ContactEmailPickerDialog();

		Bundle args = new Bundle();
		args.putParcelableArrayList("emailRecipients", emailRecipients);
		fragment.setArguments(args);

		return fragment;
	}

	public ContactEmailPickerDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				// Reading the list from the arguments lets it survive fragment recreation, since
				// the framework keeps the arguments bundle.
				emailRecipients = getArguments().getParcelableArrayList("emailRecipients");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_emails, container);
		contactEmailPickerView = (ContactEmailPickerView) root.findViewById(R.id.contact_email_picker);
		contactEmailPickerView.setContacts(emailRecipients);
		contactEmailPickerView.requestFocus();
		// Opens the soft keyboard together with the focused picker so the user can type
		// immediately.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return root;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The edited contacts are delivered before the base dismissal runs. A null listener here
		// would throw.
		onEmailsEditingCompleted.onEmailsEditingEcompleted(contactEmailPickerView.getContacts());
		super.onDismiss(dialog);
	}

	public void setOnEmailsEditingCompleted(OnEmailsEditingCompleted onEmailsEditingCompleted) {
		this.onEmailsEditingCompleted = onEmailsEditingCompleted;
	}
}
