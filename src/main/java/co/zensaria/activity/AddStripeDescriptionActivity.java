/*
 * Lets the user write a description for one stored stripe and attach or clear a venue, writing
 * each change back through an ORMLite DAO. onCreate reads the length limit, binds the views, then
 * loads the stripe named by the ID extra; if loading fails it shows a toast and finishes. The
 * location bar passes add and clear actions to a listener: adding opens the venue picker for a
 * result, and clearing nulls the stripe's venue fields and writes the row. The top bar's OK button
 * saves the description and opens the publish screen, and its back button also saves. The hardware
 * back key goes home without calling the save method.
 */
package co.zensaria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.zensaria.ZensariaCustomException;
import co.zensaria.R;
import co.zensaria.analytics.GAnalyticsHelper;
import co.zensaria.analytics.ZensariaTracker;
import co.zensaria.model.EmailRecipient;
import co.zensaria.model.Stripe;
import co.zensaria.view.TopBar;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import shared.AndroidUtils;
import shared.BitmapHelper;
import shared.L;

public class AddStripeDescriptionActivity extends AbstractCommonActivity implements View.OnClickListener {
	public static final String EXTRA_COMING_FROM_PREVIEW = "comming_from_preview";
	public static final String EXTRA_STRIPE_ID = "stripe_id";
	public static final int REQUEST_CODE_WEB_LOGIN = 2;
	/**
	 * Request code for the venue picker; onActivityResult matches on it to store the picked venue.
	 */
	private static final int REQUEST_CODE_ADD_VENUE = 309;
	/**
	 * Used as the view ID of the OK image added to the top bar, so onTopBarButtonPressed can
	 * recognise it.
	 */
	private static final int TOP_BUTTON_SHARE = 1059;
	/**
	 * Set in bindData and reused by every later update of the stripe row.
	 */
	private Dao<Stripe, Integer> stripeDao;

	private EditText stripeDescription;
	private ImageView stripePreview;
	private int stripeId;
	private Stripe stripe;
	// preserve state
	private ArrayList<EmailRecipient> recipientsList;
	private TextView characterCounter;
	private int stripeDescMaxLen;
	/**
	 * Mirrors whether the description field has focus; the preview click handler uses it to spend
	 * the first tap on leaving the field.
	 */
	private boolean isKeyboardShown;
	/**
	 * Read from the intent and passed on to the publish screen.
	 */
	private boolean startedFromPreview;
	private LocationBar locationBar;
	private LocationBar.OnLocationBarActionListener onLocationBarActionListener;
	private final TextWatcher stripeDescriptionWatcher = new TextWatcher() {
		@Override
		public void onTextChanged( final CharSequence s, final int start, final int before, final int count ) {
		}

		@Override
		public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after ) {
		}

