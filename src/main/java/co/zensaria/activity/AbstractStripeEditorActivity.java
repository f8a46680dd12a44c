/*
 * Base for stripe editing screens. The edited stripe is kept in a static StripeEditorStatus shared
 * by all of them, and its database id in shared preferences under EDITED_STRIPE_ID_INT, with -1
 * meaning none. getCurrentStripe loads the stripe by that id, or creates one when a layout is
 * chosen, and saveStripeProgress writes it back. finalizeStripe and purgeCurrentStripe clear the
 * id. An edited image returned through onActivityResult is resized to the active slot, stored in
 * that slot, saved, and then the preview is opened.
 */
package co.zensaria.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import co.zensaria.R;
import co.zensaria.model.Stripe;
import co.zensaria.preference.PreferenceKey;
import co.zensaria.stripe.StripeDefinitionsFactory;
import co.zensaria.stripe.StripeEditorStatus;
import co.zensaria.stripe.StripePictureSlot;
import co.zensaria.stripe.definition.StripeDefinition;
import co.zensaria.util.AviaryHelper;
import co.zensaria.util.IOHelper;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import shared.L;

public abstract class AbstractStripeEditorActivity extends AbstractCommonActivity {
	
	private static final int STRIPE_NOT_SET_ID = -1;
	/**
	 * Static, so every editor activity in the process reads and writes the same stripe, layout and
	 * active slot.
	 */
	protected static StripeEditorStatus stripeEditorStatus = new StripeEditorStatus();
	
	/**
	 * Set once in onCreate; every load, create and update below goes through it.
	 */
	private Dao<Stripe, Integer> stripeDao;
	
