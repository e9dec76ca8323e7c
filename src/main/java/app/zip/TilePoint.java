package app.zip;

/**
 * One x,y pair: a tile, a pixel position or one step of a path.
 */
public final class TilePoint {
    public int x;
    public int y;

    public TilePoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