		@Override
		public void afterTextChanged( final Editable s ) {
			// Remaining characters are the limit minus the current length. For example, with a
			// limit of 140 and 25 typed characters it shows 115. The value is not clamped, so text
			// longer than the limit shows a negative number.
			characterCounter.setText( Integer.toString( stripeDescMaxLen - s.length() ) );
		}
	};
	/**
	 * Set by the delayed runnable in notifyStripeSaved and carried across recreation through the
	 * saved instance state.
	 */
	private boolean notifyStripeSavedShown = false;

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_describe_stripe );
		// Must be read before bindViews, because bindViews writes this value into the counter and
		// would otherwise show 0.
		stripeDescMaxLen = getResources().getInteger( R.integer.stripe_description_max_length );
		bindViews();
		// bindData fails on a missing ID, a database error or a missing row; finishing here keeps
		// the handlers from running against a null stripe.
		if ( !bindData() ) {
			Toast.makeText( this, "Could not open this stripe. Database error.", Toast.LENGTH_SHORT ).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued Crouton messages so none are shown after this activity is gone.
		Crouton.cancelAllCroutons();
	}

	@Override
	public void onBackPressed() {
		// Navigates home instead of popping back; the typed description is not saved on this path.
		goToHomeActivity();
	}

	@Override
	protected void onSaveInstanceState( final Bundle outState ) {
		super.onSaveInstanceState( outState );
		// These keys must match the ones read in onRestoreInstanceState.
		outState.putParcelableArrayList( "recipients", recipientsList );
		outState.putBoolean( "notifyStripeSavedShown", notifyStripeSavedShown );
	}

	@Override
	protected void onRestoreInstanceState( final Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		recipientsList = savedInstanceState.getParcelableArrayList( "recipients" );
		notifyStripeSavedShown = savedInstanceState.getBoolean( "notifyStripeSavedShown" );
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		switch ( requestCode ) {
			case REQUEST_CODE_WEB_LOGIN:
				// The login request code is not expected from this screen, so it is only reported
				// to Crashlytics.
				Crashlytics.logException( new ZensariaCustomException( "AddStripeDescriptionActivity demands REQUEST_CODE_LOGIN but it shouldn't. Check the activity." ));
				break;
			case REQUEST_CODE_ADD_VENUE:
				// The result intent is read only on RESULT_OK, when the picker has returned its
				// venue ID and name extras.
				if (resultCode == RESULT_OK) {
					String venueId = data.getStringExtra(AddFoursquareVenueActivity.RESULT_EXTRA_VENUE_ID);
					String venueName = data.getStringExtra(AddFoursquareVenueActivity.RESULT_EXTRA_VENUE_NAME);
					// Track the event:
					ZensariaTracker tracking = new ZensariaTracker();
					mixpanelAPI.track("User added location to stripe", tracking);
					GAnalyticsHelper.easyEvent(this, "Stripe actions", "User added location to stripe");

					// The bar, the in-memory stripe and the database row are updated together. A
					// SQL failure is only logged, so the bar and the model still show the venue
					// even if the row was not written.
					locationBar.setLocation(venueName);
					stripe.setVenueId(venueId);
					stripe.setVenueName(venueName);
					try {
						stripeDao.update(stripe);
					} catch (SQLException e) {
						e.printStackTrace();
						L.e("Failed to update stripe");
					}
				}
				break;
		}
	}

	/**
	 * Shows the saved toast 750 ms later through a Handler on the calling thread's looper, and
	 * sets the flag only when the toast actually runs.
	 */
	private void notifyStripeSaved() {
		final Runnable r = new Runnable() {
			public void run() {
				Toast.makeText( AddStripeDescriptionActivity.this, R.string.saved_successfuly, Toast.LENGTH_LONG ).show();
				notifyStripeSavedShown = true;
			}
		};
		( new Handler() ).postDelayed( r, 750 );
	}

	@Override
	protected void onCreateTopBar( final TopBar topBar ) {
		super.onCreateTopBar( topBar );
		final ImageView imageShare = new ImageView( this );
		imageShare.setId( TOP_BUTTON_SHARE );
		imageShare.setImageResource( R.drawable.ic_ok_new );
		topBar.addButton( imageShare, 1 );
	}

	@Override
	public void onTopBarButtonPressed( final View view ) {
		super.onTopBarButtonPressed( view );
		switch ( view.getId() ) {
			case TOP_BUTTON_SHARE:
				// Saves the description first, then opens the publish screen.
				finalizeStripShare();
				break;
			case TOP_BUTTON_BACK:
				saveStripeDescription();
				break;
		}
	}

	private void bindViews() {
		makeChildEditTextAutoDismissKeyboard( findViewById( R.id.root ) );
		stripePreview = (ImageView) findViewById( R.id.stripe_preview );
		stripeDescription = (EditText) findViewById( R.id.stripe_description );
		characterCounter = (TextView) findViewById( R.id.remaining_characters );
		// The counter starts at the full limit; the watcher then updates it after each edit.
		characterCounter.setText( Integer.toString( stripeDescMaxLen ) );
		// The watcher is attached before bindData sets the stored description, so loading that
		// text also updates the counter.
		stripeDescription.addTextChangedListener( stripeDescriptionWatcher );
		stripeDescription.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange( final View view, final boolean hasFocus ) {
				if ( view.equals( stripeDescription ) ) {
					isKeyboardShown = hasFocus;
				}
			}
		} );
		// Built before the LocationBar because the bar keeps this listener in a final field from
		// its constructor.
		onLocationBarActionListener = new LocationBar.OnLocationBarActionListener() {
			@Override
			public void onAddLocationRequested( LocationBar locationBar ) {
				Intent addVenueIntent = new Intent(AddStripeDescriptionActivity.this, AddFoursquareVenueActivity.class);
				startActivityForResult(addVenueIntent, REQUEST_CODE_ADD_VENUE);
			}

			@Override
			public void onLocationCleared( LocationBar locationBar ) {
				// Clearing removes both venue fields and writes the row. A failure is only logged.
				stripe.setVenueId(null);
				stripe.setVenueName(null);
				try {
					stripeDao.update(stripe);
				} catch (SQLException e) {
					e.printStackTrace();
					L.e("Failed to update stripe");
				}
			}
		};
		// The LocationBar constructor calls clearLocation, so the bar starts in the add-location
		// state until bindData sets a stored venue.
		locationBar = new LocationBar( findViewById( R.id.location_bar ), onLocationBarActionListener );
	}

	private boolean bindData() {
		startedFromPreview = getIntent().getBooleanExtra( EXTRA_COMING_FROM_PREVIEW, false );
		// A missing extra defaults to -1, so any negative value is treated as no stripe.
		stripeId = getIntent().getIntExtra( EXTRA_STRIPE_ID, -1 );
		if ( stripeId < 0 ) {
			L.e( "You must pass a valid stripe ID to this activity as an extra: " + EXTRA_STRIPE_ID );
			Crashlytics.logException( new ZensariaCustomException( "A stripe with ID < 0 has been passed into PrePublish Activity. See the bindData() method." ));
			return false;
		}
		try {
			stripeDao = getHelper().getStripeDao();
			// queryForId returns null when no row has this ID; the null check below turns that
			// into a failure.
			stripe = stripeDao.queryForId( stripeId );
		} catch ( final SQLException e ) {
			L.e( "Unable to fetch stripe from DB." );
			Crashlytics.logException( new ZensariaCustomException( "Unable to fetch stripe from DB in AddStripeDescriptionActivity. See the bindData() method." ));
			e.printStackTrace();
			return false;
		}

		if ( stripe != null ) {
			stripeDescription.setText( stripe.getDescription() );
			// The preview is decoded for one third of the screen width, for example 360 px on a
			// 1080 px wide screen.
			final int optimalWidth = AndroidUtils.getScreenWidth( this ) / 3;
			final Bitmap previewBitmap = BitmapHelper.decodeSampledBitmapFromFile( stripe.getStripeImageUri().getPath(), optimalWidth, 1 );
			stripePreview.setImageBitmap( previewBitmap );
			stripePreview.setOnClickListener( this );

			// A venue is shown only when its ID is non-empty; the bar displays the stored name.
			if (stripe.getVenueId() != null && stripe.getVenueId().length() > 0) {
				locationBar.setLocation(stripe.getVenueName());
			}
		} else {
			L.e( "Stripe was null!" );
			return false;
		}

		return true;
	}

	/**
	 * Saving first means the row holds the current text before the publish screen is opened for
	 * the same stripe ID.
	 */
	private void finalizeStripShare() {
		saveStripeDescription();
		goToPublishStripeActivity();
	}

	private void goToPublishStripeActivity() {
		final Intent publishStripeIntent = PublishStripeActivity.createIntent( this, stripeId, startedFromPreview );
		startActivity( publishStripeIntent );
	}

	/**
	 * Called by both the OK and back top-bar buttons. Each call records analytics events, copies
	 * the field text into the stripe and updates the row. A SQL failure is reported to Crashlytics
	 * but not shown to the user.
	 */
	private void saveStripeDescription() {
		// Track the event:
		ZensariaTracker tracking = new ZensariaTracker();
		mixpanelAPI.track("User added description to stripe", tracking);
		GAnalyticsHelper.easyEvent(this, "Stripe actions", "User added description to stripe");

		final String desc = stripeDescription.getText().toString();
		stripe.setDescription( desc );

		try {
			final int updatedRows = stripeDao.update( stripe );
			L.i( "Stripe - updated rows: " + updatedRows );
		} catch ( SQLException e ) {
			L.e( "Unable to save stripe" );
			Crashlytics.logException( new ZensariaCustomException( "Unable to save stripe. See the saveStripeDescription() method." ));
			e.printStackTrace();
		}
	}

	/**
	 * Puts the two extras that bindData reads back.
	 */
	public static Intent createIntent( final Context context, int stripeId, boolean commingFromPreview ) {
		final Intent intent = new Intent( context, AddStripeDescriptionActivity.class );
		intent.putExtra( EXTRA_STRIPE_ID, stripeId );
		intent.putExtra( EXTRA_COMING_FROM_PREVIEW, commingFromPreview );
		return intent;
	}

	@Override
	public void onClick( final View view ) {
		switch ( view.getId() ) {
			case R.id.stripe_preview:
				// While the description has focus, the first tap on the preview only requests
				// focus for the preview and clears the flag instead of opening the full-screen
				// view. The next tap opens it.
				if ( isKeyboardShown ) {
					view.requestFocus();
					isKeyboardShown = false;
					break;
				}
				final FullScreenPreviewActivity.IntentBuilder intentBuilder = new FullScreenPreviewActivity.IntentBuilder( this );
				// Wraps the single stripe in a mutable ArrayList for the builder, and hides the
				// overlay and share button for this read-only preview.
				intentBuilder.addStripeList( new ArrayList<Stripe>( Collections.singletonList( stripe ) ) );
				intentBuilder.setShowOverlay( false );
				intentBuilder.setShowShareButton( false );
				startActivity( intentBuilder.build() );
				break;
		}
	}

	/**
	 * Drives the location row: hasLocation decides whether a tap means pick or clear, and the
	 * listener applies the change to the stripe.
	 */
	private static class LocationBar implements View.OnClickListener {
		private View root;
		private TextView name;
		private ImageView button;
		boolean hasLocation;
		private final OnLocationBarActionListener onLocationBarActionListener;


		private LocationBar( View rootBarView, OnLocationBarActionListener onLocationBarActionListener ) {
			this.root = rootBarView;
			this.onLocationBarActionListener = onLocationBarActionListener;
			name = (TextView) root.findViewById( R.id.location_name );
			button = (ImageView) root.findViewById( R.id.location_button );
			name.setOnClickListener(this);
			button.setOnClickListener( this );

			clearLocation();
		}

		/**
		 * A null or empty name falls back to clearLocation, so hasLocation is true only while a
		 * name is shown.
		 */
		public void setLocation( final String locationName ) {
			if (locationName != null && locationName.length() > 0) {
				this.name.setText(locationName);
				button.setImageResource( R.drawable.ic_cross );
				hasLocation = true;
			} else {
				clearLocation();
			}
		}

		public void clearLocation() {
			this.name.setText( R.string.add_location );
			button.setImageResource( R.drawable.ic_location );
			hasLocation = false;
		}

		@Override
		public void onClick( final View view ) {
			// With a location set, tapping the name picks a new one and tapping the cross clears
			// it. Without one, tapping either view asks to add a location.
			if ( hasLocation ) {
				switch ( view.getId() ) {
					case R.id.location_name:
						onLocationBarActionListener.onAddLocationRequested( this );
						break;
					case R.id.location_button:
						// remove location
						clearLocation();
						// The bar is reset first, then the listener clears the stripe's venue and
						// writes the row.
						onLocationBarActionListener.onLocationCleared( this );
						break;
				}
			} else {
				onLocationBarActionListener.onAddLocationRequested( this );
			}
		}

		interface OnLocationBarActionListener {
			void onAddLocationRequested( LocationBar locationBar );

			void onLocationCleared( LocationBar locationBar );
		}
	}
}
