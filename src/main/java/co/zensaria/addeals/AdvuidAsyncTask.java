/*
 * Looks up the Google Play Services advertising ID on a background thread and hands it to a
 * callback through onPostExecute, which AsyncTask runs on the UI thread. If any of the three
 * caught exceptions occurs, the callback receives the variable's initial value instead of an ID.
 */
package co.zensaria.addeals;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvuidAsyncTask extends AsyncTask<Void/* doInBackground params*/, Void/* onProgressUpdate params */, String /* onPostExecute params */> {

    public interface AdvuidCallback {
        void onAdvuidLoaded(String advuid);
    }

    /**
     * Kept for the lifetime of the task and used only by the background lookup.
     */
    private Context _context;
    private AdvuidCallback _advuidCallback;

    public AdvuidAsyncTask(Context context, AdvuidCallback advuidCallback) {
        _context = context;
        _advuidCallback = advuidCallback;
    }

    @Override
    protected String doInBackground(Void... params) {
        return getAdvuid(_context);
    }

    @Override
    protected void onPostExecute(String s) {
        _advuidCallback.onAdvuidLoaded(s);
    }

    /**
     * The Play Services lookup blocks, which is why it is called from doInBackground rather than
     * on the main thread.
     */
    private static String getAdvuid(Context context) {
        String advuid = "";

        try {
            // Any of the caught exceptions skips the assignment below, leaving the initial value
            // in place.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advuid = info.getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        return advuid;
    }
}
