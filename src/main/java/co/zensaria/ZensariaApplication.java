package co.zensaria;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import co.zensaria.preference.PreferenceKey;
import co.zensaria.update.UpdateTasks;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;

import shared.L;

public class ZensariaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // Every start of the app counts; the timeline offers the rate dialog on every third one.
        editor.putInt(PreferenceKey.APP_START_COUNT, preferences.getInt(PreferenceKey.APP_START_COUNT, 0) + 1);
        // The first start stores the installation date, in the format of the other dates sent to
        // Mixpanel.
        if (!preferences.contains(PreferenceKey.REGISTERED_INSTALLATION_DATE)) {
            editor.putString(PreferenceKey.REGISTERED_INSTALLATION_DATE, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        }
        editor.commit();

        new UpdateTasks(this).run();
    }

    /**
     * Opens the store page of this app.
     */
    public static void startAppRate(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.e("No store app to rate the app in: " + e.getMessage());
        }
    }
}
