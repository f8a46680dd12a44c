/*
 * Floating dialog that asks whether to edit the current photo or take a new one. It reports
 * BUTTON_EDIT_PHOTO or BUTTON_NEW_PHOTO to the listener and then closes itself.
 */
package co.zensaria.dialog;

import android.view.View;

import co.zensaria.R;

public class EditPhotoDialog extends ZensariaFloatingDialog {

	public static final int BUTTON_EDIT_PHOTO = 0;
	public static final int BUTTON_NEW_PHOTO = 1;
	
	public EditPhotoDialog() {
		super(R.layout.dialog_edit_photo);
	}

	public static EditPhotoDialog newInstance() {
		return new EditPhotoDialog();
	}

	@Override
	protected void initViews(View root) {
		registerAsButton(root.findViewById(R.id.edit_photo_button), BUTTON_EDIT_PHOTO);
		registerAsButton(root.findViewById(R.id.new_photo_button), BUTTON_NEW_PHOTO);
		setAutoDismiss(true);
	}
}
