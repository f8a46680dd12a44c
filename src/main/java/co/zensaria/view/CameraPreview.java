/*
 * Shows a live Camera preview on a SurfaceView and, while the camera flag is on, paints an overlay
 * on top of it. The overlay has two darkened bars that crop the visible area to a centred square,
 * and four lines that split that area into thirds. setCamera attaches the preview at once, while
 * surfaceCreated and surfaceChanged reattach it only when a camera is set and the flag is on.
 * surfaceChanged also records the surface width and height that onDraw uses; until it runs both
 * are zero and the overlay has no size. In onDraw the clip bounds are worked out first and the
 * grid then reads them, so clipToSquare must run before drawGrid.
 */
package co.zensaria.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import co.zensaria.R;

import java.io.IOException;

import shared.L;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Divisor for grid spacing: each line sits one third of the clipped width or height in from an
     * edge.
     */
    private static final float GRID_SPACING_FACTOR = 3f;

    private final SurfaceHolder mHolder;
    private final Paint gridPaint;
    private boolean drawGrid;
    private final Paint clipPaint;
    private boolean clipToSquare;
    private Camera mCamera;
    private boolean isCameraEnabled;
    /**
     * Surface size in pixels, copied from surfaceChanged; onDraw uses these rather than the view's
     * measured size.
     */
    private int w;
    private int h;

    /* Area of the clip */
    private int clippedTop;
    private int clippedBottom;
    private int clippedLeft;
    private int clippedRight;

    public boolean isGridEnabled() {
        return drawGrid;
    }

    public void setDrawGrid(boolean drawGrid) {
        this.drawGrid = drawGrid;
        invalidate();
    }

    public boolean isClipToSquare() {
        return clipToSquare;
    }

    public void setClipToSquare(boolean clipToSquare) {
        this.clipToSquare = clipToSquare;
        invalidate();
    }

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Older Android versions need the push-buffer type for a camera preview surface; newer
        // versions set it themselves and ignore this call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Setup grid
        gridPaint = new Paint();
        gridPaint.setColor(res.getColor(R.color.white_dark));
        drawGrid = true;

        // Setup clipping to make samples squares
        clipPaint = new Paint();
        clipPaint.setColor(res.getColor(R.color.black_light));
        clipToSquare = true;

        // SurfaceView skips onDraw by default, so this flag must be cleared for the overlay to be
        // painted.
        setWillNotDraw(false);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, tell the camera where to draw.
        if (mCamera != null && isCameraEnabled()) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                L.e("Error setting camera preview: " + e.getMessage());
            }
        }
    }

    /**
     * Starts the preview on this view's holder straight away, without checking the enabled flag. A
     * null camera is logged and leaves any current camera in place.
     */
    public void setCamera(Camera camera) {
        if (camera == null)
            L.e("Trying to set null as camera!");
        else {
            mCamera = camera;
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                L.e("Error setting camera preview: " + e.getMessage());
            }
        }
    }

    /**
     * Only forgets the reference, so later surface callbacks stop reattaching; it makes no call on
     * the Camera itself.
     */
    public void clearCamera() {
        mCamera = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isCameraEnabled) {
            L.e("onDraw");
            L.i("GRIDS: onDraw");

            // Starts from the whole surface so the grid spans all of it when clipping is off;
            // clipToSquare narrows these bounds when it is on.
            clippedTop = 0;
            clippedBottom  = h;
            clippedLeft = 0;
            clippedRight = w;

            L.i("GRIDS: onDraw - w: " + w + " h:" + h);

            if (clipToSquare) {
                clipToSquare(canvas, w, h);
            }

            if (drawGrid) {
                drawGrid(canvas);
            }
        }
    }

    /**
     * Narrows the clip bounds to a centred square and paints the two cut-off strips. Example: w
     * 1080 and h 1920 give a delta of 840 and a clipAmount of 420, so the bars cover y 0–420 and
     * 1500–1920. A square surface takes the landscape branch with zero-width bars. With an odd
     * delta the half pixel is dropped, so the square comes out one pixel longer along the large
     * side.
     */
    private void clipToSquare(Canvas canvas, int w, int h) {
        // Calculate square size (it is always the smallest side)
        int smallDimension = w;
        int largeDimension = h;

        if (w > h) {
            smallDimension = h;
            largeDimension = w;
        }

        int dimensionDelta = largeDimension - smallDimension;
        int clipAmount = dimensionDelta / 2;

        if (largeDimension == w) {
            // Landscape
            clippedTop = 0;
            clippedBottom  = h;
            clippedLeft = clipAmount;
            clippedRight = w - clipAmount;

            canvas.drawRect(0, 0, clippedLeft, h, clipPaint);
            canvas.drawRect(clippedRight, 0, w, h, clipPaint);
        } else {
            // Portrait
            clippedTop = clipAmount;
            clippedBottom  = h - clipAmount;
            clippedLeft = 0;
            clippedRight = w;

            canvas.drawRect(0, 0, w, clippedTop, clipPaint);
            canvas.drawRect(0, clippedBottom, w, h, clipPaint);
        }
    }

    private void drawGrid(Canvas canvas) {
        int horizontalSpacing = getSpacingForDimension(clippedRight - clippedLeft);
        int verticalSpacing = getSpacingForDimension(clippedBottom - clippedTop);

        L.i("GRIDS: drawGrid - horizontalSpacing: " + horizontalSpacing + " verticalSpacing:" + verticalSpacing);

        // Draw horizontal parts
        canvas.drawLine(clippedLeft, clippedTop + verticalSpacing, clippedRight, clippedTop + verticalSpacing, gridPaint);
        canvas.drawLine(clippedLeft, clippedBottom - verticalSpacing, clippedRight, clippedBottom - verticalSpacing, gridPaint);

        // Draw vertical parts
        canvas.drawLine(clippedLeft + horizontalSpacing, clippedTop, clippedLeft + horizontalSpacing, clippedBottom, gridPaint);
        canvas.drawLine(clippedRight - horizontalSpacing, clippedTop, clippedRight - horizontalSpacing, clippedBottom, gridPaint);
    }

    /**
     * Float division and then truncation: 1081 px gives 360.33, which is returned as 360.
     */
    private int getSpacingForDimension(int lengthInPixels) {
        return (int)(lengthInPixels / GRID_SPACING_FACTOR);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    /**
     * Records the new size even when no camera is shown. It restarts the preview and requests a
     * redraw only if a camera is set, enabled and the surface exists.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        L.i("GRIDS: surfaceChanged size: " + h + " x " + w + " | ratio: " + (double)h / w);
        this.w = w;
        this.h = h;

        if (mCamera != null && isCameraEnabled && mHolder.getSurface() != null) {
            try {
                mCamera.setPreviewDisplay(mHolder);
                // Important: Call startPreview() to start updating the preview
                // surface. Preview must be started before you can take a picture.
                mCamera.startPreview();
            } catch (Exception e) {
                L.e("Error starting camera preview: " + e.getMessage());
            }
            invalidate();
        }
    }

    public boolean isCameraEnabled() {
        return isCameraEnabled;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        isCameraEnabled = cameraEnabled;
    }
}
