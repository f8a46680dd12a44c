/*
 * Grid adapter over media store image ids that shows each id as a rotated mini thumbnail through
 * the shared ImageLoader. The loader is keyed by a content URI built from the id. Its
 * pre-processor discards the decoded bitmap and substitutes the media store thumbnail, turned by
 * the stored rotation. The first bound row with an id fires OnFirstImageLoadedListener once, and
 * resetFirstPictureLoadedEvent re-arms it for the next bind.
 */
package co.zensaria.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import co.zensaria.R;
import co.zensaria.util.GalleryHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

import shared.BitmapHelper;
import shared.L;

public class ThumbnailCursorAdapter extends ArrayAdapter<Integer> {

	public interface OnFirstImageLoadedListener {
		public void onFirstImageLoaded(Uri firstImageUri);
	}

	private final List<Integer> objects;
	private final LayoutInflater inflater;
	private final ContentResolver contentResolver;
	private OnFirstImageLoadedListener onFirstImageLoadedListener;
	/**
	 * Latches once the listener has fired so later binds don't fire it again; only
	 * resetFirstPictureLoadedEvent clears it.
	 */
	private boolean firstImageLoaded = false;

	public ThumbnailCursorAdapter(Context context, List<Integer> objects) {
		super(context, R.layout.row_gallery_thumbnails, objects);
		this.objects = objects;
		inflater = LayoutInflater.from(context);
		contentResolver = context.getContentResolver();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbnailViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_gallery_thumbnails, parent, false);
			viewHolder = new ThumbnailViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ThumbnailViewHolder) convertView.getTag();
		}

		final Integer currentThumbnail = objects.get(position);
		if (currentThumbnail != null) {
			DisplayImageOptions displayImageOptions = getDisplayOptionsForThumbnail(currentThumbnail);

			Uri thumbnailUri = Uri.withAppendedPath(GalleryHelper.CONTENT_URI, Integer.toString(currentThumbnail));
			ImageLoader.getInstance().displayImage(thumbnailUri.toString(), viewHolder.imageView, displayImageOptions);
			// The id tag lets code that holds only the ImageView find which image it shows.
			viewHolder.imageView.setTag(R.id.tag_thumbnail_id, currentThumbnail);

			// Fires on the first bind rather than when the bitmap finishes loading, and only when
			// a listener is set; binds that happen before a listener is set don't use up the
			// event.
			if (!firstImageLoaded && onFirstImageLoadedListener != null) {
				L.i("[ARL gallery] Firing OnFirstImageLoaded listener");
				onFirstImageLoadedListener.onFirstImageLoaded(GalleryHelper.buildUriForImage(currentThumbnail));
				firstImageLoaded = true;
			}
		}
		return convertView;
	}

	private DisplayImageOptions getDisplayOptionsForThumbnail(final Integer currentThumbnail) {
		// Options are built per call because the pre-processor captures this row's id; they cache
		// in memory, blank the view before loading and fade in over 150 ms.
		return new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(150)).preProcessor(new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				// The incoming bitmap is ignored; the MINI_KIND thumbnail for the captured id
				// replaces it.
				Bitmap out = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, currentThumbnail, MediaStore.Images.Thumbnails.MINI_KIND, null);
				int rotation = GalleryHelper.getImageRotationFromCurrentStoreById(contentResolver, currentThumbnail);
				return BitmapHelper.rotateBitmap(out, rotation);
			}
		}).build();
	}

	public void setOnFirstImageLoadedListener(OnFirstImageLoadedListener onFirstImageLoadedListener) {
		this.onFirstImageLoadedListener = onFirstImageLoadedListener;
	}

	public void resetFirstPictureLoadedEvent() {
		firstImageLoaded = false;
	}

	static class ThumbnailViewHolder {
		ImageView imageView;
	}
}
