// Stand-in for Picasso (it.sephiroth's build): each request is handed on to Universal Image
// Loader, which ZensariaApplication sets up.
package it.sephiroth.android.library.picasso;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class Picasso {

    private static final Picasso INSTANCE = new Picasso();

    public static Picasso with(Context context) {
        return INSTANCE;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(path);
    }

    public static class RequestCreator {
        private final String path;
        private boolean centerInside;
        private boolean fit;

        RequestCreator(String path) {
            this.path = path;
        }

        public RequestCreator centerInside() {
            centerInside = true;
            return this;
        }

        public RequestCreator fit() {
            fit = true;
            return this;
        }

        public void into(ImageView target) {
            // Image Loader scales to the view by the view's scale type; fit() decodes at the
            // view's size, else the image keeps its own.
            if (centerInside) {
                target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(fit ? ImageScaleType.EXACTLY : ImageScaleType.NONE)
                    .build();
            ImageLoader.getInstance().displayImage(path, target, options);
        }
    }
}
