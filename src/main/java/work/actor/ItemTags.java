/*
 * Holds one item's numeric attributes and title, and supplies static helpers: converting between
 * tag names and single-bit tag flags, checking that an id number lies inside the decimal range of
 * a category, and building card sprites from an id. Names map to bits through GameStrings tables
 * plus a few literal strings, and tagNameFromFlag reverses tagFromName for the same bits. Range
 * checks take signed ints, so ranges above Integer.MAX_VALUE are written as negative bounds or
 * checked through toUnsigned.
 */
package work.actor;

import app.model.Item;
import compat.midp.lcdui.Image;
import work.tables.GameStrings;
import work.tables.Sprite;

public final class ItemTags {
    public int      points;
    public short                       rank;
    public short                       slot;
    public byte                        grade;
    public short                       flags;
    public short                       stars;
    public int                         quality;
    public byte                        tier;
    public int                         cost;
    public short durability;
    /** Item update subtypes 2 and 4 (handleObjectUpdate) and the shop list kind: stored only, nothing in the tree reads them. */
    public int position;
    public short mp;
    public byte kind;
    public String                 label;
    public Item[]                       gems;
    public short                     scale;
    public short                     step;
    public String title;
    public int                code;
    public int                         index;

    /**
     * scale and step start at 1, and title ends up as the passed value.
     */
    public ItemTags(int code, int index, String title) {
        this.scale = 1;
        this.step = 1;
        this.title = "";
        this.code = code;
        this.index = index;
        this.title = title;
    }

    /**
     * Returns -1 for null, empty or unrecognised names. Each recognised name gives one bit; for
     * example, the string at GameStrings.notices[175] gives 1. If two tables hold equal strings,
     * the first matching branch wins.
     */
    public static int tagFromName(String name) {
        int tag = -1;
        if (name == null || name.equals(""))
            return tag;
        if (name.equals(GameStrings.notices[175]))
            tag = 1;
        else if (name.equals(GameStrings.notices[169]))
            tag = 2;
        else if (name.equals(GameStrings.menuLabels[80]))
            tag = 4;
        else if (name.equals(GameStrings.menuLabels[33]))
            tag = 8;
        else if (name.equals(GameStrings.menuLabels[48]))
            tag = 16;
        else if (name.equals(GameStrings.menuTexts[163]))
            tag = 64;
        else if (name.equals("宝/骑"))
            tag = 1024;
        else if (name.equals(GameStrings.menuLabels[148]))
            tag = 256;
        else if (name.equals(GameStrings.menuLabels[69]))
            tag = 2048;
        else if (name.equals(GameStrings.menuLabels[111]))
            tag = 16384;
        else if (name.equals(GameStrings.menuLabels[123]))
            tag = 32768;
        else if (name.equals(GameStrings.menuTexts[48]))
            tag = 65536;
        else if (name.equals(GameStrings.menuLabels[117]))
            tag = 131072;
        else if (name.equals(GameStrings.menuTexts[20]))
            tag = 262144;
        else if (name.equals("妖兽"))
            tag = 8192;
        else if (name.equals("建筑"))
            tag = 524288;
        else if (name.equals("地基"))
            tag = 1048576;
        else if (name.equals(GameStrings.menuLabels[120]))
            tag = 2097152;
        else if (name.equals("特殊"))
            tag = 4194304;
        return tag;
    }

    // Reads the int as an unsigned 32-bit value.
    public static long toUnsigned(int value) {
        long widened = (long) value;
        // The two constants add up to 4294967296 (2^32), so -1 becomes 4294967295 and non-negative
        // values pass through unchanged.
        return value < 0 ? widened + 94967296L + 4200000000L : widened;
    }

    public static Sprite fetchCard(int id, boolean byCode) {
        return byCode ? cardFromCode(id) : cardFromIndex(id);
    }

