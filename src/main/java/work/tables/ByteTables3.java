package work.tables;

/**
 * Draw offsets of equipment parts per body frame, read by MapActor.loadAnimOffsets for bodies whose
 * thousands digit is 0: row = column + (hundred-thousands digit - 1) * 4, and a row holds an x,y
 * byte pair per body frame. The original values are not in this tree, so every row is zero (each
 * part is drawn at the body's anchor) and long enough for 256 frames.
 */
public final class ByteTables3 {
    public static byte[][] tables = new byte[40][512];
}
