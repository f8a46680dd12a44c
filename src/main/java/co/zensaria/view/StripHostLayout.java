/*
 * Frame layout that draws its children and then, when the hosted strip definition asks for it,
 * paints a watermark bitmap in the bottom-left corner. The bitmap is scaled by the same ratio as
 * the view's height to the definition's total height.
 */
package co.zensaria.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import co.zensaria.R;
import co.zensaria.stripe.StripeStaticInfo;
import co.zensaria.stripe.definition.StripeDefinition;

public class StripHostLayout extends AspectLockedFrameLayout {
    private Paint watermarkPaint;
    private Bitmap watermarkBitmap;
    private Rect watermarkSrcRect;
    private StripeDefinition hostedStripDefinition;

    public StripHostLayout(Context context) {
        super(context);
        initOverlayItems();
    }

    public StripHostLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOverlayItems();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A definition must be set through setHostedStripDefinition before the first draw, because
        // it is dereferenced here on every draw.
        if(hostedStripDefinition.shouldAddWatermark()){
            canvas.drawBitmap(watermarkBitmap, watermarkSrcRect, calculateWatermarkDstRect(),watermarkPaint);
        }
    }

    public RectF calculateWatermarkDstRect(){
        int hv = getMeasuredHeight();
        // Example: a measured height of 600 with a total height of 1200 gives a scale of 0.5. A
        // 200×40 bitmap then becomes a 100×20 rect at the left edge, with its bottom half the
        // margin above the view's bottom.
        float scale = hv/(float)hostedStripDefinition.getTotalHeight();

        float top = hv;
        top = top - StripeStaticInfo.WATERMARK_BOTTOM_MARGIN * scale - watermarkBitmap.getHeight() * scale;

        float width = watermarkBitmap.getWidth() * scale;
        float bottom = top + watermarkBitmap.getHeight() * scale;
        RectF rectF = new RectF(0,top,width,bottom);

        return rectF;
    }

    public void setHostedStripDefinition(StripeDefinition hostedStripDefinition) {
        this.hostedStripDefinition = hostedStripDefinition;
    }

    /**
     * The bitmap is decoded once per view, and its full size is the source rect for each draw.
     */
    private void initOverlayItems() {
        watermarkPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zensaria_footer);
        watermarkSrcRect = new Rect(0, 0, watermarkBitmap.getWidth(), watermarkBitmap.getHeight());

        // in case draw() method called
        setWillNotDraw(false);
    }
}
