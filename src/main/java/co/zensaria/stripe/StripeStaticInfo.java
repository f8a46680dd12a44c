package co.zensaria.stripe;

/**
 * Fixed slot count and overall pixel size of one layout, plus size constants shared by all
 * layouts.
 */
public class StripeStaticInfo {
    /**
     * Marks a slot whose width and height are not fixed in advance.
     */
    public static final int SIZE_UNKNOWN = -1;
    /**
     * Slot sizes are fractions or multiples of this: halves are 480, thirds are 320, and a double
     * is 1920.
     */
    public static final int BASE_STRIPE_SIZE = 960;               // base value, stripe sizes are computed based on this
    public static final int WATERMARK_WIDTH = 785;                // absolute size of the watermark
    public static final int WATERMARK_HEIGHT = 61;
    public static final int WATERMARK_BOTTOM_MARGIN = 35;         // gap from the bottom of the stripe
    public static final int PREVIEW_CANVAS_CELL_SIZE = 1500;      // width or height of a preview cell

    private int slotCount;
    private int totalWidth;
    private int totalHeight;

    public StripeStaticInfo(int slotCount, int totalWidth, int totalHeight) {
        this.slotCount = slotCount;
        this.totalWidth = totalWidth;
        this.totalHeight = totalHeight;
    }

    public int getSlotCount() {
        return slotCount;
    }

    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public void setTotalHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }
}
