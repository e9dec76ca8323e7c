/*
 * Loads animated sprite definitions from a packed byte array and draws them. load finds the bytes
 * for an id in one of three places: the resource arrays, a raw .dat resource, or a ZIP in
 * RecordStore that ZipInflater inflates. It caches the bytes, the label table and the
 * animation-entry offsets in static tables keyed by the decimal id, and gives each instance its
 * own image-id array. The byte layout is: byte 0 image count, bytes 1–2 part count, bytes 3–4
 * frame-record count, byte 5 animation-entry count, bytes 6–7 offset to the entries, then
 * big-endian image ids from byte 8. An instance is positioned with setFrame or start, stepped by
 * tick and drawn by renderFrame, which blits each part of the current step's frame record from
 * images in work.tables.Sprite.
 */
package app.item;

import app.model.DataStreams;
import app.model.UiHelper;
import app.zip.ZipInflater;

import compat.midp.lcdui.Graphics;
import compat.midp.lcdui.Image;
import engine.core.RecordStore;

import java.io.InputStream;
import java.util.Hashtable;

import work.actor.MapView;
import work.tables.ItemStore;

public final class Sprite {
    /**
     * Raw byte arrays read by load in mode 2 under the keys "png", "dat" and "img" followed by the
     * id.
     */
    public static Hashtable resources = new Hashtable(5);
    /**
     * Per-id caches, created together on the first load and keyed by the id as a decimal string;
     * every instance of one id shares the same byte array, label table and offset array.
     */
    public static Hashtable dataCache;
    public static Hashtable labelCache;
    public static Hashtable offsetCache;
    /**
     * Filled from resources during a mode-2 load and set back to null by releaseResources once
     * that load ends or fails.
     */
    public static byte[] pngData;
    public static byte[] datData;
    public static byte[] imgData;

    /**
     * Shared with dataCache and every other instance of the same id, so a write here changes them
     * all.
     */
    private byte[] data;
    public int spriteId = 0;
    /** How long the status effect this sprite shows lasts, in ms (the server's effect record). */
    public int duration;
    /**
     * Image id per image slot; renderFrame skips a slot holding 0 or 999999, and a mode-2 load
     * leaves 0 where the image did not load.
     */
    public int[] frameIds;
    /**
     * Index of the current animation entry; it stays -1 until setFrame first succeeds, and that
     * lets setFrame fall back to entry 0 only on its first call.
     */
    public int frame = -1;
    private int[] frameOffsets;
    /**
     * Byte offset of the current animation entry; its first byte is the step count that tick and
     * setTick wrap at.
     */
    private int currentOffset;
    /**
     * Packed as loop limit * 1000 + completed loops; see tick.
     */
    public int cycles = 0;
    /**
     * Current step inside the animation entry, kept below the entry's step count.
     */
    private short frameTick;
    public int pendingFrame = -1;
    private long lastTickTime = 0L;
    /**
     * Value 1 marks playing and is cleared by tick at the loop limit, 2 mirrors horizontally in
     * renderFrame, and 8 stops tick.
     */
    public byte flags;
    /**
     * Maps each entry's 4-byte label to the entry index as a string; stays null when sprID / 10000
     * is 900 or more, e.g. 9000000.
     */
    private ItemStore labelTable;

    private Sprite(int id) {
        spriteId = id;
    }

    /**
     * Loads the id in mode 1 and carries over the source's entry, step and mirror bit, so the new
     * sprite keeps the same pose; returns null if the load fails.
     */
    public static Sprite copy(int id, Sprite sprite) {
        Sprite s = load(id, 1);
        if (s != null) {
            s.setFrame(sprite.frame, sprite.frameTick);
            s.setFlag(2, (sprite.flags & 2) != 0);
        }
        return s;
    }

    /**
     * Indexes outside frameIds, and a sprite with no frameIds, are ignored.
     */
    public static void setFrameId(Sprite sprite, int index, int imageId) {
        try {
            if (sprite.frameIds != null && sprite.frameIds.length > index && index >= 0) {
                sprite.frameIds[index] = imageId;
            }
        } catch (Exception e) {
        }
    }

    public static void draw(Graphics g, Image image, int x, int y, int w, int h, int flag, int dx, int dy, int alpha) {
        g.drawRegion(image, x, y, w, h, flag, dx, dy, alpha);
    }

