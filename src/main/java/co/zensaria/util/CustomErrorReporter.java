package co.zensaria.util;

import com.crashlytics.android.Crashlytics;

/**
 * Logs problems to Crashlytics as exceptions without throwing them, so the app keeps running.
 * Messages are wrapped in ZensariaNonFatalException.
 */
public class CustomErrorReporter {
	public static final void reportNonFatalError(String errorText) {
		Crashlytics.logException(new ZensariaNonFatalException(errorText));		
	}

	public static final void reportNonFatalError(String errorText, Throwable originalException) {
		Crashlytics.logException(new ZensariaNonFatalException(errorText, originalException));		
	}

	public static final class ZensariaNonFatalException extends Exception {
		public ZensariaNonFatalException(Throwable throwable) {
			super(throwable);
		}

		public ZensariaNonFatalException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public ZensariaNonFatalException(String detailMessage) {
			super(detailMessage);
		}

		public ZensariaNonFatalException() {
			super();
		}

	}

}
