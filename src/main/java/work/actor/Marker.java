/*
 * Draws a map marker through Sprite.drawComposite using the shape id set by setShape, placed from
 * its tile and the shared MapView scroll offset. draw() picks composite variant 1 or 0 from the
 * view's packed per-tile bit layer, while drawMarked takes the variant from the caller.
 */
package work.actor;

import compat.midp.lcdui.Graphics;
import work.tables.Sprite;

/**
 * Map marker drawn from a composite image; the shared frame counter wraps after 126.
 */
public class Marker extends Entity {
    public static byte frame;
    public static int BUFFER = 0x8000;
    public static int flagHidden = 0x4000;
    public static int flagBlocked = 0x2000;
    public static int CORPSE = 0x1000;
    public static int flagTall = 0x800;
    public static int flagMask = 0xff;

    private static short bit0 = 0x0001;
    private static short bit1 = 0x0002;
    private static short bit2 = 0x0004;
    private static short bit3 = 0x0008;
    private static short bit4 = 0x0010;
    private static short bit5 = 0x0020;
    private static short bit6 = 0x0040;
    private static short bit7 = 0x0080;

    /**
     * Single-bit mask for each bit position within a byte, indexed by tile index % 8.
     */
    public static short[] bitMasks = new short[] {
            bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7
    };

    public static int TYPE = 0x0001;
    public static int FRAME = 0x0020;
    private short mask;

    public Marker() {
        this.kind = 32;
        this.sizeX = 1;
        this.sizeY = 1;
    }

    public static void advanceFrame() {
        if (Marker.frame >= 126) {
            Marker.frame = 0;
        } else {
            Marker.frame++;
        }
    }

    private void drawBits(Graphics graphics, int pixelX, int pixelY, int value) {
        Sprite.drawComposite(graphics, this.mask, pixelX, pixelY, value);
    }

    /**
     * maxX and maxY become the tile footprint, and dataSize, truncated to a short, is the
     * composite id passed to drawComposite and getFlags.
     */
    public final void setShape(int dataSize, byte maxX, byte maxY) {
        this.sizeX = maxX;
        this.sizeY = maxY;
        this.mask = (short) dataSize;
    }

    @Override
    public void draw(Graphics graphics) {
        // Anchors at the bottom centre of the tile: half a tile right of and a full tile below its
        // on-screen top-left.
        int x = MapView.tileWidth2 * this.tileX - MapView.getInstance().pixelX
                + (MapView.tileWidth2 >> 1);
        int y = MapView.tileHeight2 * this.tileY - MapView.getInstance().pixelY
                + MapView.tileHeight2;
        // Row-major index packed eight tiles per byte: tileX 3 and tileY 2 with 10 columns give
        // index 23, byte 2 and mask bitMasks[7] = 0x80.
        int index = this.tileX + MapView.getInstance().cols * this.tileY;
        byte mask = MapView.getInstance().layerBits[index / 8];
        boolean active = (mask & bitMasks[index % 8]) != 0;
        drawBits(graphics, x, y, active ? 1 : 0);
    }

    public final void drawMarked(Graphics graphics, int value) {
        int x = MapView.tileWidth2 * this.tileX - MapView.getInstance().pixelX;
        int y = MapView.tileHeight2 * this.tileY - MapView.getInstance().pixelY;
        int flags = Sprite.getFlags(this.mask);
        // Shapes flagged blocked, corpse or hidden are drawn from the tile's top-left; all others
        // use the same bottom-centre anchor as draw.
        if ((flags & flagBlocked) != 0 || (flags & CORPSE) != 0
                || (flags & flagHidden) != 0) {
            drawBits(graphics, x, y, value);
            return;
        }
        drawBits(graphics, x + (MapView.tileWidth2 >> 1),
                y + MapView.tileHeight2, value);
    }
}
