/*
 * Checks the start screen's two paths, chosen by the tutorial_welcome_shown preference. On a first
 * start the welcome screen stays up and its create button records the preference, starts the
 * tutorial and finishes. Once the preference is set, the screen forwards straight to the timeline
 * and finishes; with no stripes stored, the timeline shows its empty view and builds no ad banner.
 */
package co.zensaria.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.zensaria.Host;
import co.zensaria.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void firstStartShowsWelcomeAndCreateOpensTutorial() {
		Host.bindStore();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View create = welcome.findViewById(R.id.create);
		assertNotNull(create);
		assertFalse(welcome.isFinishing());

		create.performClick();

		// The create button records the welcome as shown before leaving, so the next start skips
		// this screen.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(welcome).getBoolean("tutorial_welcome_shown", false));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterStartGoesToTimelineWithEmptyView() {
		Host.bindStore();
		// Set ahead of time so the welcome screen forwards to the timeline as soon as it is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorial_welcome_shown", true).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, next).setup().get();
		// No stripes are stored, so the list is empty and its empty view is shown.
		assertEquals(View.VISIBLE, timeline.findViewById(android.R.id.empty).getVisibility());
		assertEquals(0, ((android.widget.ListView) timeline.findViewById(android.R.id.list)).getCount());
		// no stripes, no AdMob banner: its stub is never inflated
		assertNull(timeline.findViewById(R.id.adView));
	}
}
