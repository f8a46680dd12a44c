package co.zensaria.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.Surface;

import co.zensaria.ZensariaCustomException;

import com.crashlytics.android.Crashlytics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import shared.L;

/**
 * Wraps one opened Camera with its id and facing. The back and front ids are found once, when the
 * class loads.
 */
public class CameraHelper {
	private static final double OPTIMAL_ASPECT = 1.333333333;
	private static final int CAMERA_ID_MISSING = -1;
	private static final int cameraCount;
	/**
	 * Stays CAMERA_ID_MISSING (-1) when the device has no camera with this facing.
	 */
	private static int cameraBackId = CAMERA_ID_MISSING;
	private static int cameraFrontId = CAMERA_ID_MISSING;

	private final int cameraId;
	private final Camera camera;
	private final int facingDirection;
	private int cameraRotation;
	
	static {
		cameraCount = Camera.getNumberOfCameras();
		// Counts down so that when several cameras share a facing, the lowest index is assigned
		// last and wins.
		for (int i=cameraCount-1; i>=0; i--) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfo);
			switch(cameraInfo.facing) {
			case Camera.CameraInfo.CAMERA_FACING_FRONT:
				cameraFrontId = i;
				break;
			case Camera.CameraInfo.CAMERA_FACING_BACK:
				cameraBackId = i;
				break;
			default:
				break;
			}
		}
	}
	
	private CameraHelper(int cameraId, Camera camera, int facingDirection) {
		this.cameraId = cameraId;
		this.camera = camera;
		this.facingDirection = facingDirection;
		this.setCameraRotation(0);
	}
	
	public static int getCameraCount() {
		return cameraCount;
	}
	public Camera getCamera() {
		return camera;
	}
	
	private void setCameraRotation(int value) {
		this.cameraRotation = value;
	}
	
	public int getCameraRotation() {
		return this.cameraRotation;
	}

	public int getFacingDirection() {
		return facingDirection;
	}
	
	/**
	 * Safely create a camera object, trying the back camera first and then the front one
	 * @return CameraHelper whose camera is null if no camera could be opened
	 */
	public static CameraHelper getDefaultCamera() {
		// Tries the back camera first and falls back to the front one only when the back camera
		// did not open.
		CameraHelper cam = create(Camera.CameraInfo.CAMERA_FACING_BACK);
		if (cam.getCamera() == null) {
			cam = create(Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		if (cam.getCamera() == null) {
		}
		return cam;
	}

	/**
	 * Safely create a camera object allowing application to work on devices without cameras
	 * @param cameraFacingDirection Direction of camera facing. Could be CAMERA_FACING_FRONT or CAMERA_FACING_BACK
	 * @return CameraHelper whose camera is null if failed to create a camera instance
	 */
	public static CameraHelper create(int cameraFacingDirection) {
		Camera c = null;
		// Any direction other than CAMERA_FACING_BACK uses the front id.
		int cameraId = cameraFacingDirection == Camera.CameraInfo.CAMERA_FACING_BACK ? cameraBackId : cameraFrontId;
		try {
			c = Camera.open(cameraId);
		} catch (Exception e){
			L.e("Failed to get camera isntance. " + e.getMessage());
			Crashlytics.logException(new ZensariaCustomException("Failed to init camera. Direction = " + cameraFacingDirection + ". Camera count: "+getCameraCount(), e));
		}
		// Callers must check getCamera() for null, because most instance methods use the camera
		// without checking.
		return new CameraHelper(cameraId, c, cameraFacingDirection);
	}
	
	/**
	 * Front cameras are mirrored, so the sum is negated. For example, orientation 270 and display
	 * 0 give 270 and then 90. A back camera with orientation 90 and display 270 gives
	 * (90-270+360)%360 = 180.
	 */
	private void setCameraDisplayOrientation(Activity activity) {
        int degrees = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();		
		degrees = rotationToDegrees(rotation);

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            setCameraRotation((info.orientation + degrees) % 360);
            setCameraRotation((360 - cameraRotation) % 360);  // compensate the mirror
        } else {  // back-facing
        	setCameraRotation((info.orientation - degrees + 360) % 360);
        }
        camera.setDisplayOrientation(cameraRotation);
	}
	
	/**
	 * Any value other than the four Surface constants maps to 0.
	 */
	private static int rotationToDegrees(int deviceOrientation) {
		int degrees = 0;
		switch (deviceOrientation) {
        case Surface.ROTATION_0: degrees = 0; break;
        case Surface.ROTATION_90: degrees = 90; break;
        case Surface.ROTATION_180: degrees = 180; break;
        case Surface.ROTATION_270: degrees = 270; break;
		}
		return degrees;
	}
	
	private void setPictureRotation(Activity activity) {
		Camera.Parameters parameters = camera.getParameters();
		int rotation = getJpegRotation(cameraId, activity.getWindowManager().getDefaultDisplay().getRotation());
        parameters.setRotation(rotation);		
        camera.setParameters(parameters);		
	}

	/**
	 * Both steps read the current display rotation, so call this again after the display rotates.
	 */
	public void setCorrectRotations(Activity activity) {
		setCameraDisplayOrientation(activity);
		setPictureRotation(activity);
	}
	
    /**
     * The display turns its drawing against the device, so display 90 means a device orientation
     * of 270. A back camera with orientation 90 and display 90 gives (90+270)%360 = 0. A front
     * camera with orientation 270 and display 90 gives 0.
     */
    private static int getJpegRotation(int cameraId, int orientation) {
        int rotation = 0;
        // Compensate for the difference in camera oretations and display orientations.
        orientation = (360 - rotationToDegrees(orientation)) % 360;

        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else {  // back-facing camera
                rotation = (info.orientation + orientation) % 360;
            }
        }
        return rotation;
    }
    
    /**
     * A null list of supported modes counts as not supported.
     */
    public boolean hasFocusMode(String feature) {
    	Camera.Parameters params = camera.getParameters();
    	List<String> m = params.getSupportedFocusModes();
    	return m != null && m.contains(feature);
    }
    
    public void setFocusMode(String mode) {
		Camera.Parameters parameters = getCamera().getParameters();
		parameters.setFocusMode(mode);
        getCamera().setParameters(parameters);    	
    }    
    
	/**
	 * Front-facing cameras always report false. Otherwise this is true only when the current flash
	 * mode is set and is not off.
	 */
	public boolean hasFlash() {
		boolean hasFlash = false;
		if (facingDirection != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            L.i("getFlashMode(): " + camera.getParameters().getFlashMode());
            hasFlash = camera.getParameters().getFlashMode() != null && !camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF);
		}
		return hasFlash;
	}  
	
    public void setFlashMode(String mode) {
		Camera.Parameters parameters = getCamera().getParameters();
		parameters.setFlashMode(mode);
        getCamera().setParameters(parameters);    	
    }    
    
	public static boolean hasFrontCamera() {
		return cameraFrontId != CAMERA_ID_MISSING;
	}
	
	public static boolean hasBackCamera() {
		return cameraBackId != CAMERA_ID_MISSING;
	}
	
	/**
	 * ORIENTATION_UNKNOWN becomes 0. For a front camera, any angle other than 0 or 180 is turned
	 * by 180, so 90 becomes 270 and 270 becomes 90. Back cameras pass the value through unchanged.
	 */
	public int compensateOrientation(int orientation) {
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			orientation = 0;
		} else {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT &&
            		orientation != 0 && orientation != 180) {
            	orientation = (orientation + 180) % 360;
            }
		}
		
		return orientation;
	}
	
	/**
	 * Configure optimal previews and picture sizes and apply them to camera
	 * @param width Screen width or bigger
	 * @param height Screen height or bigger
	 * @return True if sizes were applied, false if optimal sizes were not set
	 */
	public boolean configureCameraSizes(int width, int height) {
		// The shorter screen side is the height the preview size is matched against.
		int smallerDimention = Math.min(width, height);
		Camera.Size previewSize = getOptimalPreviewSize(smallerDimention, OPTIMAL_ASPECT);
		
		//in case of no previews sizes are available
		if (previewSize == null) {
			return false;
		}
		
		L.i("Optimal preview size: " + previewSize.width + " x " + previewSize.height + " | ratio: " + (double)previewSize.width/previewSize.height);
		
		// The picture is matched to the chosen preview's ratio, not to OPTIMAL_ASPECT, so preview
		// and picture share a shape.
		Camera.Size pictureSize = getOptimalPictureSize((double)previewSize.width/previewSize.height, Math.min(width, height));
		if (pictureSize == null) {
			return false;
		}
		L.i("Optimal picture size: " + pictureSize.width + " x " + pictureSize.height + " | ratio: " + (double)pictureSize.width/pictureSize.height);
		
		// Parameters are applied only when both sizes were found. When this returns false, the
		// camera is left unchanged.
		Camera.Parameters p = camera.getParameters(); 
		p.setPreviewSize(previewSize.width, previewSize.height); 
		p.setPictureSize(pictureSize.width, pictureSize.height); 
		camera.setParameters(p);
		
		return true;
	}
	
	/**
	 * Among sizes within 0.01 of targetRatio, picks the one with the height nearest h. A 1280x720
	 * size (1.78) is skipped for a 4:3 target, and 640x480 (1.333) qualifies. On a tie the first
	 * size in the list is kept. The result is null only when the list is null or empty.
	 */
	private Camera.Size getOptimalPreviewSize(int h, double targetRatio) {
	    // Use a very small tolerance because we want an exact match.
	    final double ASPECT_TOLERANCE = 0.01;

	    Camera.Size optimalSize = null;
	    double minDiff = Double.MAX_VALUE;

	    //choose optimal preview size
	    Camera.Parameters p = camera.getParameters();
	    List<Camera.Size> sizes = p.getSupportedPreviewSizes();
	    if (sizes == null) {
	    	CustomErrorReporter.reportNonFatalError("Camera supported previews sizes returned NULL!!!");
	    	return null;
	    }

	    //try to find a size matching the aspect ratio and size
	    for (Camera.Size size : sizes) {
	        double ratio = (double) size.width / size.height;
	        if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
	        if (Math.abs(size.height - h) < minDiff) {
	            optimalSize = size;
	            minDiff = Math.abs(size.height - h);
	        }
	    }

	    //Could not find any suitable size
	    //just use the one closest in height
	    if (optimalSize == null) {
	       L.i("No preview size match the aspect ratio");
	       minDiff = Double.MAX_VALUE;
	       for (Camera.Size size : sizes) {
	          if (Math.abs(size.height - h) < minDiff) {
	             optimalSize = size;
	             minDiff = Math.abs(size.height - h);
	          }
	       }
	    }
	    
	    //Could not find any suitable size
	    //just give up
	    if (optimalSize == null) {

	       StringBuilder sb = new StringBuilder();
	        for (Camera.Size size : sizes) {
	           sb.append("Supported preview size: ");
	           sb.append(size.width);
	           sb.append(" x ");
	           sb.append(size.height);
	           sb.append("\n");
	       }

	       CustomErrorReporter.reportNonFatalError("Failed to select previews size. Camera was not init'ed.");

	       return null;
	    }

	    return optimalSize;
	}
	
	
	private Camera.Size getOptimalPictureSize(double targetRatio, int h) {
	    // Use a very small tolerance because we want an exact match.
	    final double ASPECT_TOLERANCE = 0.001;
	    	    
	    //choose optimal picture size
	    Camera.Parameters p = camera.getParameters();
	    List<Camera.Size> sizes = p.getSupportedPictureSizes();

	    // Sorting by area descending makes the loop below visit the largest sizes first.
	    if (sizes != null) {
		    // largest sizes first
		    Collections.sort(sizes, Collections.reverseOrder(
		    		new Comparator<Camera.Size>() {

						@Override
						public int compare(Camera.Size lhs, Camera.Size rhs) {
							int l = lhs.width * lhs.height;
							int r = rhs.width * rhs.height;
							return l - r;
						}  			
		    }));

		    //try to find a size matching the aspect ratio and size
		    Camera.Size optimalSize = null;
		    double minDiff = Double.MAX_VALUE;

		    
		    // The target short side is at least 960 and is raised to h when h is larger.
		    int h2 = 960;
		    if (h2 < h) {
		    	h2 = h;
		    }
		    // minDiff holds the signed difference of the current pick. Once a pick shorter than h2
		    // is stored, minDiff is negative and no later size can replace it. With h2 = 960 and
		    // short sides 1536, 1200, 960, 720, the picks go 1536, 1200, 960, and 960 is kept.
		    for (Camera.Size size : sizes) {
		        double ratio = (double) size.width / size.height;
		        if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
		        if (Math.abs(Math.min(size.width, size.height) - h2) < minDiff) {
		        	if (!(minDiff < 0 && optimalSize != null)) {
			            optimalSize = size;
			            minDiff = Math.min(size.width, size.height) - h2;
		        	} else {
		        		break;
		        	}
		        }
		    }
	
		    //Could not find any suitable size
		    //just use the one closest to 960
		    if (optimalSize == null) {
			       L.i("No picture size match the aspect ratio");
			       minDiff = Double.MAX_VALUE;
			       for (Camera.Size size : sizes) {
				          if (Math.abs(Math.min(size.width, size.height) - 960) < minDiff) {
				             optimalSize = size;
				             minDiff = Math.abs(Math.min(size.width, size.height) - 960);
				          }
				       }
				    }
	
		    return optimalSize;
	    }
	    
	    // Null when the camera reports no picture sizes.
	    return null;
	}
	
	public Camera.Size getPreviewSize() {
		Camera.Parameters p = camera.getParameters();
        return p.getPreviewSize();
	}
	
	public Camera.Size getPictureSize() {
		Camera.Parameters p = camera.getParameters();
        return p.getPictureSize();
	}

}
