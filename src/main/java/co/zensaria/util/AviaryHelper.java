/*
 * Starts the Aviary editor on an image, passing its output file, JPEG format and quality, tool
 * list, size limit and a per-launch session id as intent extras. The result comes back to the
 * activity's onActivityResult under the given request code. getOptimalPictureSize and getSha256
 * supply the size limit and the session id.
 */
package co.zensaria.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.aviary.android.feather.sdk.FeatherActivity;

import java.security.MessageDigest;

import shared.AndroidUtils;

public class AviaryHelper {

    public static final String API_SECRET = "YOUR_AVIARY_API_SECRET";
    /**
     * JPEG quality on the 0 to 100 scale for the edited output.
     */
    private static final int OUTPUT_QUALITY = 85;
    private static final String[] ENABLED_FEATURES = new String[] {
            "EFFECTS",
            "TEXT",
            "SHARPNESS",
            "LIGHTING",
            "VIGNETTE",
            "COLOR",
            "SATURATION",
            "STICKERS",
            "FRAMES",
            "CROP"
    };

    public static void startEditor(Activity activity, Uri imageUri, int editorResultCode) {

        Intent newIntent = new Intent(activity, FeatherActivity.class);
        newIntent.setData(imageUri);

        // The edited image goes to a new file that IOHelper derives from the source URI string.
        Uri destination = Uri.parse(IOHelper.createProcessedFile(imageUri.toString()).getPath());
        newIntent.putExtra("output", destination);
        newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
        newIntent.putExtra("output-quality", OUTPUT_QUALITY);
        newIntent.putExtra("tools-list", ENABLED_FEATURES);
        newIntent.putExtra("effect-enable-fast-preview", true);

        int size = getOptimalPictureSize(activity);
        newIntent.putExtra("max-image-size", size);
        // The current time in milliseconds plus a fixed suffix is hashed, giving a 64-character
        // hex id that differs on each launch.
        String session_name = getSha256(System.currentTimeMillis() + "YOUR_SESSION_SALT");
        newIntent.putExtra("output-hires-session-id", session_name);

        newIntent.putExtra("tools-vibration-disabled", true);

        newIntent.putExtra("extra-api-key-secret", API_SECRET);

        activity.startActivityForResult(newIntent, editorResultCode);
    }

    /**
     * Screens of 720x1280 get 960, because 720 is raised to the floor, while 1080x1920 gets 1080.
     */
    public static int getOptimalPictureSize(Activity activity) {
        int width = AndroidUtils.getScreenWidth(activity);
        int height = AndroidUtils.getScreenHeight(activity);

        // Smaller screen dimension, but at least 960 pixels
        return Math.max(960, Math.min(width, height));
    }

    public static String getSha256(String base) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            // Masking with 0xff stops sign extension, so byte -1 becomes "ff", not "ffffffff". A
            // one-digit result such as "a" is padded to "0a", so the 32 bytes give exactly 64
            // characters.
            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch(Exception ex){
            // Checked exceptions for an unknown algorithm or encoding are rethrown unchecked, so
            // callers need no try block.
            throw new RuntimeException(ex);
        }
    }

}
