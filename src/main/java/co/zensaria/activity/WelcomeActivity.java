/*
 * Decides what the app shows at startup. Every launch first sets up AdDeals. When the welcome flag
 * is already set, the app goes straight to the timeline. Otherwise it prepares the database on a
 * background thread and shows the welcome layout, and tapping its create view stores the flag and
 * opens the tutorial, so this screen appears only until it is dismissed once.
 */
package co.zensaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.zensaria.R;
import co.zensaria.addeals.AdDealsHelper;
import co.zensaria.preference.PreferenceKey;

import java.sql.SQLException;

public class WelcomeActivity extends AbstractCommonActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initAdDeals();
		
		boolean tutorialWelcomeShown = sharedPreferences.getBoolean(PreferenceKey.WELCOME_SHOWN, false);
		
		if (tutorialWelcomeShown) {
			// On this path no layout is set.
			startTimeline();
		} else {
			initDbAsync();
			
			setContentView(R.layout.activity_tutorial_welcome);

			showTopBar(false);
			
			View create = findViewById(R.id.create);
			create.setOnClickListener(this);
		}
	}

	private void initAdDeals() {
		AdDealsHelper.init(getApplicationContext());
		AdDealsHelper.trackAppLaunch();
	}

	private void initDbAsync() {
		//init DAO objects in another thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Called only for its side effect of creating the DAO off the main thread; a
					// failure is printed and otherwise ignored.
					getHelper().getStripeDao();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create:
			// commit writes synchronously, so the flag is stored before the tutorial starts.
			sharedPreferences.edit().putBoolean(PreferenceKey.WELCOME_SHOWN, true).commit();
			startTutorial();
			// Called after startActivity and finish so that the fade applies to this switch of
			// screens.
			overridePendingTransition(R.anim.quick_fade_in, R.anim.quick_fade_out);
			break;
		}
	}

	private void startTutorial() {		
		Intent intent = new Intent(this, TutorialActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

}
