/*
 * Base for full-screen floating dialogs. Subclasses supply a layout and, in initViews, tag their
 * buttons with choice numbers through registerAsButton. onClick turns a tagged click into a call
 * to the OnDialogChoiceListener and closes the dialog when autoDismiss is set.
 */
package co.zensaria.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.zensaria.R;

public abstract class ZensariaFloatingDialog extends DialogFragment implements View.OnClickListener {

	private View root;
	private final int layoutResId;
	private OnDialogChoiceListener onDialogChoiceListener;
	private boolean autoDismiss;
	
	ZensariaFloatingDialog(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public void setOnDialogChoiceListener(OnDialogChoiceListener onDialogChoiceListener) {
		this.onDialogChoiceListener = onDialogChoiceListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.root = inflater.inflate(layoutResId, container, false);
		// The root itself takes clicks, so a tap on the backdrop outside any button also reaches
		// onClick.
		root.setOnClickListener(this);
		// initViews runs only after root is inflated, so subclasses can look up their buttons
		// inside it.
		initViews(this.root);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomFadeFullscreenDialogStyle);
		// A dialog the system recreates has lost its listener; the callers' listener is the host.
		if (onDialogChoiceListener == null && getActivity() instanceof OnDialogChoiceListener) {
			onDialogChoiceListener = (OnDialogChoiceListener) getActivity();
		}
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		if (tag != null) {
			// registerAsButton stores the choice as an Integer tag, which this cast unboxes.
			int choice = (Integer) tag;
			if (onDialogChoiceListener != null) {
				onDialogChoiceListener.onDialogChoice(this, choice);
			}
			if (autoDismiss) {
				dismiss();
			}
		}
		// a click outside the buttons closes the dialog
		if (view.getId() == root.getId()) {
			dismiss();
		}
	}

	protected abstract void initViews(View root);

	protected void registerAsButton(View button, int choice) {
		// The tag carries the choice number that onClick passes to the listener.
		button.setTag(choice);
		button.setOnClickListener(this);
	}

	public boolean isAutoDismiss() {
		return autoDismiss;
	}

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}
}
