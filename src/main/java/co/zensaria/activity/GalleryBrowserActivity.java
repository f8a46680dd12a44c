/*
 * Lets the user pick an image from the device gallery through two flipper pages, a folder list and
 * a thumbnail grid for one bucket, with a large preview above. onCreate queries the folders, takes
 * the first as the default bucket, restores image, page and bucket from saved state, then binds
 * views and loads thumbnails. A null folder list switches to an error layout, and the error flag
 * then guards the back and top bar paths. Picking a thumbnail, or the first thumbnail loaded for a
 * newly opened folder, decodes that image through AsyncSetImage. imageLoading and
 * currentBitmapPath track the load, and the OK button hands the finished path to
 * stripeEditorStatus and starts CropPhotoActivity.
 */
package co.zensaria.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import co.zensaria.ZensariaCustomException;
import co.zensaria.R;
import co.zensaria.adapter.GalleryFoldersAdapter;
import co.zensaria.adapter.ThumbnailCursorAdapter;
import co.zensaria.analytics.GAnalyticsHelper;
import co.zensaria.analytics.ZensariaTracker;
import co.zensaria.model.GalleryFolder;
import co.zensaria.task.AsyncSetImage;
import co.zensaria.util.GalleryHelper;
import co.zensaria.util.IOHelper;
import co.zensaria.util.ListUtils;
import co.zensaria.view.TopBar;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that manages picking image from device gallery.
 */
