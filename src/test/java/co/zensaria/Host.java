package co.zensaria;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;

import com.android.vending.billing.StoreStandIn;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import co.zensaria.api.ApiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's host gives it here: the stubs/ server on 127.0.0.1 with both server settings
 * and the Foursquare icon base pointing at it, the store stand-in bound for the billing intent,
 * ApiService bound for its own intent, and a signing certificate for the package (FacebookLogin reads it).
 */
public final class Host {

	public static final StubServer server = startServer();

	private static StubServer startServer() {
		StubServer s = new StubServer();
		try {
			s.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return s;
	}

	/**
	 * Points the settings at this server. They are the JVM's, and a test class in a sandbox of its
	 * own loads a Host and a server of its own, so each test points them again.
	 */
	private static void pointSettingsAtServer() {
		System.setProperty("zensaria.api.base", server.apiBase());
		System.setProperty("zensaria.addeals.base", server.adDealsBase());
		System.setProperty("foursquare.icons.base", server.foursquareIconsBase());
	}

	/**
	 * Registers the store stand-in for the billing bind intent and ApiService for its own bind
	 * intent of the current application, and gives the package the signature that Robolectric
	 * leaves out. It also drops the database helper that an earlier test's activities keep, so the
	 * first getHelper opens this test's database. Call it before starting any activity.
	 */
	public static void bindStore() {
		pointSettingsAtServer();
		OpenHelperManager.setHelper(null);
		Application application = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StoreStandIn.class.getName()),
				Robolectric.buildService(StoreStandIn.class).create().get().onBind(bind));
		Intent api = new Intent(application, ApiService.class);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(api, api.getComponent(),
				Robolectric.buildService(ApiService.class, api).create().get().onBind(api));
		shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).signatures =
				new Signature[] {new Signature("0a1b2c3d")};
	}

	/**
	 * Runs the main looper until the condition holds, for up to 10 s: background threads (the
	 * server, the image loader, the stand-ins) post their answers to it.
	 */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		for (ShadowLooper.idleMainLooper(); !condition.getAsBoolean(); ShadowLooper.idleMainLooper()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private Host() {
	}
}
