/*
 * Builds, caches and draws sprite images from packed resource data. loadImage finds an id in a
 * table of 7-byte records, reads a compact header and body from a resource pack or an in-memory
 * chunk, and rebuilds a full indexed-colour PNG for Image.fromBytes to decode. loadCachedImage
 * wraps it with grayscale conversion, screen scaling and the shared cache. loadData inflates a
 * composite descriptor table into imageData and fills the images array with the parts it
 * references; drawComposite and drawCompositePart then walk that table to draw multi-part or
 * animated sprites. Instances hold one id, resolve its image lazily and paint it whole or as one
 * cell of a horizontal strip.
 */
package work.tables;

import java.io.InputStream;
import java.util.Vector;

import app.model.UiHelper;
import app.zip.ZipInflater;
import compat.midp.lcdui.Graphics;
import compat.midp.lcdui.Image;
import engine.core.RecordStore;
import work.actor.Marker;
import work.actor.MapView;
import work.mainmy.GameView;
import work.mainmy.MyMidlet;
import work.widget.ScreenManager;

public final class Sprite {
    /**
     * Value put in the instance flags byte by the frame-strip constructor; paint and getWidth test
     * the same 0x40 bit.
     */
    private final static int BUFFER = 0x40;

    /**
     * Inflated descriptor table set by loadData: bytes 0-1 hold the entry count and bytes 2-3 the
     * number of part images. From headerSize comes one 2-byte offset per entry, then the entry
     * records that getIndex, getFlags and getOffsetX/Y read.
     */
    private static byte[] imageData;
    /**
     * Byte length of the offset list (entry count times 2), added to headerSize and an entry's
     * offset to reach that entry's record.
     */
    private static int indexOffset;
    /**
     * Lookup tables of 7-byte records (4-byte id, 1-byte pack number, 2-byte offset); loadImage
     * loads all three together on the first cache miss and picks one by id range.
     */
    private static byte[] rimgData;
    private static byte[] oimgData;
    private static byte[] mimgData;
    /**
     * Part images indexed by the part id stored in descriptor records; loadData sizes and fills
     * the array, and drawCompositePart reads it without a null check.
     */
    public static Image[] images = null;

    private static int headerSize = 4;
    /**
     * Shared image cache keyed by sprite id; loadImage reads and writes it, loadCachedImage stores
     * scaled results in it, and uncache removes from it.
     */
    public static ItemStore cache = new ItemStore();
    /**
     * Decimal strings of ids stored by loadCachedImage, each added once, so that evictTemporary
     * can later drop a subset of them.
     */
    private static Vector cachedIds = null;

    private byte flags;  // 32=id 64=multi-frame
    public int spriteId;
    private short frame;
    private Image cachedImage = null;
    public int width;

    /**
     * Single-image sprite: frame stays -1 because paint only reads it when the 0x40 flag is set.
     * Computing width resolves and may load the image, but cachedImage stays null until paint.
     */
    public Sprite(int spriteId) {
        this.flags = 0x20;
        this.spriteId = spriteId;
        this.frame = -1;
        this.width = computeFrameWidth();
    }
    /**
     * Frame-strip sprite; frameIndex selects which cell of the strip paint copies.
     */
    public Sprite(int spriteId, int frameIndex) {
        this.flags = BUFFER;
        this.spriteId = spriteId;
        this.frame = (short) frameIndex;
        this.width = computeFrameWidth();
    }

