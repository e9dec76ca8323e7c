package work.tables;

/**
 * Draw offsets of equipment parts per body frame, read by MapActor.loadAnimOffsets for bodies whose
 * thousands digit is 1 (rows 0..3) or 2 (rows 4..7), one row per column; a row holds an x,y byte
 * pair per body frame. The original values are not in this tree, so every row is zero (each part
 * is drawn at the body's anchor) and long enough for 256 frames.
 */
public final class ByteTables2 {
    public static byte[][] tables = new byte[8][512];
}
