/*
 * Runs a camera screen: it opens the saved or default camera on a background thread, shows its
 * preview, and captures a photo that is squared, rotated, saved as JPEG and passed to the crop
 * screen. onResume starts the init thread, which configures the camera and posts messages to
 * MessageHandler; the handler then sets the flash button's visibility, sizes the preview and
 * enables it, and ignores every message once onPause has cleared running. A shutter press sets
 * takingPicture and starts autofocus; the focus callback then takes the picture, and the picture
 * callback writes the file and opens the crop screen. The camera direction is kept in shared
 * preferences, and the flash choice is kept as an index into FLASH_MODE_LIST.
 */
package co.zensaria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import co.zensaria.R;
import co.zensaria.analytics.GAnalyticsHelper;
import co.zensaria.analytics.ZensariaTracker;
import co.zensaria.preference.PreferenceKey;
import co.zensaria.util.CameraHelper;
import co.zensaria.util.Exif;
import co.zensaria.util.IOHelper;
import co.zensaria.util.ImageProcessor;
import co.zensaria.view.CameraPreview;
import co.zensaria.view.MultiStateImageButton;
import co.zensaria.view.TopBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import shared.AndroidUtils;
import shared.L;

public class TakePictureActivity extends AbstractStripeEditorActivity implements OnClickListener, OnTouchListener {
    /**
     * Message codes are the consecutive values 0 to 3, so each maps to exactly one case in
     * MessageHandler.handleMessage.
     */
    private static final int MSG_CAMERA_INIT_DONE = 0;
    private static final int MSG_SET_CAMERA_VIEW_DIMENSIONS = MSG_CAMERA_INIT_DONE + 1;
    private static final int MSG_SET_FLASH_BUTTON = MSG_SET_CAMERA_VIEW_DIMENSIONS + 1;
    private static final int MSG_CAMERA_INIT_FAILED = MSG_SET_FLASH_BUTTON + 1;

    /**
     * Created while the activity is constructed on the UI thread, so messages posted from the
     * camera init thread are handled on that thread, where views may be touched.
     */
    private final MessageHandler messageHandler = new MessageHandler();

    /**
     * The order auto, on, off must match the drawable order given to toggleFlashButton in
     * layoutHelperButtons, since currentFlashMode indexes both.
     */
    private static final String[] FLASH_MODE_LIST = new String[] {
            Parameters.FLASH_MODE_AUTO,
            Parameters.FLASH_MODE_ON,
            Parameters.FLASH_MODE_OFF };

    private OrientationEventListener orientationEventListener;
    private ImageButton pictureButton;
    private View galleryButton;
    private View toggleCamerasButton;
    private View toggleGridButton;
    private TextView message;
    private MultiStateImageButton toggleFlashButton;

    private CameraPreview cameraPreview;
    private Camera camera;
    private CameraHelper cameraHelper;
    private PhotonPictureCallback myPictureCallback;
    private PhotonAutoFocusCallback autoFocusCallback;
    /**
     * Assigned in onResume and joined in onPause, so camera is never released while this thread
     * may still be opening it.
     */
    private Thread cameraInitThread;

    private int direction;
    private int currentFlashMode = 0; // start with auto flash
    private int camCount;
    private boolean rearCamHasFlash;
    private boolean takingPicture;
    private boolean noInit;
    /**
     * Volatile because it is written by the lifecycle methods and read when queued messages are
     * handled; false means queued messages are dropped.
     */
    private volatile boolean running;

    /**
     * Holds the last known device rotation from the orientation listener and is passed to
     * compensateOrientation when a photo is saved.
     */
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPictureCallback = new PhotonPictureCallback();
        autoFocusCallback = new PhotonAutoFocusCallback();