    /**
     * Each category owns a decimal range, and unlisted categories return false. Categories 6, 8,
     * 11 and 12 share one range. For example, category 2 accepts 100000000 to 199999999.
     */
    public static boolean isValidNumber(int category, int number) {
        boolean valid = false;
        long value = (long) number;
        switch (category) {
        case 1:
            if (value >= 100000L && value <= 99999999L)
                valid = true;
            break;
        case 2:
            if (value >= 100000000L && value <= 199999999L)
                valid = true;
            break;
        case 3:
            if (value >= 200000000L && value <= 299999999L)
                valid = true;
            break;
        case 4:
            if (value >= 400000000L && value <= 499999999L)
                valid = true;
            break;
        case 5:
            if (value >= 500000000L && value <= 599999999L)
                valid = true;
            break;
        case 6:
        case 8:
        case 11:
        case 12:
            if (value >= 1500000000L && value <= 1599999999L)
                valid = true;
            break;
        case 7:
            if (value >= 1000000000L && value <= 1099999999L)
                valid = true;
            break;
        case 10:
            if (value >= 600000000L && value <= 699999999L)
                valid = true;
            break;
        case 20:
            if (value >= 1110000000L && value <= 1119999999L)
                valid = true;
            break;
        case 22:
            if (value >= 1130000000L && value <= 1139999999L)
                valid = true;
            break;
        case 24:
            if (value >= 1150000000L && value <= 1159999999L)
                valid = true;
            break;
        case 34:
            if (value >= 1310000000L && value <= 1319999999L)
                valid = true;
            break;
        case 36:
            if (value >= 1330000000L && value <= 1339999999L)
                valid = true;
            break;
        case 38:
            if (value >= 1350000000L && value <= 1359999999L)
                valid = true;
            break;
        case 110:
            // Category 110 spans 32768 up to 1999999999, which covers the ranges of many other
            // categories.
            if (value >= 32768L && value <= 1999999999L)
                valid = true;
            break;
        case 160:
            if (value >= 1600000000L && value <= 1699999999L)
                valid = true;
            break;
        case 170:
            if (value >= 1700000000L && value <= 1799999999L)
                valid = true;
            break;
        case 180:
            if (value >= 1110000000L && value <= 1199999999L)
                valid = true;
            break;
        case 200:
            if (value >= 2000000000L && value <= 2099999999L)
                valid = true;
            break;
        case 202:
            if (value >= 2000000000L && value <= 2009999999L)
                valid = true;
            break;
        case 203:
            // toUnsigned(-2094967297) is 2199999999, so category 203 accepts unsigned values from
            // 2100000000 to 2199999999.
            if (toUnsigned((int) value) >= 2100000000L && toUnsigned((int) value) <= toUnsigned(-2094967297))
                valid = true;
            break;
        case 204:
            // From here on, ranges above Integer.MAX_VALUE are written as negative ints. Here
            // -1994967296 is unsigned 2300000000 and -1894967297 is 2399999999.
            if (value >= -1994967296L && value <= -1894967297L)
                valid = true;
            break;
        case 205:
            if (value >= -1894967296L && value <= -1794967297L)
                valid = true;
            break;
        case 207:
            if (value >= -1979967296L && value <= -1974967297L)
                valid = true;
            break;
        case 208:
            if (value >= -1974967296L && value <= -1964977296L)
                valid = true;
            break;
        case 209:
            if (value >= -1952857296L && value <= -1952767297L)
                valid = true;
            break;
        case 210:
            if (value >= -1952757296L && value <= -1952667297L)
                valid = true;
            break;
        case 211:
            if (value >= -1942157296L && value <= -1942097297L)
                valid = true;
            break;
        case 212:
            if (value >= -1951757296L && value <= -1951747297L)
                valid = true;
            break;
        case 213:
            if (value >= -1951857296L && value <= -1951847297L)
                valid = true;
            break;
        case 214:
            if (value >= -1951847296L && value <= -1951837297L)
                valid = true;
            break;
        case 215:
            if (value >= -1951747296L && value <= -1951737297L)
                valid = true;
            break;
        case 216:
            if (value >= -1939967296L && value <= -1939467297L)
                valid = true;
            break;
        case 217:
            // Unsigned, this range runs from 3000000000 (-1294967296) to 3999999999 (-294967297).
            if (value >= -1294967296L && value <= -294967297L)
                valid = true;
            break;
        case 218:
            if (value >= -1939467296L && value <= -1938967297L)
                valid = true;
            break;
        case 219:
            if (value >= 2020000000L && value <= 2029999999L)
                valid = true;
            break;
        case 220:
            if (value >= -1914967296L && value <= -1905067296L)
                valid = true;
            break;
        case 780:
            if (value >= 1310000000L && value <= 1399999999L)
                valid = true;
        }
        return valid;
    }