    // 向 dst 写入 tRNS 块，transIdx 为 -1 时返回 0
    private static int writeTransparencyChunk(int transIdx, int paletteCount,
                                              int prevCrc, byte[] dst, int pos) {
        // A transparency index of -1 means no tRNS chunk. The caller also skips this call in that
        // case, so the 0 return is never used as a position.
        if (transIdx == -1) {
            return 0;
        }
        // Chunk length is one alpha byte per palette entry; for example, 16 entries give length 16
        // and a 28-byte chunk.
        UiHelper.writeBigEndianInt(dst, pos, paletteCount);
        pos += 4;
        UiHelper.writeBigEndianInt(dst, pos, 0x74524e53); // "tRNS"
        pos += 4;
        for (int k = 0; k < paletteCount; k++, pos++) {
            // Only the transparent index gets alpha 0; every other entry is fully opaque.
            dst[pos] = (k == transIdx) ? 0 : (byte) 0xff;
        }
        // The CRC is not computed here; the caller passes a precomputed value from the sprite
        // header.
        UiHelper.writeBigEndianInt(dst, pos, prevCrc);
        pos += 4;
        return pos;
    }

    /**
     * 向 dst 写入 PLTE 块，从 palette RGB565 转换为 RGB888。
     * 返回写完后的新 pos。
     */
    private static int writePaletteChunk(byte[] palette, int paletteBytes,
                                         int prevCrc, byte[] dst, int pos) {
        // length
        UiHelper.writeBigEndianInt(dst, pos, paletteBytes / 2 * 3);
        pos += 4;
        // type "PLTE"
        UiHelper.writeBigEndianInt(dst, pos, 0x504c5445);
        pos += 4;
        // RGB565 -> RGB888
        for (int k = 0; k < paletteBytes / 2; k++) {
            // Each 2-byte RGB565 entry becomes 3 bytes by scaling each field to 0-255: for 0xF800
            // red is 31*255/31=255 and green and blue are 0. unsigned keeps the shifts positive
            // for entries with the top bit set.
            int rgb565 = unsigned(UiHelper.readBigEndianShort(palette, k * 2));
            dst[pos] = (byte) (((rgb565 >> 11) * 255 / 31 & 0xFF));
            dst[pos + 1] = (byte) (((rgb565 >> 5 & 0x3f) * 255 / 63 & 0xFF));
            dst[pos + 2] = (byte) ((rgb565 & 0x1f) * 255 / 31 & 0xFF);
            pos += 3;
        }
        // crc32
        UiHelper.writeBigEndianInt(dst, pos, prevCrc);
        pos += 4;
        return pos;
    }

    // -2 保留当前图片，0 表示无图片，否则在当前图片为空时加载
    public static Image resolveImage(int spriteId, Image currentImage) {
        // A non-null current image is returned as is, so the cache is consulted only when none is
        // held yet.
        return spriteId == -2 ? currentImage
                : (spriteId == 0 ? null
                : (currentImage == null ? loadCachedImage(spriteId) : currentImage));
    }

