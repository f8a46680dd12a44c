package co.zensaria.update;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.zensaria.AccountManager;
import co.zensaria.ZensariaApplication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateTasksTest {

	@Test
	public void appStartLogsFacebookOutOncePerInstall() {
		ZensariaApplication app = (ZensariaApplication) RuntimeEnvironment.getApplication();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		AccountManager accounts = new AccountManager(app);
		// The host's start of the app ran the task and recorded it.
		assertTrue(preferences.getBoolean("upd_tsk_logoutFB_104", false));

		// An install that logged in to Facebook before the task existed is logged out at its start.
		preferences.edit().remove("upd_tsk_logoutFB_104").commit();
		accounts.setLoggedIn("facebook", true);
		accounts.setLoggedIn("twitter", true);
		app.onCreate();
		assertFalse(accounts.isLoggedIn("facebook"));
		assertTrue(accounts.isLoggedIn("twitter"));

		// Logged in again since: later starts leave the login alone.
		accounts.setLoggedIn("facebook", true);
		app.onCreate();
		assertTrue(accounts.isLoggedIn("facebook"));
	}
}