    /**
     * Id 1234 gives image 4000000 + 12*10000 + 6060 = 4126060 and frame 34.
     */
    public static Sprite cardFromIndex(int id) {
        int imageId = 4000000 + id / 100 * 10000 + 6060;
        int frame = id % 100;
        return buildCard(imageId, frame);
    }

    /**
     * Category 9 reuses the 170 range, and 13 accepts the 160 and 170 ranges together (1600000000
     * to 1799999999). The other listed categories defer to isValidNumber; all remaining categories
     * are false.
     */
    public static boolean isCategoryValid(int category, int number) {
        boolean valid = false;
        switch (category) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 10:
        case 11:
        case 12:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 34:
        case 36:
        case 38:
            valid = isValidNumber(category, number);
            break;
        case 9:
            valid = isValidNumber(170, number);
            break;
        case 13:
            if (number >= 1600000000L && number <= 1799999999L)
                valid = true;
            break;
        default:
            valid = false;
        }
        return valid;
    }

    public static Sprite cardFromCode(int id) {
        // Same layout as cardFromIndex with suffix 3838: id 1234 gives 4123838 and frame 34.
        int imageId = 4000000 + id / 100 * 10000 + 3838;
        int frame = id % 100;
        return buildCard(imageId, frame);
    }

    /**
     * Falls back to sprite 5610000 when no image resolves. A frame whose right edge,
     * width*(frame+1), passes the image width is reset to 0; with width 20, frame 4 needs 100
     * pixels.
     */
    private static Sprite buildCard(int imageId, int frame) {
        Sprite card = new Sprite(imageId, frame);
        Image image = Sprite.resolveImage(imageId, null);
        if (image == null)
            card = new Sprite(5610000);
        else if (card.width * (frame + 1) > image.getWidth())
            card.setFrame(0);
        return card;
    }

    /**
     * Reverses tagFromName. Returns "" for 0, for combined bits and for unmapped flags.
     */
    public static String tagNameFromFlag(int flag) {
        String name = "";
        switch (flag) {
        case 1:
            name = GameStrings.notices[175];
            break;
        case 2:
            name = GameStrings.notices[169];
            break;
        case 4:
            name = GameStrings.menuLabels[80];
            break;
        case 8:
            name = GameStrings.menuLabels[33];
            break;
        case 16:
            name = GameStrings.menuLabels[48];
            break;
        case 64:
            name = GameStrings.menuTexts[163];
            break;
        case 256:
            name = GameStrings.menuLabels[148];
            break;
        case 1024:
            name = "宝/骑";
            break;
        case 2048:
            name = GameStrings.menuLabels[69];
            break;
        case 8192:
            name = "妖兽";
            break;
        case 16384:
            name = GameStrings.menuLabels[111];
            break;
        case 32768:
            name = GameStrings.menuLabels[123];
            break;
        case 65536:
            name = GameStrings.menuTexts[48];
            break;
        case 131072:
            name = GameStrings.menuLabels[117];
            break;
        case 262144:
            name = GameStrings.menuTexts[20];
            break;
        case 524288:
            name = "建筑";
            break;
        case 1048576:
            name = "地基";
            break;
        case 2097152:
            name = GameStrings.menuLabels[120];
            break;
        case 4194304:
            name = "特殊";
        }
        return name;
    }

    /**
     * Tests bit 128 of flags.
     */
    public final boolean hasHighBit() {
        return (this.flags & 128) != 0;
    }
}
