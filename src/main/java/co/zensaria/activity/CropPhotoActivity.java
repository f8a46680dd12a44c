/*
 * Crop step of the stripe editor. It loads the current image asynchronously into a CropImageView
 * whose frame is locked to the active slot's width-to-height ratio. The crop button saves the
 * cropped bitmap to the current processed-image URI and starts Aviary with it. imageLoaded gates
 * that button until a bitmap has arrived. The button is disabled at launch and re-enabled in
 * onResume. A one-time gesture tutorial overlay stays up until its first touch, which is recorded
 * in shared preferences.
 */
package co.zensaria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import co.zensaria.R;
import co.zensaria.preference.PreferenceKey;
import co.zensaria.stripe.StripePictureSlot;
import co.zensaria.stripe.definition.StripeDefinition;
import co.zensaria.task.AsyncSetImage;
import co.zensaria.view.TopBar;

import com.edmodo.cropper.CropImageView;

import shared.AndroidUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CropPhotoActivity extends AbstractStripeEditorActivity {
	private static final int TOP_BUTTON_CROP_ID = 4664;
	private static final int MAX_PHOTO_ZOOM_LEVEL = 2;
	private CropImageView cropImageView;
	private Handler handler;
	private ViewFlipper imageFlipper;
	private FrameLayout root;
	private boolean imageLoaded;
	private View gestureTutorialView;
	private ImageView topBarImageCrop;
	private PhotoViewAttacher photoViewAttacher;

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_crop_photo );
		handler = new Handler();
		imageFlipper = (ViewFlipper) findViewById( R.id.image_flipper );
		root = (FrameLayout) findViewById( R.id.root );
		gestureTutorialView = findViewById( R.id.gesture_tutorial );
		cropImageView = (CropImageView) findViewById( R.id.cropimageview );
		initViews();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the crop button, which is disabled when the editor is launched, once the user
		// returns here.
		topBarImageCrop.setEnabled( true );
	}

	@Override
	protected void onCreateTopBar( final TopBar topBar ) {
		super.onCreateTopBar( topBar );

		topBarImageCrop = new ImageView( this );
		topBarImageCrop.setId( TOP_BUTTON_CROP_ID );
		topBarImageCrop.setImageResource( R.drawable.ic_crop );

		topBar.addButton( topBarImageCrop, 1 );
	}

	@Override
	public void onTopBarButtonPressed( final View view ) {
		super.onTopBarButtonPressed( view );
		switch ( view.getId() ) {
			case TOP_BUTTON_CROP_ID:
				// Taps are ignored until the async load has delivered a non-null bitmap.
				if ( imageLoaded ) {
					final Bitmap croppedBitmap = cropImageView.getCroppedImage();
					final Uri outputFileUri = getCurrentProcessedImageUri();
					final Uri imageUri = saveBitmapToStorage( croppedBitmap, outputFileUri.getPath() );
					// The editor is started only for a non-null URI; otherwise the button stays
					// enabled and nothing is launched.
					if ( imageUri != null ) {
						topBarImageCrop.setEnabled( false );
						startAviary( imageUri );
					}
				}
				break;
		}
	}


	private void initViews() {
		final int activeSlotIndex = stripeEditorStatus.getActiveSlot();
		StripeDefinition stripeDefinition = stripeEditorStatus.getStripeDefinition();
		final StripePictureSlot stripePictureSlot = stripeDefinition.getSlot( activeSlotIndex );
		// The slot size sets the crop frame's ratio. For example, a 400x300 slot gives a 4:3
		// frame.
		final int slotWidth = stripePictureSlot.getWidth();
		final int slotHeight = stripePictureSlot.getHeight();
		imageLoaded = false;
		final AsyncSetImage asyncSetImage = new AsyncSetImage( getContentResolver(), stripeEditorStatus.getCurrentImageUri() ) {
			@Override
			protected void onPostExecute( final Bitmap result ) {
				super.onPostExecute( result );
				if ( result != null ) {
					cropImageView.setImageBitmap( result );
					// Posted so the ratio is applied in a later message-loop pass, after the
					// bitmap has been set.
					handler.post( new Runnable() {
						@Override
						public void run() {
							// lock the crop frame to the slot's aspect ratio
							cropImageView.setFixedAspectRatio( true );
							cropImageView.setAspectRatio( slotWidth, slotHeight );
							cropImageView.postInvalidate();
						}
					} );

					// The tutorial overlay appears only while the preference flag is still unset.
					if ( !sharedPreferences.getBoolean( PreferenceKey.CROP_GESTURE_SHOWN, false ) ) {
						gestureTutorialView.setVisibility( View.VISIBLE );
						gestureTutorialView.startAnimation( AnimationUtils.loadAnimation( CropPhotoActivity.this, R.anim.anim_pulse ) );
					}
					// Set last and only for a non-null result, so a failed load leaves cropping
					// disabled.
					imageLoaded = true;
				}
			}

			@Override
			public void setImage( Bitmap result ) {
				cropImageView.setImageBitmap( result );
			}
		};
		asyncSetImage.setViews( cropImageView, imageFlipper );
		// Asks the loader for a bitmap at least the size of the screen.
		asyncSetImage.setDesiredMinSize( AndroidUtils.getScreenWidth( this ), AndroidUtils.getScreenHeight( this ) );
		asyncSetImage.execute();
		gestureTutorialView.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch( final View view, final MotionEvent motionEvent ) {
				gestureTutorialView.clearAnimation();
				root.removeView( gestureTutorialView );
				// Records that the tutorial was seen so it never shows again. Returning false
				// leaves the touch unconsumed.
				sharedPreferences.edit().putBoolean( PreferenceKey.CROP_GESTURE_SHOWN, true ).commit();
				return false;
			}
		} );
	}

	/**
	 * Needs no extras; the slot and image come from the editor state held by the base activity.
	 */
	public static void start( final Context context ) {
		final Intent intent = new Intent( context, CropPhotoActivity.class );
		context.startActivity( intent );
	}
}