    // 从数据包中读取单个精灵的PNG图形
    public static Image loadImage(int spriteId, boolean fromMemory) {
        // A cache hit skips everything below.
        Image image = (Image) cache.get(spriteId);
        if (image == null) {
            // The three tables are loaded together, so one null check covers all of them.
            if (rimgData == null) {
                rimgData = UiHelper.loadBytes("rimg.o");
                mimgData = UiHelper.loadBytes("mimg.o");
                oimgData = UiHelper.loadBytes("oimg.o");
            }
            // Ids below 999 use mimg, those below 10000000 use oimg, and the rest use rimg; the
            // pack prefix chosen further down follows the same split.
            byte[] table  = spriteId < 999 ? mimgData :
                spriteId < 10000000 ? oimgData : rimgData;

            int offset = 0;
            // A from-memory load swaps the chosen table for MapView.attrData, or for
            // app.item.Sprite.imgData when that is null, so the id range no longer applies.
            if(fromMemory && (table = MapView.attrData) == null){
                table = app.item.Sprite.imgData;
            }
            // Linear scan over 7-byte records comparing the leading 4-byte id; reaching the end
            // means the id is not in the table.
            while (offset < table.length &&
                    UiHelper.readBigEndianInt(table, offset) != spriteId) {
                offset += 7;
            }
            //先在内置的图库中查询
            if (offset >= table.length) {
                // First fallback: a built-in icon whose id matches in GameStrings.itemIds, loaded
                // at the size stored for that index. This is the only place loadImage writes to
                // the cache, and its exceptions are ignored.
                try {
                    for(int i=0; i<GameStrings.itemIds.length; i++){
                        if(GameStrings.itemIds[i] == spriteId){
                            image = MyMidlet.gameView.loadBitmap( GameStrings.iconResIds[i],
                                    GameStrings.iconSizes[i][0], GameStrings.iconSizes[i][1]);
                            break;
                        }
                    }
                    if (image != null)  cache.put(spriteId, image);
                } catch (Exception e) {}
                //如果内置的图库中没有，则在外存库中查询
                if (image == null) {
                    try {
                        // Second fallback: a stored PNG named after the id, returned without
                        // caching. If both fallbacks fail, null is returned.
                        byte[] data = RecordStore.load(spriteId+".png", 1);
                        if(data != null) return Image.fromBytes(data, data.length);
                    } catch (Exception e) {}
                }

                return image;
            }

            // 跳到该ID所在的图片数据块
            InputStream rawStream = null;
            try {
                // 22-byte sprite header: width at 0, height at 2, bit depth at 4, transparency
                // index at 5, three CRCs at 6, 10 and 14, palette byte count at 18 and body length
                // at 20.
                byte[] segment   = new byte[22];
                byte[] body;
                if (!fromMemory) {
                    String prefix = spriteId < 999 ? "mp" :
                        spriteId < 10000000 ? "op" : "rp";
                    // The pack file is named from the prefix and the record's unsigned pack byte.
                    // The stream skips to the 16-bit record offset, so a header must start within
                    // the first 65535 bytes of its pack.
                    rawStream = UiHelper.openRawResource2(prefix +
                            UiHelper.unsignedByte(table[offset + 4]) + ".p");
                    rawStream.skip(unsigned(UiHelper.readBigEndianShort(table, offset + 5)));
                    rawStream.read(segment);
                    body = UiHelper.readBytes(rawStream,
                            unsigned(UiHelper.readBigEndianShort(segment, 20)));
                } else {
                    // The in-memory path copies the same header and body out of one chunk at the
                    // record offset, with the body directly after the header.
                    byte[] data = MapView.chunkA != null ?
                            MapView.chunkA : app.item.Sprite.pngData;
                    final int size = segment.length;
                    int off = unsigned(UiHelper.readBigEndianShort(table, offset + 5));
                    System.arraycopy(data, off, segment, 0, size);
                    int pos = off + size;
                    body = new byte[unsigned(UiHelper.readBigEndianShort(segment, 20))];
                    System.arraycopy(data, pos, body, 0, body.length);
                }

                // 读取各个数据块必要的参数
                int palW = unsigned(UiHelper.readBigEndianShort(segment, 18));
                byte transIdx = segment[5];
                int idatFullLen = unsigned(UiHelper.readBigEndianShort(segment, 20));
                int idatDataLen = idatFullLen - unsigned(UiHelper.readBigEndianShort(segment, 18)) - 4;
                int idatChunkSize = idatFullLen - unsigned(UiHelper.readBigEndianShort(segment, 18));

                // Total size: 8 signature bytes, 25 for IHDR (length, type, 13 data bytes, CRC),
                // then PLTE at 3 bytes per colour plus 12. For example, palW 32 gives 16 colours
                // and a 60-byte PLTE chunk.
                int pngLen = pngSignature().length + 25 + (palW / 2 * 3 + 8 + 4);
                // tRNS adds one byte per colour plus 12, e.g. 28 bytes for 16 colours. This size
                // condition must agree with the condition that writes the chunk, or the buffer
                // length will not match what is written.
                if (transIdx != -1) {
                    int transDataLen = palW / 2;         // 每索引1字节
                    pngLen += transDataLen + 8 + 4;  // tRNS 块
                }
                // IDAT takes its data plus 12 framing bytes, and IEND takes a fixed 12.
                pngLen += idatDataLen + 12 + pngIend().length;

                // 拼装 PNG 数据
                byte[] pngBuf = new byte[pngLen];

                int imgW = unsigned(UiHelper.readBigEndianShort(segment, 0));
                int imgH = unsigned(UiHelper.readBigEndianShort(segment, 2));
                int bitCount = segment[4];
                int colorType = segment[5];
                int crc32FirstIDAT = UiHelper.readBigEndianInt(segment, 6);
                int crcPlte  = UiHelper.readBigEndianInt(segment, 10);
                int crcIHDR  = UiHelper.readBigEndianInt(segment, 14);

                // 写 PNG 头
                byte[] sig = pngSignature();
                System.arraycopy(sig, 0, pngBuf, 0, sig.length);
                int pos = sig.length;  // 8

                // IHDR：长度固定为 13
                UiHelper.writeBigEndianInt(pngBuf, pos, 13);                          pos += 4;
                UiHelper.writeBigEndianInt(pngBuf, pos, 0x49484452);                  pos += 4;
                UiHelper.writeBigEndianInt(pngBuf, pos, imgW);     pos += 4;
                UiHelper.writeBigEndianInt(pngBuf, pos, imgH);    pos += 4;
                pngBuf[pos] = (byte) bitCount;            pos++;
                // 颜色类型: 索引色
                pngBuf[pos] = 0x03;             pos++;
                pngBuf[pos] = 0x00;     pos++;
                pngBuf[pos] = 0x00;     pos++;
                pngBuf[pos] = 0x00;     pos++;
                // The IHDR CRC is taken from the header, not computed.
                UiHelper.writeBigEndianInt(pngBuf, pos, crcIHDR);                      pos += 4;

                // The palette is read from the start of body, and each writer returns the advanced
                // pos so the chunks stay contiguous.
                pos = writePaletteChunk(body, palW, crc32FirstIDAT, pngBuf, pos);
                if (colorType != -1) {
                    pos = writeTransparencyChunk(colorType, palW / 2, crcPlte, pngBuf, pos);
                }

                // IDAT块头
                UiHelper.writeBigEndianInt(pngBuf, pos, idatChunkSize - 4);           pos += 4;
                UiHelper.writeBigEndianInt(pngBuf, pos, 0x49444154);                  pos += 4;
                // Copying from body.length - idatChunkSize, which equals palW, skips the palette
                // at the start of body.
                System.arraycopy(body, body.length - idatChunkSize,
                        pngBuf, pos, idatChunkSize);
                pos += idatChunkSize;

                // IEND
                byte[] iend = pngIend();
                System.arraycopy(iend, 0, pngBuf, pos, iend.length);

                // 生成
                image = Image.fromBytes(pngBuf, pngLen);

                // 关闭数据流
                if (!fromMemory) rawStream.close();

                return image;
            } catch (Exception e) {
                try {
                    // On any failure the stream is closed if it is open and null is returned, so
                    // callers see a missing image rather than an exception.
                    if (rawStream != null) rawStream.close();
                } catch (Exception ignored) {}
                return null;
            }
        }
        return image;
    }

