package co.zensaria.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    /**
     * Returns the decoded query parameters of the URL. For a repeated name the first value is
     * kept.
     */
    public static Map<String, String> getQueryParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