public class GalleryBrowserActivity extends AbstractStripeEditorActivity implements
        ThumbnailCursorAdapter.OnFirstImageLoadedListener,
        View.OnClickListener {

    /**
     * Child indexes of galleryFlipper, also kept in childIndex and saved across recreation.
     */
    private static final int GALLERY_FLIPPER_FOLDERS = 0;
    private static final int GALLERY_FLIPPER_THUMBNAILS = 1;
    private static final int GALLERY_THUMBNAILS_LOADER = 1;
    /**
     * Id of the OK view built in onCreateTopBar, matched in onTopBarButtonPressed.
     */
    private static final int TOP_BUTTON_OK_ID = 4664;
    /**
     * Filled by loadAnimations in order slide_in, slide_out, slide_in_back, slide_out_back;
     * flipGalleryTo picks pairs by index.
     */
    Animation[] galleryFlipperAnimations;
    Animation quickFadeInAnimation;
    private ImageView imageView;
    private TextView folderName;
    private ContentResolver contentResolver;
    /**
     * The same list instance is given to the thumbnail adapter and loadThumbnails refills it in
     * place, so the field is never reassigned.
     */
    private List<Integer> thumbnailIds;
    private ThumbnailCursorAdapter thumbnailAdapter;
    private GridView galleryThumbnailsGrid;
    private ListView galleryFoldersList;
    private ViewFlipper galleryFlipper, photoFlipper;
    private List<GalleryFolder> galleryFolders;
    private int childIndex;
    private String currentBitmapPath;
    private String currentBucketId;
    private String currentBucketName;
    private Uri currentImageUri;
    private GalleryFoldersAdapter galleryFoldersAdapter;
    private LayoutInflater layoutInflater;
    private boolean imageLoading;
    private boolean error;
    /**
     * True for the first folder load and after each folder click, making loadThumbnails rearm the
     * first image event and scroll to the top; loadThumbnails clears it.
     */
    private boolean goToStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start opens on the thumbnails of the default folder.
        childIndex = GALLERY_FLIPPER_THUMBNAILS;

        contentResolver = getContentResolver();

        galleryFolders = GalleryHelper.getGalleryFolders(contentResolver);
        thumbnailIds = new ArrayList<>();

        // An empty folder list leaves bucket id and name null, and the id query then matches no
        // image.
        if (galleryFolders != null && galleryFolders.size() > 0) {
            GalleryFolder firstFolder = galleryFolders.get(0);
            currentBucketId = firstFolder.getFolderId();
            currentBucketName = firstFolder.getFolderName();
        }

        // Restored values replace the defaults only when present.
        if (savedInstanceState != null) {
            currentImageUri = savedInstanceState.getParcelable("imageUri");
            childIndex = savedInstanceState.getInt("childIndex", GALLERY_FLIPPER_THUMBNAILS);
            String restoredBucketId = savedInstanceState.getString("bucketId");
            if (restoredBucketId != null) {
                currentBucketId = restoredBucketId;
            }
            String restoredBucketName = savedInstanceState.getString("bucketName");
            if (restoredBucketName != null) {
                currentBucketName = restoredBucketName;
            }
        }

        layoutInflater = LayoutInflater.from(getApplicationContext());

        // Only null means failure; an empty list still gets the normal layout. loadAnimations must
        // run before bindViews, whose flipGalleryTo reads the animations.
        if (galleryFolders != null) {
            setContentView(R.layout.activity_gallerybrowser);
            loadAnimations();
            bindViews();
            initGallery();
        } else {
            error = true;
            setContentView(R.layout.activity_gallerybrowser_error);
        }
    }


    @Override
    protected void onDestroy() {
        // Null on the error path, where initGallery never ran.
        if (galleryFoldersAdapter != null) {
            galleryFoldersAdapter.releaseLoader();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("imageUri", currentImageUri);
        outState.putInt("childIndex", childIndex);
        outState.putString("bucketId", currentBucketId);
        outState.putString("bucketName", currentBucketName);
    }


    @Override
    public void onBackPressed() {
        // Take the user from the second page to the first or close the activity. The error layout
        // has no pages.
        if (!error && childIndex == GALLERY_FLIPPER_THUMBNAILS) {
            flipGalleryTo(GALLERY_FLIPPER_FOLDERS);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreateTopBar(TopBar topBar) {
        super.onCreateTopBar(topBar);
        // The error layout gets no OK button.
        if (!error) {
            ImageView imageOk = new ImageView(this);
            imageOk.setId(TOP_BUTTON_OK_ID);
            imageOk.setImageResource(R.drawable.ic_ok_new);
            topBar.addButton(imageOk, 1);
        }
    }

    @Override
    public void onTopBarButtonPressed(View v) {
        super.onTopBarButtonPressed(v);
        switch (v.getId()) {
            case TOP_BUTTON_OK_ID:
                // OK is ignored while a load runs or before any image has loaded, so
                // currentBitmapPath always comes from a finished load.
                if (!imageLoading && currentBitmapPath != null) {
                    stripeEditorStatus.setCurrentImageUri
                            (IOHelper.pathToUri(currentBitmapPath));

                    mixpanelAPI = getMixPanelInstance();
                    ZensariaTracker tracker = new ZensariaTracker();
                    mixpanelAPI.track("Photo added from gallery", tracker);

                    GAnalyticsHelper.easyEvent(this, "UI actions", "Photo added " +
                            "from gallery");
                    CropPhotoActivity.start(this);
                }
                break;
            case TOP_BUTTON_BACK:
                // Calls the base back handling directly, so this closes the activity even from the
                // thumbnails page.
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case (R.id.thumbnails_header):
                flipGalleryTo(GALLERY_FLIPPER_FOLDERS);
                // Also discards any loader registered under GALLERY_THUMBNAILS_LOADER when leaving
                // the thumbnails.
                getSupportLoaderManager().destroyLoader(GALLERY_THUMBNAILS_LOADER);
                break;
            default:
                break;

        }

    }

    @Override
    public void onFirstImageLoaded(final Uri imageUri) {
        // Posted so the load starts from the main thread's queue rather than inside the adapter's
        // callback.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                asyncSetImage(imageUri);
            }
        });
    }

    private void loadAnimations() {
        galleryFlipperAnimations = new Animation[4];

        galleryFlipperAnimations[0] = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in);
        galleryFlipperAnimations[1] = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_out);
        galleryFlipperAnimations[2] = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_back);
        galleryFlipperAnimations[3] = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_out_back);

        quickFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim
                .quick_fade_in);
    }


    private void initGallery() {
        thumbnailAdapter = new ThumbnailCursorAdapter(GalleryBrowserActivity.this, thumbnailIds);

        // A fresh start previews the first thumbnail the adapter loads. After a restore the saved
        // image is reloaded, posted so it runs after the current main thread work, once layout may
        // have given the decor view a height.
        if (currentImageUri == null) {
            thumbnailAdapter.setOnFirstImageLoadedListener(this);
        } else {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    asyncSetImage(currentImageUri);
                }
            });
        }

        galleryThumbnailsGrid.setAdapter(thumbnailAdapter);

        //click listener on the gallery
        galleryThumbnailsGrid.setOnItemClickListener(new OnThumbnailClickedListener());

        galleryFoldersAdapter = new GalleryFoldersAdapter(this, contentResolver, galleryFolders,
                galleryFoldersList);

        // The header is added before setAdapter, which ListView requires on older platforms, and
        // is not selectable.
        galleryFoldersList.addHeaderView(layoutInflater.inflate(R.layout
                .header_gallery_folders, null), null, false);

        galleryFoldersList.setAdapter(galleryFoldersAdapter);

        galleryFoldersList.setOnItemClickListener(new OnFolderClickedListener());

        ListUtils.setListDivider(getApplicationContext(), galleryFoldersList);

        // Loads the default or restored bucket; goToStart is still true here.
        loadThumbnails(currentBucketId, currentBucketName);

    }

    private void bindViews() {
        photoFlipper = (ViewFlipper) findViewById(R.id.image_flipper);
        imageView = (ImageView) findViewById(R.id.image);

        folderName = (TextView) findViewById(R.id.header_folder_name);

        View thumbnailsHeader = findViewById(R.id.thumbnails_header);
        thumbnailsHeader.setOnClickListener(this);

        galleryFlipper = (ViewFlipper) findViewById(R.id.gallery_flipper);

        flipGalleryTo(childIndex);

        galleryThumbnailsGrid = (GridView) findViewById(R.id.gallery_folder_contens);
        galleryFoldersList = (ListView) findViewById(R.id.gallery_folders);

    }


    /**
     * currentImageUri changes at once, so a saved state keeps the latest choice even while its
     * load runs. imageLoading stays true until onPostExecute, or until a cancel flagged
     * cancelledBecauseOfEqual.
     */
    private void asyncSetImage(final Uri imageUri) {
        currentImageUri = imageUri;

        AsyncSetImage asyncSetImage = new AsyncSetImage(contentResolver, imageUri) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // This path is what the OK button sends on.
                currentBitmapPath = getOutBitmapPath();
                imageLoading = false;

            }

            @Override
            protected void onCancelled() {
                if (cancelledBecauseOfEqual) {
                    imageLoading = false;
                }
                super.onCancelled();
            }

            @Override
            public void setImage(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        };

        asyncSetImage.setViews(imageView, photoFlipper);
        // The second size is half the decor height, e.g. 960 for a 1920 px window, and 0 if the
        // decor view has not been laid out.
        asyncSetImage.setDesiredMinSize(1,
                getWindow().getDecorView().getHeight() / 2);
        imageLoading = true;

        asyncSetImage.execute();

    }


    private static Uri buildUriForImage(int imageId) {
        return ContentUris.withAppendedId(GalleryHelper.CONTENT_URI, imageId);
    }

    private void loadThumbnails(String bucketId, String bucketName) {
        currentBucketId = bucketId;
        currentBucketName = bucketName;
        Bundle args = new Bundle();
        args.putString("bucketId", bucketId);

        // Runs the media query synchronously on the main thread.
        List<Integer> imageIds = getImageIdsForFolder(bucketId);
        thumbnailIds.clear();
        thumbnailIds.addAll(imageIds);
        thumbnailAdapter.notifyDataSetChanged();

        if (goToStart) {
            // Rearms the adapter's first image event so the new folder's first thumbnail becomes
            // the preview.
            thumbnailAdapter.resetFirstPictureLoadedEvent();

            // Posted so the selection is applied after the grid has taken the new data.
            galleryThumbnailsGrid.post(new Runnable() {
                @Override
                public void run() {
                    galleryThumbnailsGrid.setSelection(0);

                }
            });
        }

        goToStart = false;

        folderName.setText(bucketName);


    }

    private List<Integer> getImageIdsForFolder(String bucketId) {
        // A missing bucket id matches no image, as a bound null value is not allowed.
        String[] selectionArgs = bucketId != null ? new String[]{bucketId} : null;
        // Sorted newest first by DATE_TAKEN, which sets the grid order.
        Cursor cursor = contentResolver.query(GalleryHelper.CONTENT_URI,
                null,
                MediaStore.Images.ImageColumns.BUCKET_ID + (bucketId != null ? " = ?" : " = NULL"),
                selectionArgs,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC"
        );

        List<Integer> imageIds = new ArrayList<>();

        // A null cursor is logged and the folder shows as empty rather than failing.
        if (cursor == null) {
            Crashlytics.logException(new ZensariaCustomException(
                    "Failed to obtain image ids for bucketId:" + bucketId + " in location " + GalleryHelper.CONTENT_URI
            ));
        } else {

            while (cursor.moveToNext()) {
                imageIds.add(
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)
                        ));
            }

            // Closed once all ids are read.
            cursor.close();
        }

        return imageIds;
    }


    private void flipGalleryTo(int childIndex) {
        this.childIndex = childIndex;
        // The animations below are set after the switch, so they play on the next flip. Going to
        // folders prepares slide_in and slide_out for the later return to thumbnails.
        galleryFlipper.setDisplayedChild(childIndex);

        switch (childIndex) {
            case GALLERY_FLIPPER_FOLDERS:
                galleryFlipper.setInAnimation(galleryFlipperAnimations[0]);
                galleryFlipper.setOutAnimation(galleryFlipperAnimations[1]);
                break;
            case GALLERY_FLIPPER_THUMBNAILS:
                galleryFlipper.setInAnimation(galleryFlipperAnimations[2]);
                galleryFlipper.setOutAnimation(galleryFlipperAnimations[3]);
                break;
        }
    }

    private class OnThumbnailClickedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // Views without the id tag are ignored.
            Integer imageId = (Integer) v.getTag(R.id.tag_thumbnail_id);
            if (imageId != null) {
                Uri imageUri = buildUriForImage(imageId);
                asyncSetImage(imageUri);
            }

        }

    }

    private class OnFolderClickedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String bucketId = (String) v.getTag(R.id.tag_bucket_id);
            String bucketName = (String) v.getTag(R.id.tag_bucket_name);
            // Must be set before loadThumbnails so the new folder starts at its first image. The
            // listener is not yet set after a restore.
            goToStart = true;
            // goToStart must be set before loadThumbnails so the new folder starts at its first
            // image. The listener is not yet set after a restore, so it is set here.
            thumbnailAdapter.setOnFirstImageLoadedListener(GalleryBrowserActivity.this);
            loadThumbnails(bucketId, bucketName);
            // The thumbnails page is shown after its data is loaded.
            flipGalleryTo(GALLERY_FLIPPER_THUMBNAILS);

        }

    }


}