    // 绘制单张图片参数说明:图片,翻转方式,绘画位置
    private static void drawImage(Graphics g, Image img, int flip, int x, int y) {
        if (flip == 0) {
            // Anchor 20 is MIDP's TOP|LEFT, so x and y give the top-left corner.
            g.drawImage(img, x-0, y-0, 20);
        } else {
            // Marker flip bits map to MIDP Sprite transforms: TYPE alone to 2 (mirror), FRAME
            // alone to 1 (a vertical flip), both to 3 (180-degree rotation); other values pass
            // through. Errors drawing a part are ignored.
            int type = (flip == Marker.TYPE) ? 2
                    : (flip == Marker.FRAME) ? 1
                    : (flip == (Marker.TYPE | Marker.FRAME)) ? 3
                    : flip;
            try{
                app.item.Sprite.draw(g, img, 0, 0, img.getWidth(), img.getHeight(),
                    type, x-0, y-0, 20);
            } catch (Exception e) {}
        }
    }

    // 绘画多块精灵
    public static void drawComposite(Graphics g, int spriteId, int x, int y, int flip) {
        try {
            short index = getIndex(spriteId);
            // Animated entries choose a frame from the global Marker.frame counter, and a count of
            // 0 is treated as 1 so the modulo never divides by zero. For example, count 4 and
            // Marker.frame 10 give frame 2.
            if ((getFlags(spriteId) & Marker.BUFFER) != 0) {
                byte count  = imageData[index + headerSize + indexOffset + 4];
                if(count == 0) count = 1;
                int frame = Marker.frame % count;
                drawCompositePart(g, spriteId, x, y, frame, flip);
            } else drawCompositePart(g, spriteId, x, y, 0, flip);
        } catch(Exception e) {}
    }
    private static void drawCompositePart(Graphics g, int spriteId, int x, int y,
                                          int framePick, int flip){
        // The loop lets a frame-sequence entry resolve to another entry id and then draw that
        // entry; plain entries return once drawn. framePick carries over, so a nested sequence
        // uses the same index.
        while(true){
            short index = getIndex(spriteId);//该Id在库文件中位置
            short flags  = getFlags(spriteId); //该ID的类型
            // Entry record layout: 2-byte flags, x and y offsets in bytes 2 and 3, the part count
            // in byte 4, and part records from byte 5.
            byte subCount = imageData[headerSize+index + indexOffset + 4]; //该ID中包含了图形元件个数

            int partOff = index + headerSize + indexOffset + 5;
            if ((flags & Marker.BUFFER) == 0) {
                //不带偏移的图块
                if((flags & Marker.CORPSE) != 0){
                    for (int i = 0; i < subCount; i++){
                        short subId  = UiHelper.readBigEndianShort(imageData, partOff);
                        // The part's own flip is XORed with the requested flip, so flipping an
                        // already flipped part cancels out.
                        int subFlip = (imageData[partOff+2]^flip);
                        drawImage(g, images[subId], subFlip, x, y);
                        partOff += 3;
                    }
                    return;
                //正常图块
                }else{
                    for (int i=0; i<subCount; i++) {
                        short subId  = UiHelper.readBigEndianShort(imageData, partOff);
                        // Normal parts are 7 bytes: part id, signed x and y offsets, and a flip
                        // byte.
                        int offX = UiHelper.readBigEndianShort(imageData, partOff+2);
                        int offY = UiHelper.readBigEndianShort(imageData, partOff+4);
                        int subFlip = (imageData[partOff+6]^flip);
                        Image subImg = images[subId];
                        // A vertical flip mirrors the part about the anchor, so its offset becomes
                        // -offY minus its height; offY 5 with height 10 gives -15. TYPE does the
                        // same horizontally.
                        offY =(subFlip & Marker.FRAME) != 0 ? (-offY - subImg.getHeight()) : offY;
                        offX =(subFlip & Marker.TYPE) != 0 ? (-offX - subImg.getWidth()) : offX;
                        drawImage(g, subImg, subFlip, offX+x, offY+y);
                        partOff += 7;
                    }
                    return;
                }
            //帧序列(即包含多个Id)
            }else{
                // An out-of-range framePick draws nothing.
                if((framePick < subCount)){
                    spriteId = UiHelper.readBigEndianShort(imageData, partOff+(framePick<<1));
                }else{
                    return;
                }
            }
        }
    }

