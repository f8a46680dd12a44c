/*
 * Describes one picture cell of a stripe: a numeric id derived from its position, a pixel size,
 * and which of its four sides touch another cell. Neighbour values double as indices into the
 * neighbourhood array, so the array order must stay left, top, right, bottom.
 * generateIdForPosition matches the constructor's id rule so callers can compute an id without a
 * slot instance.
 */
package co.zensaria.stripe;

public class StripePictureSlot {

    public enum Neighbour {
        /**
         * The byte values 0..3 index neighbourhood directly in hasNeighbour, and must match the
         * parameter order of setNeighbours.
         */
        LEFT((byte)0x00),
        TOP((byte)0x01),
        RIGHT((byte)0x02),
        BOTTOM((byte)0x03);

        private byte _val;
        Neighbour(byte Val) { this._val = Val; }
        public byte getValue() { return _val; }

    }

    // ids are the slot position offset by BASE_ID
    private final static int BASE_ID = 100;
    private int id;

    private boolean[] neighbourhood = new boolean[] {false, false, false, false};
    private int width;
    private int height;

    public StripePictureSlot(int position, int width, int height) {
        this.id = position + BASE_ID;
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    /**
     * Takes a position, not an id. setId(2) stores 102, and passing getId() back in, e.g. 102,
     * stores 202.
     */
    public void setId(int id) {
        this.id = id + BASE_ID;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getAspectRatio() {
        // Float division, so a 320x960 slot gives about 0.333. A zero height gives Infinity, or
        // NaN when width is also 0, rather than throwing.
        return (float) width / (float) height;
    }

    public boolean hasNeighbour(Neighbour neighbour) {
        return neighbourhood[neighbour.getValue()];
    }

    /**
     * Returns the internal array itself, so writing to it changes this slot's neighbours.
     */
    public boolean[] getNeoughbours() {
        return this.neighbourhood;
    }

    public void setNeighbours(boolean left, boolean top, boolean right, boolean bottom) {
        neighbourhood = new boolean[]{left, top, right, bottom};
    }

    /**
     * Stores the caller's array as is. It needs at least four entries, or hasNeighbour throws
     * ArrayIndexOutOfBoundsException for the missing side.
     */
    public void setNeighbours(boolean[] neoughbours) {
        this.neighbourhood = neoughbours;
    }

    public static int generateIdForPosition(int position) {
        return position + BASE_ID;
    }
}
