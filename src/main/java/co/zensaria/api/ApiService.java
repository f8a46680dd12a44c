package co.zensaria.api;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import co.zensaria.AccountManager;
import co.zensaria.api.model.ZensariaStatus;
import co.zensaria.facebook.OnFacebookLoginFinishedListener;
import co.zensaria.model.EmailShareDestination;
import co.zensaria.model.FoursquareShareDestination;
import co.zensaria.model.ShareDestination;
import co.zensaria.model.ShareDestinations;
import co.zensaria.notification.NotificationCenter;

import java.io.File;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import shared.L;

/**
 * Talks to the app's own server. Activities start and bind it; the calls run in the background
 * and their callbacks arrive on the main thread.
 */
public class ApiService extends Service {

    private final IBinder binder = new ApiServiceBinder();

    private ZensariaApi api;
    private AccountManager accountManager;
    private NotificationCenter notificationCenter;

    /**
     * Retrofit interface. The void return with a trailing Callback makes each call asynchronous.
     */
    private interface ZensariaApi {

        @FormUrlEncoded
        @POST("/FacebookLogin")
        void uploadFbAccessToken(@Field("fb_token") String token,
                                 @Field("fb_user_id") String fbUserId,
                                 @Field("name") String name,
                                 @Field("email") String email,
                                 Callback<ZensariaStatus> callback);

        // Null parts, such as a missing venue id or no e-mail addresses, are left out of the request.
        @Multipart
        @POST("/UploadPhoto")
        void uploadPhoto(@Part("image") TypedFile image,
                         @Part("description") TypedString description,
                         @Part("scopes") TypedString scopes,
                         @Part("venue_id") TypedString venueId,
                         @Part("emails") TypedString emails,
                         @Part("token") TypedString token,
                         Callback<Response> callback);

    }

    public class ApiServiceBinder extends Binder {
        public ApiService getService() {
            return ApiService.this;
        }
    }

    /**
     * The app server's base URL: the setting zensaria.api.base, by default the real server.
     */
    public static String getApiBase() {
        return System.getProperty("zensaria.api.base", "https://appservice.example/api/");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(getApiBase())
                .build();
        api = restAdapter.create(ZensariaApi.class);
        accountManager = new AccountManager(getApplicationContext());
        notificationCenter = new NotificationCenter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sends the stripe image with its description, destinations (with the venue id and the
     * comma-joined e-mail addresses) and the stored Zensaria token.
     * Returns false when the image file can't be read, true once the upload is under way; the
     * notification tells how it ended.
     */
    public boolean uploadPhoto(final int stripeId, File image, String description,
                               ShareDestinations shareDestinations) {
        if (!image.canRead()) {
            L.e("Upload not started, can't read " + image.getPath());
            return false;
        }

        ShareDestination foursquare = shareDestinations.getDestinationByScope(ShareDestinations.FOURSQUARE);
        String venueId = foursquare instanceof FoursquareShareDestination
                ? ((FoursquareShareDestination) foursquare).getVenueId() : null;
        ShareDestination email = shareDestinations.getDestinationByScope(ShareDestinations.EMAIL);
        String emails = email instanceof EmailShareDestination
                ? TextUtils.join(",", ((EmailShareDestination) email).getEmails()) : "";
        String token = accountManager.getZensariaToken();

        notificationCenter.startPictureUploadNotification();
        api.uploadPhoto(new TypedFile("image/jpeg", image), new TypedString(description),
                new TypedString(shareDestinations.getScopesAsParam()),
                venueId != null ? new TypedString(venueId) : null,
                !emails.isEmpty() ? new TypedString(emails) : null,
                token != null ? new TypedString(token) : null,
                new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        L.i("Stripe " + stripeId + " uploaded.");
                        notificationCenter.finishPictureUploadNotification(stripeId, false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        L.e("Stripe " + stripeId + " upload failed: " + error.getMessage());
                        notificationCenter.finishPictureUploadNotification(stripeId, true);
                    }
                });
        return true;
    }

    /**
     * Trades the Facebook access token for a Zensaria token, which is stored before the listener
     * hears of the success. An answer without a token counts as a failure.
     */
    public void uploadFbAccessToken(String token, String fbUserId, String name, String email,
                                    final OnFacebookLoginFinishedListener listener) {
        api.uploadFbAccessToken(token, fbUserId, name, email, new Callback<ZensariaStatus>() {
            @Override
            public void success(ZensariaStatus zensariaStatus, Response response) {
                if (zensariaStatus == null || zensariaStatus.getZensariaToken() == null) {
                    L.e("Server answered the Facebook login without a token.");
                    listener.onFacebookLoginFailed();
                    return;
                }
                accountManager.setZensariaToken(zensariaStatus.getZensariaToken());
                listener.onFacebookLoginSuccessful();
            }

            @Override
            public void failure(RetrofitError error) {
                L.e("Facebook login upload failed: " + error.getMessage());
                listener.onFacebookLoginFailed();
            }
        });
    }
}