    // 清除ID的图形，但保留标签等资源数据
    public static void uncache(int id) {
        // uncache never removes these five ids, so they stay cached once loaded.
        if (id != 1600069 && id != 2200000 && id != 2210000 &&
                id != 2220000 && id != 2230000) {
            Sprite.cache.remove(id);
        }
    }

    public static Image getImage(int spriteId) {
        // Id 0 means no image, as in resolveImage.
        return spriteId == 0 ? null : loadCachedImage(spriteId);
    }

    public static Image loadCachedImage(int spriteId) {
        Image image = (Image) cache.get(spriteId);
        if (image == null) {
            try {
                // Ids from 90000000 to 99999999 name a grayscale copy of id % 10000000; for
                // example, 90012345 loads 12345.
                if ((spriteId / 10000000) == 0x9) {
                    image = loadImage(spriteId % 10000000, false);
                    if (image != null) {
                        int w = image.getWidth();
                        int h = image.getHeight();
                        int[] pix = new int[w * h];
                        image.getRGB(pix, w, w, h);
                        for (int i = 0; i < pix.length; i++) {
                            // Each pixel becomes the mean of its R, G and B with alpha kept:
                            // 0xFF306090 has 48, 96 and 144, mean 96, giving 0xFF606060.
                            int avg = (((pix[i] & 0xFF0000) >> 16) +
                                    ((pix[i] & 0x00FF00) >> 8) + (pix[i] & 0x0000FF)) / 3;
                            pix[i] = avg | avg << 16 | (pix[i] & 0xFF000000) | avg << 8;
                        }
                        image = Image.createRGBImage(pix, w, h);
                    } else image = null;
                } else {
                    image = loadImage(spriteId, false);
                }
            } catch (Exception e) {}
            if(image == null){
                image = null;
            }else{
                // Scaling happens before caching, so cached images are already scaled; a gray copy
                // is cached under its 9xxxxxxx id, not the base id.
                image = UiHelper.scaleForScreen(image, spriteId);
                Sprite.cache.put(spriteId, image);
                if(Sprite.cachedIds == null)Sprite.cachedIds = new Vector();
                if(!Sprite.cachedIds.contains(Integer.toString(spriteId))){
                    Sprite.cachedIds.addElement(Integer.toString(spriteId));
                }
            }
        }
        return image;
    }

