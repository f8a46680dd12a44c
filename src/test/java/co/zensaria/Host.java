package co.zensaria;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's host gives it here: the stubs/ server on 127.0.0.1 with both server settings
 * pointing at it, and the store stand-in bound for the billing intent.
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
		System.setProperty("zensaria.api.base", s.apiBase());
		System.setProperty("zensaria.addeals.base", s.adDealsBase());
		return s;
	}

	/** Registers the store stand-in for the billing bind intent of the current application. */
	public static void bindStore() {
		Application application = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StoreStandIn.class.getName()),
				Robolectric.buildService(StoreStandIn.class).create().get().onBind(bind));
	}

	private Host() {
	}
}