    /**
     * Loads in mode 0 and selects the entry at step 0; because the new sprite has no frame yet, an
     * out-of-range index falls back to entry 0.
     */
    public static Sprite createAt(int id, int frameIndex) {
        Sprite s = load(id, 0);
        if (s != null) {
            s.setFrame(frameIndex, 0);
        }
        return s;
    }

    public static Sprite create(int id, int mode) {
        return load(id, mode);
    }

    /**
     * Mode 2 takes the definition from resources and registers each loaded image in
     * work.tables.Sprite.cache. Other modes read the raw resource d<id>.dat, then <id>.zip from
     * RecordStore, then d1000000.dat. Any exception closes the stream, clears the mode-2 arrays
     * and returns null.
     */
    public static Sprite load(int sprID, int mode) {
        String sprIDstr = sprID + "";
        InputStream is = null;
        try {
            Sprite s = new Sprite(sprID);
            byte[] data = null;
            if (dataCache == null) {
                dataCache = new Hashtable(2);
                labelCache = new Hashtable(2);
                offsetCache = new Hashtable(2);
            }
            if (!dataCache.containsKey(sprIDstr)) {
                if (mode == 2) {
                    pngData = (byte[]) Sprite.resources.get("png" + sprIDstr);
                    datData = (byte[]) Sprite.resources.get("dat" + sprIDstr);
                    imgData = (byte[]) Sprite.resources.get("img" + sprIDstr);
                    ZipInflater inflater = new ZipInflater(datData);
                    // drop the two-byte length prefix
                    byte[] buf = new byte[inflater.extract().length - 2];
                    // Each extract call inflates the archive again from the start, because inflate
                    // resets the reader state.
                    System.arraycopy(inflater.extract(), 2, buf, 0, inflater.extract().length - 2);
                    data = buf;
                }
                // In mode 2 with dat bytes present there is no stream, since data already holds
                // the definition.
                if (mode == 2 && datData != null) {
                    is = null;
                } else {
                    is = UiHelper.openRawResource2("d" + sprIDstr + ".dat");
                    if (is == null) {
                        byte[] zipBytes;
                        try {
                            zipBytes = RecordStore.load(sprIDstr + ".zip", 1);
                        } catch (Exception e) {
                            // A failing read counts the same as having no archive.
                            zipBytes = null;
                        }
                        if (zipBytes != null) {
                            try {
                                ZipInflater inflater = new ZipInflater(zipBytes);
                                data = new byte[inflater.extract().length];
                                System.arraycopy(inflater.extract(), 0, data, 0, inflater.extract().length);
                            } catch (Exception e) {
                                // A bad archive also falls through to the default definition.
                                zipBytes = null;
                            }
                        }
                        is = (zipBytes != null) ? DataStreams.open(data) : ((is == null) ? UiHelper.openRawResource2("d1000000.dat") : is);
                    }
                    // The prefix is a two-byte little-endian length followed by the body: bytes
                    // 0x10, 0x02 give 0x0210 = 528 bytes.
                    data = new byte[is.read() | is.read() << 8];
                    is.read(data);
                }
                s.data = data;
                Sprite.dataCache.put(sprIDstr, data);
                // Byte 0 is the image count; the image ids follow as big-endian ints at 8, 12, 16
                // and so on.
                final int imageCount = s.readByte(0);
                s.frameIds = new int[imageCount];
                for (int i = 0; i < imageCount; ++i) {
                    if (mode == 2) {
                        // The id goes into frameIds only when its image loads; otherwise the slot
                        // stays 0 and renderFrame skips it.
                        final Image image = work.tables.Sprite.loadImage(UiHelper.readBigEndianInt(s.data, i * 4 + 8), true);
                        if (image != null) {
                            s.frameIds[i] = UiHelper.readBigEndianInt(s.data, i * 4 + 8);
                            work.tables.Sprite.cache.put(s.frameIds[i], image);
                        }
                    } else {
                        s.frameIds[i] = UiHelper.readBigEndianInt(s.data, i * 4 + 8);
                    }
                }
                if (sprID / 10000 < 900) {
                    s.labelTable = s.buildLabels();
                    Sprite.labelCache.put(sprIDstr, s.labelTable);
                }
                s.frameOffsets = s.computeFrameOffsets();
                Sprite.offsetCache.put(sprIDstr, s.frameOffsets);
                // Only non-mode-2 loads opened a stream here; mode 2 instead clears its resource
                // arrays.
                if (mode != 2) {
                    is.close();
                } else {
                    releaseResources();
                }
            } else {
                // On a cache hit the shared bytes, labels and offsets are reused, but frameIds is
                // built fresh, so setFrameId and draw failures affect only this instance.
                s.data = (byte[]) Sprite.dataCache.get(sprIDstr);
                s.labelTable = (ItemStore) Sprite.labelCache.get(sprIDstr);
                s.frameOffsets = (int[]) Sprite.offsetCache.get(sprIDstr);
                final int imageCount = s.readByte(0);
                s.frameIds = new int[imageCount];
                for (int j = 0; j < imageCount; ++j) {
                    if (mode == 2) {
                        // Mode 2 sets pngData and imgData again before each image load and clears
                        // them after the loop.
                        pngData = (byte[]) Sprite.resources.get("png" + sprIDstr);
                        imgData = (byte[]) Sprite.resources.get("img" + sprIDstr);
                        final Image image2 = work.tables.Sprite.loadImage(UiHelper.readBigEndianInt(s.data, j * 4 + 8), true);
                        if (image2 != null) {
                            s.frameIds[j] = UiHelper.readBigEndianInt(s.data, j * 4 + 8);
                            work.tables.Sprite.cache.put(s.frameIds[j], image2);
                        }
                    } else {
                        s.frameIds[j] = UiHelper.readBigEndianInt(s.data, j * 4 + 8);
                    }
                }
                if (mode == 2) {
                    releaseResources();
                }
            }
            return s;
        } catch (Exception ex) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            releaseResources();
            return null;
        }
    }

    private int readByte(int offset) {
        // Reads a byte as 0–255, e.g. a stored -1 gives 255.
        return (this.data[offset] >= 0) ? this.data[offset] : (this.data[offset] + 256);
    }

    /**
     * Walks frame records, each a count byte plus count * 6 bytes, starting after the image ids
     * and the 5-byte part records; an index past the last record is clamped to it. With 2 images
     * and 3 parts the first record sits at 8 + 8 + 15 = 31, and if it holds 2 parts the next
     * starts at 31 + 13 = 44.
     */
    private int frameDataOffset(int idx) {
        int index = idx;
        if (index >= this.frameCount()) {
            index = this.frameCount() - 1;
        }
        int pos = this.readByte(0) * 4 + 8 + this.paletteSize() * 5;
        while (index > 0) {
            pos += UiHelper.unsignedByte(this.data[pos]) * 6 + 1;
            --index;
        }
        return pos;
    }

    public static void releaseResources() {
        // Each release also resets MapView.bufferOffset to 0.
        MapView.bufferOffset = 0;
        Sprite.pngData = null;
        Sprite.datData = null;
        Sprite.imgData = null;
    }

    private int paletteSize() {
        // Bytes 1–2, little-endian: the number of 5-byte part records (image slot, source x,
        // source y, width, height).
        return this.readByte(1) | this.readByte(2) << 8;
    }

    /**
     * Animation entries start at the end of the part records plus the 16-bit offset in bytes 6–7.
     * Each entry is a step-count byte, a 4-byte label and 3 bytes per step. An index at or past
     * the count in byte 5 is clamped to the last entry.
     */
    private int frameEntryOffset(int index) {
        int entry = index;
        if (entry >= this.readByte(5)) {
            entry = this.readByte(5) - 1;
        }
        int pos = this.readByte(0) * 4 + 8 + this.paletteSize() * 5 + (this.readByte(6) | this.readByte(7) << 8);
        while (entry > 0) {
            pos += UiHelper.unsignedByte(this.data[pos]) * 3 + 1 + 4;
            --entry;
        }
        return pos;
    }

    private int frameCount() {
        // Bytes 3–4, little-endian; used only to clamp frameDataOffset.
        return this.readByte(3) | this.readByte(4) << 8;
    }

    /**
     * Computed once per id and shared through offsetCache, so setFrame needs no walk over the
     * entries.
     */
    private int[] computeFrameOffsets() {
        final int count = this.readByte(5);
        final int[] offsets = new int[count];
        for (int i = 0; i < count; ++i) {
            offsets[i] = this.frameEntryOffset(i);
        }
        return offsets;
    }

    private ItemStore buildLabels() {
        final ItemStore labels = new ItemStore();
        final int count = this.readByte(5);
        for (int i = 0; i < count; ++i) {
            // Keys each entry by the big-endian int that follows its step-count byte.
            labels.put(UiHelper.readBigEndianInt(this.data, this.frameEntryOffset(i) + 1), Integer.toString(i));
        }
        return labels;
    }

    /**
     * Returns the step count of the given entry as 0–255; the index must be within frameOffsets.
     */
    public final int getFrameDelay(int index) {
        return UiHelper.unsignedByte(this.data[this.frameOffsets[index]]);
    }

    /**
     * Once a frame is set, a bad index is ignored; on the first call it selects entry 0. The tick
     * is then checked against the new entry's step count.
     */
    public final void setFrame(int frameIndex, int tick) {
        if (this.frameOffsets == null) {
            return;
        }
        if (frameIndex < 0 || frameIndex >= this.frameOffsets.length) {
            if (this.frame != -1) {
                return;
            }
            frameIndex = 0;
        }
        this.frame = frameIndex;
        this.currentOffset = this.frameOffsets[frameIndex];
        this.setTick(tick);
    }

    /**
     * Draws each part of the frame record chosen by the current step at (x, y) plus the part's
     * offset, skipping parts whose rectangle misses the clip.
     */
    public final void renderFrame(int x, int y, Graphics g) {
        int packed, partIndex, transform, offsetX;
        for (int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight(), pos = this.frameDataOffset(this.getCurrentDataOffset()), count = this.data[pos++]; count > 0; --count) {
            packed = (UiHelper.unsignedByte(this.data[pos++]) | UiHelper.unsignedByte(this.data[pos++]) << 8);
            // Low 12 bits pick the part record, high 4 bits the drawing transform.
            partIndex = (packed & 0xFFF);
            transform = (packed >> 12);
            // The high byte is signed, so offsets are signed 16-bit: bytes 0xF6, 0xFF give 246 |
            // -256 = -10.
            offsetX = (UiHelper.unsignedByte(this.data[pos++]) | this.data[pos++] << 8);
            int offsetY = UiHelper.unsignedByte(this.data[pos++]) | this.data[pos++] << 8;
            // Part records start right after the image ids, 5 bytes each.
            int partPos = this.readByte(0) * 4 + 8 + partIndex * 5;
            final int imageSlot = UiHelper.unsignedByte(this.data[partPos++]);
            if (this.frameIds[imageSlot] != 0 && this.frameIds[imageSlot] != 999999) {
                final Image image = work.tables.Sprite.getImage(this.frameIds[imageSlot]);
                if (image != null) {
                    final int srcX = UiHelper.unsignedByte(this.data[partPos++]);
                    final int srcY = UiHelper.unsignedByte(this.data[partPos++]);
                    final int width = UiHelper.unsignedByte(this.data[partPos++]);
                    final int height = UiHelper.unsignedByte(this.data[partPos++]);
                    int drawY = offsetY + y;
                    int drawX;
                    if ((this.flags & 0x2) != 0x0) {
                        // mirrored horizontally: flip the position and the transform
                        if (transform == 5 || transform == 6 || transform == 7 || transform == 4) {
                            drawX = -offsetX - height + x;
                        } else {
                            drawX = -offsetX - width + x;
                        }
                        // In the MIDP transform numbering, the two values in each pair swapped
                        // here differ only by a horizontal mirror: 0↔2, 1↔3, 4↔5, 6↔7. Any other
                        // value becomes 0.
                        switch (transform) {
                            case 0: {
                                transform = 2;
                                break;
                            }
                            case 1: {
                                transform = 3;
                                break;
                            }
                            case 2: {
                                transform = 0;
                                break;
                            }
                            case 3: {
                                transform = 1;
                                break;
                            }
                            case 4: {
                                transform = 5;
                                break;
                            }
                            case 5: {
                                transform = 4;
                                break;
                            }
                            case 6: {
                                transform = 7;
                                break;
                            }
                            case 7: {
                                transform = 6;
                                break;
                            }
                            default: {
                                transform = 0;
                                break;
                            }
                        }
                    } else {
                        drawX = offsetX + x;
                    }
                    // Rectangle overlap test against the clip, inclusive at the edges.
                    final boolean visible = clipY + clipHeight >= drawY && clipY <= drawY + height && clipX + clipWidth >= drawX && clipX <= drawX + width;
                    if (visible) {
                        try {
                            draw(g, image, srcX, srcY, width, height, transform, drawX, drawY, 20);
                        } catch (Exception ex) {
                            // A slot whose draw throws is set to 0, so this instance skips it from
                            // then on.
                            this.frameIds[imageSlot] = 0;
                        }
                    }
                }
            }
        }
    }

    public final void setFlag(int mask, boolean enabled) {
        if (enabled) {
            this.flags |= (byte) mask;
        } else {
            this.flags &= (byte) (~mask);
        }
    }

    public final boolean isPlaying() {
        // Only tick clears this bit, and tick keeps advancing steps whether or not it is set.
        return (this.flags & 0x1) != 0x0;
    }

    public final void tick() {
        // Advances at most one step per 50 ms of wall-clock time, however often it is called, and
        // not at all while value 8 is set in flags.
        if ((this.flags & 0x8) == 0x0 && System.currentTimeMillis() - this.lastTickTime >= 50L) {
            this.lastTickTime = System.currentTimeMillis();
            int delay = UiHelper.unsignedByte(this.data[this.currentOffset]);
            ++this.frameTick;
            // Past the last step it wraps to 0 and counts one completed loop.
            if (this.frameTick >= delay) {
                this.frameTick = 0;
                ++this.cycles;
                // thousands hold the loop limit (999 = endless), the rest counts completed loops
                if (this.cycles / 1000 != 999 && this.cycles % 1000 >= this.cycles / 1000) {
                    // -2 is 0xFE as a byte, so only the playing bit is cleared. start(3000) stops
                    // after the third loop, when cycles is 3003; start(999000) never stops;
                    // start(0) stops after the first loop.
                    this.flags &= (byte) -2;
                }
            }
        }
    }

    /**
     * Restarts the current entry at step 0 and sets the playing bit; cycles must carry the loop
     * limit times 1000.
     */
    public final void start(int cycles) {
        this.cycles = cycles;
        this.frameTick = 0;
        this.flags |= 0x1;
    }

    public final int getDelay() {
        return this.data[this.currentOffset];
    }

    public final void setFrameOnly(int frameIndex) {
        // Changes the entry but keeps the current step; setTick resets it to 0 if the new entry is
        // shorter.
        this.setFrame(frameIndex, this.frameTick);
    }

    public final int getFrameTick() {
        return this.frameTick;
    }

    public final void setTick(int tick) {
        // The tick is narrowed to a byte before the range check.
        this.frameTick = (byte) tick;
        if (this.frameTick >= UiHelper.unsignedByte(this.data[this.currentOffset])) {
            this.frameTick = 0;
        }
    }

    /**
     * Scans the parts of the frame used by step 0 of entry 0 and returns the largest negated value
     * of the 16-bit field at +4, which renderFrame reads as the y offset; returns 0 if every value
     * is 0 or positive.
     */
    public final int getMaxXOffset() {
        int maxOffset = 0;
        int dataOffset = this.frameDataOffset(UiHelper.readBigEndianShort(this.data, this.frameOffsets[0] + 0 + 1 + 4));
        for (int count = this.data[dataOffset++]; count > 0; --count) {
            final int offset = -(UiHelper.unsignedByte(this.data[dataOffset + 4]) | this.data[dataOffset + 5] << 8);
            if (maxOffset < offset) {
                maxOffset = offset;
            }
            dataOffset += 6;
        }
        return maxOffset;
    }

    public final String getLabel(int index) {
        // The argument is looked up as a label key; the result is the entry index as a string.
        return (String) this.labelTable.get(index);
    }

    public final int getCurrentDataOffset() {
        // Each step takes 3 bytes after the entry's count byte and 4-byte label; its first two
        // bytes, big-endian, are the frame record index passed to frameDataOffset.
        return UiHelper.readBigEndianShort(this.data, this.currentOffset + this.frameTick * 3 + 1 + 4);
    }
}