    public static void evictTemporary() {
        if(Sprite.cachedIds != null){
            for(int i = 0; i < Sprite.cachedIds.size(); i++){
                int id = Integer.parseInt((String)Sprite.cachedIds.elementAt(i));
                // Only recorded ids of 310000 or more, or from 80001 to 90098, are removed from
                // the cache.
                if(id >= 310000 || (80000<id && id<90099) ){
                    uncache(id);
                }
            }
            // The whole list is cleared afterwards, so ids that were kept are no longer tracked
            // and stay cached.
            Sprite.cachedIds.removeAllElements();
        }
    }

    public static void evict(int id) {
        uncache(id);
        // Besides the image, this drops the id's entries from three caches in app.item.Sprite that
        // are keyed by its decimal string.
        app.item.Sprite.labelCache.remove(Integer.toString(id));
        app.item.Sprite.dataCache.remove(Integer.toString(id));
        app.item.Sprite.offsetCache.remove(Integer.toString(id));
    }

    /**
     * Flags are the first two bytes of the entry record; Marker.BUFFER marks a frame sequence and
     * Marker.CORPSE marks parts drawn without offsets.
     */
    public static short getFlags(int spriteId){
        short index=getIndex(spriteId);
        return UiHelper.readBigEndianShort(imageData,index+headerSize+indexOffset);
    }

    // 清除所有与 "Sprite" 有关的缓存数据
    public static void clearAllCaches() {
        Sprite.evictTemporary();
        // Fixed id ranges: for i below 80 it evicts 1000000-1790000, 8000000-8790000 and
        // 2010000-2800000 in steps of 10000; for every i it uncaches 7000-7999 and evicts
        // 700000-799900 in steps of 100.
        for (int i = 0; i < 1000; i++) {
            if(i < 80){
                Sprite.evict(1000000+i*10000);
                Sprite.evict(8000000+i*10000);
                Sprite.evict(2010000+i*10000);
            }

            int id=700000+i*100;
            Sprite.uncache(i+7000);
            Sprite.evict(id);
        }
        app.item.Sprite.resources.clear();
    }

