/*
 * Shows one list row per gallery folder: the folder name plus a strip of small, rotated thumbnails
 * of its preview images. getView binds the name and hands each folder and its row container to a
 * ViewResourceLoader. When the loader reports true, the row is cleared and its flipper shows the
 * progress child. The loader's loadItem fetches micro thumbnails from the media store and rotates
 * them. Its setResource later fills the row with ImageViews and flips back to the thumbnail child.
 * Cache sizes are counted in kilobytes, and releaseLoader passes release through to the loader.
 */
package co.zensaria.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import co.zensaria.R;
import co.zensaria.model.GalleryFolder;
import co.zensaria.util.AdapterResourceLoader;
import co.zensaria.util.GalleryHelper;
import co.zensaria.util.ViewResourceLoader;
import co.zensaria.view.RowLayout;

import java.util.ArrayList;
import java.util.List;

import shared.BitmapHelper;

public class GalleryFoldersAdapter extends ArrayAdapter<GalleryFolder> {

	/**
	 * Child indexes inside the row's ViewFlipper for the thumbnail strip and the progress
	 * indicator; they must match the child order in the row layout.
	 */
	private static final int ROW_FLIPPER_THUMBNAILS = 0;
	private static final int ROW_FLIPPER_PROGRESS = 1;

	private final ContentResolver contentResolver;
	private final List<GalleryFolder> objects;
	private final LayoutInflater infalter;
	private final AdapterResourceLoader<GalleryFolder, List<Bitmap>, RowLayout> adapterResourceLoader;

	public GalleryFoldersAdapter(Context context, ContentResolver contentResolver, List<GalleryFolder> objects, ListView listView) {
		super(context, R.layout.row_gallery_folders, objects);
		infalter = LayoutInflater.from(context);
		this.contentResolver = contentResolver;
		this.objects = objects;
		adapterResourceLoader = createAdapterResourceLoader(listView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryFoldersViewHolder viewHolder;

		if (convertView == null) {
			convertView = infalter.inflate(R.layout.row_gallery_folders, parent, false);
			viewHolder = new GalleryFoldersViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.folder_name);
			viewHolder.preview = (RowLayout) convertView.findViewById(R.id.folder_preview);
			viewHolder.viewFlipper = (ViewFlipper) convertView.findViewById(R.id.flipper);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (GalleryFoldersViewHolder) convertView.getTag();
		}

		GalleryFolder currentFolder = objects.get(position);
		if (currentFolder != null) {
			// Folder id and name go under their own tag keys, separate from the view holder tag,
			// so the row view carries them for whoever reads it later.
			convertView.setTag(R.id.tag_bucket_id, currentFolder.getFolderId());
			convertView.setTag(R.id.tag_bucket_name, currentFolder.getFolderName());
			viewHolder.name.setText(currentFolder.getFolderName());

			// Clearing the old thumbnails here keeps a recycled row from showing another folder's
			// images while the new ones load.
			if (adapterResourceLoader.addResource(currentFolder, viewHolder.preview)) {
				viewHolder.preview.removeAllViews();
				viewHolder.viewFlipper.setDisplayedChild(ROW_FLIPPER_PROGRESS);
			}
		}
		return convertView;
	}

	public void releaseLoader() {
		adapterResourceLoader.release();
	}

	private AdapterResourceLoader<GalleryFolder, List<Bitmap>, RowLayout> createAdapterResourceLoader(ListView listView) {
		return new ViewResourceLoader<GalleryFolder, List<Bitmap>, RowLayout>(listView) {

			@Override
			protected int getCacheSize() {
				// The budget is in kilobytes: a tenth of the heap limit, so a 65536 KB limit gives
				// a 6553 KB cache.
				final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
				return maxMemory / 10;
			}

			@Override
			protected int getCacheElementSize(List<Bitmap> resource) {
				int size = 0;
				if (resource != null) {
					for (Bitmap bitmap : resource) {
						if (bitmap != null) {
							// Kilobytes, to match getCacheSize; each bitmap is rounded down on its
							// own, so one with 384 row bytes and 96 rows counts 36, and one under
							// 1 KB counts 0.
							size += bitmap.getRowBytes() * bitmap.getHeight() / 1024;
						}
					}
				}
				return size;
			}

			@Override
			protected List<Bitmap> loadItem(GalleryFolder itemLocation) {
				List<Bitmap> previewRowImages = new ArrayList<Bitmap>();

				List<Integer> previewImages = itemLocation.getPreviewImageIds();

				// Null ids are skipped, so the result can be shorter than the id list; each
				// thumbnail is turned by the rotation stored for that image.
				for (Integer imageId : previewImages) {
					if (imageId != null) {
						Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);

						int rotation = GalleryHelper.getImageRotationFromCurrentStoreById(contentResolver, imageId);

						bmp = BitmapHelper.rotateBitmap(bmp, rotation);

						previewRowImages.add(bmp);
					}
				}

				return previewRowImages;
			}

			@Override
			protected void setResource(GalleryFolder itemLocation, List<Bitmap> resource, RowLayout container) {
				// Old children are dropped first so repeated calls don't stack images; after the
				// loop the container's parent is cast to ViewFlipper, so the layout must nest the
				// strip directly in the flipper.
				container.removeAllViews();

				for (Bitmap bmp : resource) {
					ImageView imageView = new ImageView(GalleryFoldersAdapter.this.getContext());
					imageView.setAdjustViewBounds(true);
					// Each image fills the row height and wraps its width, with adjustViewBounds
					// keeping the bitmap's aspect ratio.
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(layoutParams);
					imageView.setImageBitmap(bmp);
					container.addView(imageView);
				}

				((ViewFlipper) container.getParent()).setDisplayedChild(ROW_FLIPPER_THUMBNAILS);

			}
		};
	}

	/**
	 * Cached child views of a row, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class GalleryFoldersViewHolder {
		TextView name;
		RowLayout preview;
		ViewFlipper viewFlipper;
	}
}
