package co.zensaria.dialog;

import android.view.View;

import co.zensaria.R;

public class ContinueStripeDialog extends ZensariaFloatingDialog implements View.OnClickListener {

	/**
	 * These values come back as buttonTag in OnDialogChoiceListener.
	 */
	public static final int BUTTON_CONTINUE = 0;
	public static final int BUTTON_NEW = 1;
	
	/**
	 * Use {@link #newInstance() #newInstance()} to construct a {@code ContinueStripeDialog} to ensure it is constructed consistently.
	 */
	public ContinueStripeDialog() {
		super(R.layout.dialog_continue_stripe);
	}

	public static ContinueStripeDialog newInstance() {
		return new ContinueStripeDialog();
	}

	@Override
	protected void initViews(View root) {
		registerAsButton(root.findViewById(R.id.continue_button), BUTTON_CONTINUE);
		registerAsButton(root.findViewById(R.id.new_button), BUTTON_NEW);
		// Any button closes the dialog after the listener has been told.
		setAutoDismiss(true);
	}
}
