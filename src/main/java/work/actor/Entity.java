package work.actor;

import compat.midp.lcdui.Graphics;

/**
 * Base map object with tile position, size and depth ordering.
 */
public abstract class Entity {
    /**
     * Tile coordinates and sizes are bytes, so they are limited to -128..127.
     */
    public byte tileX;
    public byte tileY;
    public byte sizeX;
    public byte sizeY;
    public int kind;

    /** True when the other entity sits on an earlier row, or further left on the same row. */
    public boolean isBehind(Entity other) {
        // Entities on the same tile are not before each other in either direction.
        return other.tileY < tileY
                || (other.tileY == tileY && other.tileX < tileX);
    }

    /**
     * No-op by default; subclasses draw themselves.
     */
    public void draw(Graphics graphics) {
    }

    public void onHit(int amount) {
    }
}