    public static byte getOffsetX(int spriteId) {
        short index = getIndex(spriteId);
        // Signed byte, so offsets range from -128 to 127.
        return imageData[index + (headerSize + indexOffset) + 2];
    }

    public static void loadData() {
        // Any exception is swallowed, leaving imageData, images and the chunks as far as loading
        // got.
        try{
            // Runs only while the compressed descriptor chunk is set; it is cleared at the end, so
            // a repeat call does nothing until it is set again.
            if (MapView.chunkD != null) {
                GameView.setBusy(false, false);  //解锁屏幕
                ScreenManager.closeType(4);
                ScreenManager.closeType(11);
                ScreenManager.closeType(10);

                ScreenManager.create(61);
                byte[] gzData = MapView.chunkD;

                // getIndex, getFlags, indexOffset and images all depend on this table, so it must
                // be inflated first.
                Sprite.imageData = new ZipInflater(gzData).extract();
                short count = UiHelper.readBigEndianShort(Sprite.imageData, 0);
                Sprite.indexOffset = count << 1;  //查找精灵的偏移
                short total = UiHelper.readBigEndianShort(Sprite.imageData, 2);
                images = new Image[total];
                // With attribute data present, parts from 685 upward come from the in-memory
                // chunks; lower parts and any still null are loaded from the packs in the loop
                // below.
                if(MapView.attrData != null){
                    for(int i=685; i < total; i++){
                        Image image = Sprite.loadImage(i, true);
                        images[i] = image;
                    }
                }
                if (MapView.chunkD != null) {
                    for (int i = 0; i < count; i++) {
                        short index = getIndex(i);
                        short flags = getFlags(i);
                        byte subCount = imageData[headerSize + index
                                + indexOffset + 4];
                        int partOff = index + headerSize + indexOffset + 5;
                        // Frame-sequence entries are skipped, because their parts are other
                        // entries that this loop reaches on its own.
                        if((Marker.BUFFER & flags) == 0){
                            //不带偏移的图块
                            if((flags & Marker.CORPSE) != 0){
                                for (int j = 0; j < subCount; j++) {
                                    short subId = UiHelper.readBigEndianShort(
                                            Sprite.imageData, partOff);
                                    // The range check skips part ids outside the images array, and
                                    // parts already loaded are not loaded again.
                                    if (subId >= 0 && subId < images.length
                                            && images[subId] == null) {
                                        images[subId] = Sprite.loadImage(subId, false);
                                    }
                                    partOff += 3;
                                }
                            //正常图块
                            }else{
                                for (int j = 0; j < subCount; j++) {
                                    short subId = UiHelper.readBigEndianShort(
                                            Sprite.imageData, partOff);
                                    if (subId >= 0 && subId < images.length
                                            && images[subId] == null) {
                                        images[subId] = Sprite.loadImage(subId, false);
                                    }
                                    partOff += 7;
                                }
                            }
                        }

                        // Progress as a percentage of entries: count 200 and i 50 give 25. The
                        // screen is redrawn only when this differs from GameView.loadProgress.
                        int pos = i * 100 / count;
                        if (pos < 100 && GameView.loadProgress != pos) {
                            GameView.getInstance().drawLoading(i == 0 ? 0 : pos);
                        }
                    }
                    GameView.getInstance().drawLoading(100);
                    // The raw chunks are released once all parts are loaded; later from-memory
                    // loads then fall back to app.item.Sprite data.
                    MapView.chunkA = null;  //释放图像的原始数据
                    MapView.chunkD = null;
                    MapView.attrData = null;
                }
            }
        }catch(Exception e){}
    }

    public static byte getOffsetY(int spriteId) {
        short index = getIndex(spriteId);
        return imageData[index + (headerSize + indexOffset) + 3];
    }