	protected static final int REQUEST_CODE_AVIARY_DONE = 4919;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		try {
			stripeDao = getHelper().getStripeDao();
		} catch (SQLException e) {
			L.e("Database error occured while initializing activity.");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clears the flag onActivityResult sets, so it stays set only until this activity stops.
		stripeEditorStatus.setActiveSlotUpdated(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results are handled; a cancelled edit leaves the stripe unchanged.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case REQUEST_CODE_AVIARY_DONE: {
					Uri imageUri = data.getData();
				try{
					resizeImageToFit(imageUri);
				} catch(Exception | OutOfMemoryError e) {
					L.e("Error resizing image!");
					e.printStackTrace();
				}
				stripeEditorStatus.setActiveSlotUpdated(true);
				// Records the current original image and the returned edited image in the active
				// slot, then saves before navigating so the preview reads stored data.
				addImageToCurrentStripe(stripeEditorStatus.getCurrentImageUri().toString(), 
						imageUri.toString());
				saveStripeProgress();
				startStripeActivity();
				break;
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The ID of the stripe currently being edited, as stored in
	 * SharedPreferences.
	 * 
	 * @return the current stripe's id, or -1 if none is set
	 */
	private int getCurrentStripeId() {
		// Returns -1 when no id has been stored yet.
		return sharedPreferences.getInt(PreferenceKey.EDITED_STRIPE_ID_INT, 
				STRIPE_NOT_SET_ID);
	}
	
	private void resizeImageToFit(Uri imageUri) throws IOException, OutOfMemoryError {
		StripeDefinition stripeDefinition = stripeEditorStatus.getStripeDefinition();
		// The slot's width and height are the target size for the returned image.
		StripePictureSlot activeSlot = stripeDefinition.getSlot(stripeEditorStatus.getActiveSlot());
		
		String path = imageUri.getPath();

		//decoding options
		final BitmapFactory.Options options = new BitmapFactory.Options();
		
		//Means do not load the whole image data yet
		options.inJustDecodeBounds = true;
		
		//Decode it once
		BitmapFactory.decodeFile(path, options);
		
		//resize only if image size is not equal to slot size
		if(options.outWidth != activeSlot.getWidth() || 
		   options.outHeight != activeSlot.getHeight()) {
			//Decode bitmap with the full dimensions
			Bitmap bmp = BitmapFactory.decodeFile(path);
			//Resize bitmap to fit slot size
			Bitmap scaledBitmap;
			// Scales to exactly the slot size, ignoring aspect ratio: a 1200×900 image for a
			// 600×600 slot becomes 600×600. A file that cannot be decoded makes bmp null, this
			// call throws, and the caller catches it.
			scaledBitmap = Bitmap.createScaledBitmap(bmp, 
					activeSlot.getWidth(), 
					activeSlot.getHeight(),
					true);
			//overwrite original image with resized one
			File outFile = new File(path);
			// Overwrites the edited file in place as JPEG at quality 85, so the returned URI stays
			// valid.
			FileOutputStream fos = new FileOutputStream(outFile);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 
					85, fos);
			fos.close();
			// Frees both bitmaps' pixel memory at once rather than waiting for garbage collection.
			scaledBitmap.recycle();
			bmp.recycle();
		}
	}
	
	protected void startAviary(Uri imageUri) {
		AviaryHelper.startEditor(this, imageUri,
				REQUEST_CODE_AVIARY_DONE);
	}
	
	private void startStripeActivity() {
		//not starting it if we're already in StripePreviewActivity
		if(!(this instanceof StripePreviewActivity)) {
			Intent stripePreviewIntent = new Intent(this,
					StripePreviewActivity.class);
			startActivity(stripePreviewIntent);
		}
	}
	
	public Stripe getCurrentStripe() {
		// Reloads when nothing is cached or no id is saved; with no id, fetchEditedStripe creates
		// a stripe if a layout is set. It returns null on a database error or when neither an id
		// nor a layout exists.
		if(stripeEditorStatus.getStripe() == null || !continuingStripe()) {
			try {
				stripeEditorStatus.setStripe(fetchEditedStripe());
			} catch (SQLException e) {
				L.e("Database error occured while initializing activity.");
				e.printStackTrace();
				return null;
			}
		}
		
		return stripeEditorStatus.getStripe();
	}
	
	public StripeDefinition getCurrentStripeDefinition() {
		// Rebuilds a lost definition from the saved stripe's layout; this relies on
		// getCurrentStripe returning a stripe.
		if(stripeEditorStatus.getStripeDefinition() == null && continuingStripe()) {
			setCurrentStripeLayout(getCurrentStripe().getStripeLayout());
		}
		return stripeEditorStatus.getStripeDefinition();
	}
	
	public StripeDefinitionsFactory.StripeLayout getCurrentStripeLayout() {
		return stripeEditorStatus.getStripeLayout();
	}
	
	/**
	 * Sets the layout and the matching definition of the edited stripe.
	 * 
	 * @param stripeLayout
	 */
	protected void setCurrentStripeLayout(StripeDefinitionsFactory.StripeLayout stripeLayout) {
		stripeEditorStatus.setStripeLayout(stripeLayout);
		StripeDefinition stripeDefinition = StripeDefinitionsFactory.getStripeLayout(getApplicationContext(), stripeLayout);
		stripeEditorStatus.setStripeDefinition(stripeDefinition);
	}
	
	public boolean continuingStripe() {
		return getCurrentStripeId() != STRIPE_NOT_SET_ID;
	}
	
	public void finalizeStripe() {
		getCurrentStripe().postRenderCleanUp();
		// Saves while the status still holds the stripe, then clears the id so the next
		// getCurrentStripe reloads or starts fresh.
		saveStripeProgress();
		sharedPreferences.edit().putInt(PreferenceKey.EDITED_STRIPE_ID_INT, STRIPE_NOT_SET_ID).commit();
	}
	
	/**
	 * Saves Stripe progress to the database
	 */
	public void saveStripeProgress() {
		
		try {
			// Does nothing when no stripe is cached; update writes the existing row matched by its
			// id.
			if (stripeEditorStatus.getStripe() != null) {
				stripeDao.update(stripeEditorStatus.getStripe());
			}
		} catch (SQLException e) {
			L.e("Database error occured while saving progress.");
			e.printStackTrace();
		}
	}
	
	private Stripe fetchEditedStripe() throws SQLException {
		Stripe stripe = null;
		
		// An id of -1 skips the query; a saved id with no matching row also falls through to
		// creating a new stripe.
		if(getCurrentStripeId() >= 0) {
			stripe = stripeDao.queryForId(getCurrentStripeId());
		}
		
		if(stripe == null && stripeEditorStatus.getStripeLayout() != null) {
			stripe = createNewStripe();
			// Stores the new id so later calls and other editor activities continue this stripe;
			// commit writes synchronously.
			sharedPreferences.edit().putInt(PreferenceKey.EDITED_STRIPE_ID_INT, stripe.getId()).commit();
		}
		
		return stripe;
	}
	
	private Stripe createNewStripe() throws SQLException {
		return Stripe.createNew(stripeDao, getCurrentStripeLayout());
	}
	
	protected void purgeCurrentStripe() {
		
		// Unlike finalizeStripe, this neither saves the stripe nor cleans it up; it only drops the
		// cached object and the id.
		stripeEditorStatus.setStripe(null);
		sharedPreferences.edit().putInt(PreferenceKey.EDITED_STRIPE_ID_INT, STRIPE_NOT_SET_ID).commit();
	}
	
	public void addImageToCurrentStripe(String originalImage, String processedImage) {
		getCurrentStripe().setImage(originalImage, processedImage, 
				stripeEditorStatus.getActiveSlot());
	}
	
	protected Uri saveBitmapToStorage(Bitmap bitmap, String path){
		Uri imageUri = null;
		try {
			// Writes JPEG at quality 80; on an IOException it shows a toast and returns null.
			FileOutputStream fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 
					80, fos);
			fos.close();
			imageUri = IOHelper.pathToUri(path);
		} catch (IOException e) {
			L.e("File write error: " + e.getMessage());
			Toast.makeText(this, R.string.error_failed_to_create_file,
					Toast.LENGTH_LONG).show();
		}
		return imageUri;
	}
	
	protected Uri getCurrentProcessedImageUri() {
		String path = getCurrentStripe().getProcessedImage(
				stripeEditorStatus.getActiveSlot());
		Uri currentProcessedImageUri;
		// Reuses the active slot's processed path if set; otherwise a new processed file is
		// derived from the current image URI.
		if(path != null) {
			currentProcessedImageUri = Uri.parse(getCurrentStripe().
					getProcessedImage(stripeEditorStatus.getActiveSlot()));
		} else {
			currentProcessedImageUri = Uri.parse(IOHelper.createProcessedFile(
					stripeEditorStatus.getCurrentImageUri().toString()).getPath());
		}
		return currentProcessedImageUri;
	}
}
