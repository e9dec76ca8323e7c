/*
 * Plain holder of frame header values with public fields and no behaviour; numbers start at 0,
 * looping false, labels null and entries an empty Vector.
 */
package app.zip;

import app.model.IntValue;

import java.util.Vector;

public final class FrameHeader {
    public byte type = 0;
    public int originX = 0;
    public int originY = 0;
    public int width = 0;
    public int height = 0;
    public int hotspotX = 0;
    public int hotspotY = 0;
    public int paletteIndex = 0;
    public int frameIndex = 0;
    public byte flags = 0;
    public boolean looping = false;
    public int frameTotal = 0;
    public IntValue[] labels = null;
    public Vector entries = new Vector();
}