    /**
     * 生成 8 字节 PNG 文件标识 (89 50 4E 47 0D 0A 1A 0A)。
     */
    private static byte[] pngSignature() {
        return new byte[]{
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
        };
    }

    private static int unsigned(int value) {
        // Converts a sign-extended 16-bit value to 0-65535: -1 becomes 65535, and non-negative
        // values pass through.
        return value < 0 ? 65536 + value : value;
    }

     private static byte[] pngIend() {
        // Fixed IEND chunk: a zero length (bytes 0-3 stay 0), the type, and its constant CRC.
        byte[] data = new byte[12];
        data[4] = 0x49; data[5] = 0x45; data[6] = 0x4E; data[7] = 0x44;
        data[8] = (byte) 0xAE; data[9] = (byte) 0x42; data[10] = (byte) 0x60; data[11] = (byte) 0x82;
        return data;
    }

    // 在指定的数据块中，查找ID所在的位置
    private static short getIndex(int spriteId) {
        short index = 0;
        try {
            // The offset list starts after the 4-byte header, 2 bytes per id. Any failure, such as
            // no table yet, gives 0, which points at the first entry record.
            index = UiHelper.readBigEndianShort(Sprite.imageData, headerSize + (spriteId << 1));
        } catch(Exception e) {}
        return index;
    }

    public final int getSpriteId() {
        return spriteId;
    }

    public final void setSpriteId(int newId) {
        // Clearing cachedImage makes the next paint resolve the new id. The width field keeps its
        // construction value, while getWidth recomputes.
        spriteId = newId;
        cachedImage = null;
    }

    public final void paint(Graphics g, int x, int y, int flags) {
        try {
            Image img = resolveImage(spriteId, cachedImage);
            if (img != null) {
                cachedImage = img;
                // Frame strips copy one width-wide cell: width 34 and frame 2 start at x 68.
                if ((this.flags & 0x40) != 0) {
                    short fi = frame;
                    app.item.Sprite.draw(g, img, width * fi, 0, width, img.getHeight(),
                            flags, x, y, 20);
                } else {
                    app.item.Sprite.draw(g, img, 0, 0, img.getWidth(), img.getHeight(),
                            flags, x, y, 20);
                }
            }
        } catch (Exception e) { }
    }

    public final void paintFrame(Graphics g, int x, int y, int flags, int frameIndex) {
        // The frame is stored, so later paint calls keep using it.
        frame = (short) frameIndex;
        paint(g, x, y, flags);
    }

    public final void paintRegion(Graphics g, int srcX, int srcW, int srcH, int x, int y) {
        try {
            Image img = resolveImage(spriteId, cachedImage);
            if (img != null) {
                cachedImage = img;
                app.item.Sprite.draw(g, img, srcX, 0, srcW, srcH, 0, x, y,
                        20);
            }
        } catch (Exception e) { }
    }

    public final void releaseImage() {
        // Drops only the shared cache entry; this instance's cachedImage still holds the image.
        uncache(spriteId);
    }

    public final void setFrame(int f) {
        frame = (short) f;
    }

    public final int getWidth() {
        Image img = resolveImage(spriteId, cachedImage);
        if (img == null) return 0;
        // Returns one frame's width for strips and the full image width otherwise, or 0 when no
        // image resolves.
        return (flags & 0x40) != 0 ? computeFrameWidth() : img.getWidth();
    }

    public final int computeFrameWidth() {
        Image img = resolveImage(spriteId, cachedImage);
        if (img == null) return 0;
        // Frame width is encoded in the id as (id % 10000) / 100: 123456 gives 3456 / 100 = 34,
        // and 0 means the whole image width.
        int fw = (spriteId % 10000) / 100;
        return fw == 0 ? img.getWidth() : fw;
    }

    public final int getHeight() {
        Image img = resolveImage(spriteId, cachedImage);
        return img == null ? 0 : img.getHeight();
    }

}