        setContentView(R.layout.activity_takepicture);
        bindViews();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both values come from preferences with defaults of no flash and one camera;
        // layoutHelperButtons uses them to decide which buttons to show.
        rearCamHasFlash = prefs.getBoolean(PreferenceKey.CAMERA_HAS_FLASH, false);
        camCount = prefs.getInt(PreferenceKey.NUMBER_OF_CAMERAS, 1);

        // Reads the inherited sharedPreferences, defaulting to the back camera, so the buttons
        // match the camera that initCamera will open.
        int cameraDirection = sharedPreferences.getInt(PreferenceKey.LAST_CAMERA_DIRECTION_INT, Camera.CameraInfo.CAMERA_FACING_BACK);
        layoutHelperButtons(cameraDirection);

        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // We keep the last known orientation. So if the user first orient
                // the camera then point the camera to floor or sky, we still have
                // the correct orientation.
                if (orientation == ORIENTATION_UNKNOWN)
                    return;
                // Passes both the new reading and the previous value, so the stored rotation is
                // updated from the last one rather than taken raw.
                mOrientation = AndroidUtils.roundOrientation(orientation, mOrientation);
                L.i("Rotation: " + mOrientation);
            }
        };

    }

    private void bindViews() {
        cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
        // Touches on the preview trigger autofocus through onTouch.
        cameraPreview.setOnTouchListener(this);
        /* take picture */
        pictureButton = (ImageButton) findViewById(R.id.take_picture);
        pictureButton.setOnClickListener(this);

        /* go to gallery */
        galleryButton = findViewById(R.id.browse_gallery);
        galleryButton.setOnClickListener(this);

        /* toggle grid */
        toggleGridButton = findViewById(R.id.toggle_grid);
        toggleGridButton.setOnClickListener(this);

        /* toggle flash */
        toggleFlashButton = (MultiStateImageButton) findViewById(R.id.toggleFlashButton);

        /* toggle camera */
        toggleCamerasButton = findViewById(R.id.toggleCameraButton);

        message = (TextView) findViewById(R.id.message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
        // noInit is set only by onActivityResult, which runs before onResume, so init is skipped
        // for exactly one resume and the flag is cleared in the else branch.
        if (!noInit) {
            takingPicture = false;
            if (CameraHelper.getCameraCount() > 0) {

                // Opening and configuring the camera happens off the UI thread; INIT_DONE is sent
                // after initCamera, and because the handler processes messages in order, the flash
                // and size messages from setCameraParams are handled first.
                cameraInitThread = new Thread("Camera init Thread") {
                    @Override
                    public void run() {
                        initCamera();
                        // Sent even when opening failed, so the preview is then given a null
                        // camera after the failure toast.
                        messageHandler.sendEmptyMessage(MSG_CAMERA_INIT_DONE);
                    }
                };
                cameraInitThread.start();
            }
            else {
                pictureButton.setEnabled(false);
                message.setText(R.string.no_camera_msg);
                message.setVisibility(View.VISIBLE);
            }
            orientationEventListener.enable();
            // Called only for its toast; the result is ignored here and checked again before
            // capture or gallery browsing.
            checkStorage();
        }
        else {
            noInit = false;
        }
    }

    @Override
    protected void onPause() {
        // Joining first ensures the camera field holds whatever the init thread opened before it
        // is released below.
        waitForCameraInitThread();

        // Clearing running before releasing makes any queued INIT_DONE or size message a no-op, so
        // a released camera is not handed back to the preview.
        running = false;
        if (camera != null) {
            camera.release();
            camera = null;
        }
        cameraPreview.setCameraEnabled(false);
        cameraPreview.setVisibility(View.GONE);
        orientationEventListener.disable();
        super.onPause();
    }

    private void waitForCameraInitThread() {
        if (cameraInitThread != null && cameraInitThread.isAlive()) {
            try {
                // An interrupt ends the wait early, and the release below then proceeds with
                // whatever camera is set at that moment.
                cameraInitThread.join();
            }
            catch (InterruptedException e) {
                // ignore for now.
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_AVIARY_DONE:
                    // Leaves the preview disabled and makes the next onResume skip reopening the
                    // camera.
                    noInit = true;
                    cameraPreview.setCameraEnabled(false);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_picture:
                // If storage is missing, checkStorage shows a toast and nothing is captured.
                if (checkStorage()) {
                    // takingPicture blocks a second autofocus and capture while one is in flight.
                    // It is cleared in onResume or when saving the photo fails.
                    if (!takingPicture && camera != null) {
                        takingPicture = true;
                        // The picture itself is taken in PhotonAutoFocusCallback once focusing
                        // finishes, whether or not focus succeeded.
                        camera.autoFocus(autoFocusCallback);
                    }
                }
                break;
            case R.id.browse_gallery:
                if (checkStorage()) {
                    Intent browseGalleryIntent = new Intent(this, GalleryBrowserActivity.class);
                    startActivity(browseGalleryIntent);
                }
                break;
            case R.id.toggleCameraButton:
                // Records an analytics event before switching cameras.
                mixpanelAPI = getMixPanelInstance();
                ZensariaTracker camreverTracker = new ZensariaTracker();
                mixpanelAPI.track("Camera reverted", camreverTracker);
                toggleCamera();
                break;
            case R.id.toggleFlashButton:
                toggleFlashMode();
                break;
            case R.id.toggle_grid:
                // Flips the grid flag; the check below reads the new state, so the event name
                // describes the grid after the toggle.
                cameraPreview.setDrawGrid(!cameraPreview.isGridEnabled());
                /* Mixpanel */
                mixpanelAPI = getMixPanelInstance();
                ZensariaTracker cameragridTracker = new ZensariaTracker();
                if (cameraPreview.isGridEnabled()) {
                    /* Mixpanel */
                    mixpanelAPI.track("Camera grid on", cameragridTracker);
                    /* GA */
                    GAnalyticsHelper.easyEvent(this, "UI actions", "Camera grid on");
                }
                else {
                    /* Mixpanel */
                    mixpanelAPI.track("Camera grid off", cameragridTracker);
                    /* GA */
                    GAnalyticsHelper.easyEvent(this, "UI actions", "Camera grid off");
                }

                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.camera_preview:
                if (camera != null) {
                    // Tap-to-focus; when takingPicture is false the focus callback cancels focus
                    // right away.
                    camera.autoFocus(autoFocusCallback);
                }
                break;
        }

        // Returning false leaves the touch event unconsumed, so the preview view still receives
        // it.
        return false;
    }

    private class PhotonPictureCallback implements PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            /* Mixpanel */
            mixpanelAPI = getMixPanelInstance();
            ZensariaTracker photoTakenTracker = new ZensariaTracker();
            mixpanelAPI.track("Photo taken", photoTakenTracker);
            /* GA */
            GAnalyticsHelper.easyEvent(TakePictureActivity.this, "UI actions", "Photo taken");

            // A null file is taken to mean the file could not be created, for example when storage
            // is full.
            File pictureFile = IOHelper.createPhotoFile();
            if (pictureFile == null) {
                L.e("Error creating media file. Storage might be full.");
                Toast.makeText(TakePictureActivity.this, R.string.error_failed_to_create_file, Toast.LENGTH_LONG).show();
                // takePicture leaves the preview stopped, so each failure path hands the camera
                // back to the preview to restart it, and lets the shutter take another picture.
                cameraPreview.setCamera(camera);
                takingPicture = false;
                return;
            }
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);

                // The final rotation is the orientation read from the JPEG's Exif data plus a
                // correction derived from the device rotation in mOrientation for the current
                // camera.
                int orientation = Exif.getOrientation(data);
                orientation += cameraHelper.compensateOrientation(mOrientation);

                Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length, null);

                ImageProcessor imageProcessor = new ImageProcessor(image);

                // The image is cropped to a square before any rotation, and rotation is set only
                // when the summed orientation is non-zero.
                imageProcessor.makeSquare(true);

                if (orientation != 0)
                    imageProcessor.setRotation(orientation);

                Bitmap transformedImage = imageProcessor.process();

                // Writes JPEG at quality 85 on the 0 to 100 scale; the stream is closed only after
                // compress succeeds.
                transformedImage.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.close();

                // Make the saved photo known to the media store.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[] { pictureFile.getAbsolutePath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                Uri imageUri = IOHelper.pathToUri(pictureFile.getAbsolutePath());
                // The saved photo's URI is stored in the shared editor status before the crop
                // screen starts, so that screen can read it from there.
                AbstractStripeEditorActivity.stripeEditorStatus.setCurrentImageUri(imageUri);
                CropPhotoActivity.start(TakePictureActivity.this);
            }
            catch (IOException e) {
                // Reached when opening, writing or closing the file fails; the user sees the same
                // toast as for a file that could not be created.
                L.e("File write error: " + e.getMessage());
                Toast.makeText(TakePictureActivity.this, R.string.error_failed_to_create_file, Toast.LENGTH_LONG).show();
                cameraPreview.setCamera(camera);
                takingPicture = false;
            }
        }
    }

    private class PhotonAutoFocusCallback implements AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (camera != null) {
                // Only a focus started from the shutter button leads to a capture; the jpeg
                // callback is the third argument, and no shutter or raw callbacks are used.
                if (takingPicture) {
                    // call taking picture!
                    if (camera != null) {
                        camera.takePicture(null, null, myPictureCallback);
                    }
                }
                else {
                    // cancel auto focus
                    camera.cancelAutoFocus();
                }
            }
        }
    }

    @Override
    protected void onCreateTopBar(TopBar topBar) {
        super.onCreateTopBar(topBar);
    }

    @Override
    public void onTopBarButtonPressed(View button) {
        super.onTopBarButtonPressed(button);
        button.getId();
    }

    private void initCamera() {

        // Runs on the init thread; the chosen direction is also put in the failure message so the
        // handler receives it along with the camera count.
        final int direction = getCameraFacingDirection();
        cameraHelper = CameraHelper.create(direction);
        camera = cameraHelper.getCamera();
        // On success, setCameraParams sends the flash and size messages; on failure, only the
        // failure message is sent before INIT_DONE.
        if (camera != null) {
            setCameraParams();
        }
        else {
            L.e("FAILED TO OPEN CAMERA.");
            Message msg = new Message();
            msg.what = MSG_CAMERA_INIT_FAILED;
            msg.arg1 = direction;
            msg.arg2 = CameraHelper.getCameraCount();
            messageHandler.sendMessage(msg);
        }
    }

    private int getCameraFacingDirection() {
        // -1 marks that no direction was saved; otherwise the back camera is preferred and the
        // front camera is used only when there is no back camera.
        int direction = sharedPreferences.getInt(PreferenceKey.LAST_CAMERA_DIRECTION_INT, -1);
        if (direction != -1)
            return direction;
        else {
            if (CameraHelper.hasBackCamera())
                return Camera.CameraInfo.CAMERA_FACING_BACK;
            else
                return Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
    }

    /**
     * Runs on the UI thread, unlike initCamera: the current camera is stopped and released before
     * the other one is opened, since a camera cannot be reopened while still held. It does nothing
     * if no camera is open.
     */
    private void toggleCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            direction = Camera.CameraInfo.CAMERA_FACING_BACK;
            // From the front camera with a back camera present, switch to back; in every other
            // case switch to front, or return with no camera open if there is no front camera.
            if (cameraHelper.getFacingDirection() != Camera.CameraInfo.CAMERA_FACING_BACK && CameraHelper.hasBackCamera())
                direction = Camera.CameraInfo.CAMERA_FACING_BACK;
            else {
                if (!CameraHelper.hasFrontCamera()) {
                    L.e("Unexpected camera error.");
                    return;
                }
                direction = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }

            cameraHelper = CameraHelper.create(direction);
            // commit writes the choice synchronously, so the next onResume and
            // getCameraFacingDirection pick up the new camera.
            sharedPreferences.edit().putInt(PreferenceKey.LAST_CAMERA_DIRECTION_INT, direction).commit();
            camera = cameraHelper.getCamera();
            if (camera == null) {
                Toast.makeText(this, R.string.camera_error, Toast.LENGTH_LONG).show();
            }
            // setCameraParams checks for null itself, so a failed open still updates the buttons
            // and passes the null camera to the preview.
            setCameraParams();
            layoutHelperButtons(direction);
            cameraPreview.setCamera(camera);
        }
    }

    /**
     * May run on the init thread or the UI thread, so view changes go through messages instead of
     * touching views directly.
     */
    private void setCameraParams() {
        if (camera != null) {
            cameraHelper.setCorrectRotations(this);
            setBestFocusMode();

            Message msg = new Message();
            msg.what = MSG_SET_FLASH_BUTTON;
            if (cameraHelper.hasFlash()) {
                msg.arg1 = View.VISIBLE;
                // Reapplies the stored flash index, so the chosen mode carries over when the
                // camera is switched or reopened.
                cameraHelper.setFlashMode(FLASH_MODE_LIST[currentFlashMode]);
            }
            else
                msg.arg1 = View.GONE;
            messageHandler.sendMessage(msg);

            // config views
            final int displayWidth = AndroidUtils.getScreenWidth(this);
            final int displayHeight = AndroidUtils.getScreenHeight(this);
            // Sizes are configured from the full screen dimensions, but the view is later sized
            // from the shorter side only.
            boolean success = cameraHelper.configureCameraSizes(displayWidth, displayHeight);

            msg = new Message();
            msg.what = MSG_SET_CAMERA_VIEW_DIMENSIONS;
            // arg1 is the shorter screen side and arg2 is 1 when configuring the sizes succeeded,
            // else 0.
            msg.arg1 = Math.min(displayWidth, displayHeight);
            msg.arg2 = success ? 1 : 0;
            messageHandler.sendMessage(msg);
        }
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (running) {
                switch (msg.what) {
                    case MSG_CAMERA_INIT_DONE:
                        // The preview is enabled, given the camera and made visible, which
                        // reverses what onPause does.
                        cameraPreview.setCameraEnabled(true);
                        cameraPreview.setCamera(camera);
                        cameraPreview.setVisibility(View.VISIBLE);
                        break;
                    case MSG_SET_CAMERA_VIEW_DIMENSIONS:
                        if (msg.arg2 == 1) {
                            setCameraViewDimensions(msg.arg1);
                        }
                        else {
                            Toast.makeText(TakePictureActivity.this, R.string.camera_error_configure, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_SET_FLASH_BUTTON:
                        toggleFlashButton.setVisibility(msg.arg1);
                        break;
                    case MSG_CAMERA_INIT_FAILED:
                        Toast.makeText(TakePictureActivity.this, R.string.camera_error, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }

    /**
     * The preview's height is scaled to the given side, and its width and height are swapped for
     * the view, so the view shows the preview turned a quarter turn. Example: with a side of 1080
     * and a 1280x720 preview, the ratio is 1.5, so the view gets height 1920 and width 1080.
     */
    private void setCameraViewDimensions(int dimension) {
        final int displayHeight = dimension;

        Size previewSize = cameraHelper.getPreviewSize();
        Log.e("preview w = " + previewSize.width, "preview h = " + previewSize.height);

        double ratio = 1.0F;
        // The ratio stays 1 when the preview height already equals the side, for example for a
        // 1920x1080 preview and a side of 1080.
        if (previewSize.height != displayHeight) {
            ratio = (displayHeight * 1.0) / previewSize.height;
        }
        LayoutParams layoutParams = (LayoutParams) cameraPreview.getLayoutParams();
        layoutParams.height = (int) (previewSize.width * ratio);
        layoutParams.width = (int) (previewSize.height * ratio);
        cameraPreview.setLayoutParams(layoutParams);
        cameraPreview.invalidate();
    }

    @SuppressLint("InlinedApi")
    private void setBestFocusMode() {
        if (camera != null) {

            // Auto is set first and then replaced by continuous-picture focus when the API level
            // is at least 14 and the camera supports it, so continuous focus wins where it is
            // available.
            if (cameraHelper.hasFocusMode(Parameters.FOCUS_MODE_AUTO)) {
                cameraHelper.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            }

            if (Build.VERSION.SDK_INT >= 14 && cameraHelper.hasFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                cameraHelper.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

        }
    }

    private void toggleFlashMode() {
        if (camera != null) {
            int nextFlashMode;
            // The index cycles through 0 auto, 1 on, 2 off and then back to 0; with three entries,
            // the wrap happens at index 2.
            if (currentFlashMode >= FLASH_MODE_LIST.length - 1) {
                nextFlashMode = 0;
            }
            else {
                nextFlashMode = currentFlashMode + 1;
            }
            currentFlashMode = nextFlashMode;
            cameraHelper.setFlashMode(FLASH_MODE_LIST[currentFlashMode]);
        }
    }

    /**
     * Returns false and shows a toast when IOHelper reports that storage is unavailable; otherwise
     * returns true silently.
     */
    private boolean checkStorage() {
        boolean storageAvailable = true;
        if (!IOHelper.isStorageAvailable()) {
            Toast.makeText(this, R.string.error_storage_unavailable, Toast.LENGTH_LONG).show();
            storageAvailable = false;
        }
        return storageAvailable;
    }

    // Sets visibility and weight of the helper buttons
    private void layoutHelperButtons(int direction) {
        // Starts from two slots for the grid and gallery buttons, adds one for flash when the rear
        // camera is used and has flash, and one more when there are at least two cameras. Example:
        // rear camera with flash and two cameras gives 4 slots and a weight of 0.25 each; front
        // camera with two cameras gives 3 slots and about 0.333.
        int views = 2;
        if (direction != Camera.CameraInfo.CAMERA_FACING_FRONT & rearCamHasFlash) {
            views++;
        }
        if (camCount >= 2) {
            views++;
        }

        float weight = 1 * 1.0f / views;

        /* Set weight for all buttons */
        ((LinearLayout.LayoutParams) toggleCamerasButton.getLayoutParams()).weight = weight;
        ((LinearLayout.LayoutParams) toggleFlashButton.getLayoutParams()).weight = weight;
        ((LinearLayout.LayoutParams) toggleGridButton.getLayoutParams()).weight = weight;
        ((LinearLayout.LayoutParams) galleryButton.getLayoutParams()).weight = weight;

        // Show available buttons (toggle camera, toggle flash, toggle grid, gallery)
        if (camCount >= 2) {
            toggleCamerasButton.setVisibility(View.VISIBLE);
            toggleCamerasButton.setOnClickListener(this);
        }

        if (direction != Camera.CameraInfo.CAMERA_FACING_FRONT & rearCamHasFlash) {
            // The state drawables are set only when the button has none yet, so repeated calls
            // from toggleCamera keep the same list.
            if (toggleFlashButton.getStateImageDrawableResources() == null
                    || toggleFlashButton.getStateImageDrawableResources().length == 0) {
                toggleFlashButton.setStateListResources(new int[] { R.drawable.ic_toggle_flash_auto, R.drawable.ic_toggle_flash_on,
                        R.drawable.ic_toggle_flash_off });
            }
            toggleFlashButton.setOnClickListener(this);
            toggleFlashButton.setVisibility(View.VISIBLE);
        }
        else
            toggleFlashButton.setVisibility(View.GONE);

        toggleGridButton.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.VISIBLE);
    }

}
