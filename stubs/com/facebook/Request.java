// Stand-in for the Facebook SDK's Request: the Graph API's /me answers, later on the main thread, a
// user made from Java system properties (facebook.user.id, .name, .email, .birthday as MM/dd/yyyy,
// .gender, .city, .country); a property set to "" leaves that field out. Never a network call.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphLocation;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Without an open session there is no token to ask with, so no user comes back.
                callback.onCompleted(session.isOpened() ? me() : null, new Response());
            }
        });
    }

    private static GraphUser me() {
        Map<String, Object> fields = new HashMap<String, Object>();
        put(fields, "id", "facebook.user.id", "100000000000001");
        put(fields, "name", "facebook.user.name", "Alex Example");
        put(fields, "email", "facebook.user.email", "alex@example.com");
        put(fields, "birthday", "facebook.user.birthday", "04/15/1990");
        put(fields, "gender", "facebook.user.gender", "female");
        String city = setting("facebook.user.city", "Lisbon");
        String country = setting("facebook.user.country", "Portugal");
        if (city != null || country != null) {
            fields.put("location", new GraphPlace(new GraphLocation(city, country)));
        }
        return new GraphUser(fields);
    }

    private static void put(Map<String, Object> fields, String field, String property, String defaultValue) {
        String value = setting(property, defaultValue);
        if (value != null) {
            fields.put(field, value);
        }
    }

    private static String setting(String property, String defaultValue) {
        String value = System.getProperty(property, defaultValue);
        return value.length() > 0 ? value : null;
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
