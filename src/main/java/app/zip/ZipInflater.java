/*
 * Reads the first entry of a ZIP archive from its local file header and returns its bytes. Stored
 * data (method 0) is copied and DEFLATE data (method 8) is decoded; any other method yields null,
 * as does input without the header signature. readBits and decodeSymbol share inPos, bitPos and
 * curByte, and inflate resets all three, so extract can be called repeatedly on one instance with
 * the same result. Huffman codes are int arrays built by buildHuffmanTable and walked bit by bit
 * by decodeSymbol.
 */
package app.zip;

import java.util.Arrays;

public final class ZipInflater {
    private byte[] input;
    /**
     * Next input index, bit position 0–7 within curByte, and the byte being consumed.
     */
    private int inPos, bitPos, curByte;

    public ZipInflater(byte[] data) {
        input = data;
    }

    /**
     * Reads count bits, least significant first, across byte boundaries. With bitPos 6 and count
     * 4, the top 2 bits of curByte become bits 0–1, the low 2 bits of the next byte become bits
     * 2–3, and bitPos ends at 2.
     */
    private final int readBits(byte[] buf, int count) {
        int result;
        if (bitPos == 0) {
            curByte = buf[inPos++] & 0xFF;
            result = curByte;
        } else {
            result = curByte >> bitPos;
        }
        for (int i = 8 - bitPos; i < count; i += 8) {
            curByte = buf[inPos++] & 0xFF;
            result |= curByte << i;
        }
        bitPos = (bitPos + count) & 7;
        return ((1 << count) - 1) & result;
    }

    /**
     * Each tree entry packs the 0-bit child index in its high 16 bits and the 1-bit child in its
     * low 16; a leaf has the sign bit set and the symbol in its low 16. tree[0] is the root, so
     * decoding starts from its child pair.
     */
    private final int decodeSymbol(byte[] buf, int[] tree) {
        int node = tree[0];
        while (node >= 0) {
            if (bitPos == 0) {
                curByte = buf[inPos++] & 0xFF;
            }
            node = ((curByte & (1 << bitPos)) == 0) ? tree[node >> 16] : tree[node & 0xFFFF];
            bitPos = (bitPos + 1) & 7;
        }
        return node & 0xFFFF;
    }

    /**
     * The output is a fixed array of len bytes; blocks are read until one has its final bit set.
     */
    private final byte[] inflate(byte[] buf, int offset, int len) {
        inPos = offset;
        byte[] output = new byte[len];
        int outPos = 0;
        bitPos = 0;
        curByte = 0;
        int lastBlock;
        do {
            lastBlock = readBits(buf, 1);
            int blockType = readBits(buf, 2);
            if (blockType == 0) {
                // stored block: align to the next byte, then copy raw bytes
                bitPos = 0;
                // After alignment, readBits takes two fresh bytes, little-endian.
                int blockLen = readBits(buf, 16);
                readBits(buf, 16); // one's-complement of the length, not checked
                System.arraycopy(buf, inPos, output, outPos, blockLen);
                inPos += blockLen;
                outPos += blockLen;
            } else {
                int[] loTree;
                int[] dtTree;
                if (blockType == 2) {
                    // Header counts for literal/length codes, distance codes and code-length
                    // codes, each with the bias DEFLATE defines.
                    int hlit = readBits(buf, 5) + 257;
                    int hdst = readBits(buf, 5) + 1;
                    int hclen = readBits(buf, 4) + 4;
                    byte[] clLengths = new byte[CODE_LENGTH_CODES];
                    for (int i = 0; i < hclen; i++) {
                        // Code-length code lengths arrive in CODE_LENGTH_ORDER; any not sent stay
                        // 0.
                        clLengths[CODE_LENGTH_ORDER[i]] = (byte) readBits(buf, 3);
                    }
                    int[] clTree = buildHuffmanTable(clLengths, CODE_LENGTH_CODES - 1);
                    // Literal and distance lengths are decoded as one run because a repeat code
                    // may span both.
                    byte[] allLengths = decodeCodeLengths(buf, clTree, hlit + hdst);
                    byte[] litLengths = Arrays.copyOf(allLengths, hlit);
                    loTree = buildHuffmanTable(litLengths, hlit - 1);
                    byte[] dstLengths = Arrays.copyOfRange(allLengths, hlit, hlit + hdst);
                    dtTree = buildHuffmanTable(dstLengths, hdst - 1);
                } else {
                    // Fixed code: length 8 for symbols 0–143, 9 for 144–255, 7 for 256–279 and 8
                    // for 280–287, with every distance code 5 bits.
                    byte[] fixedLiterals = new byte[288];
                    int i = 144;
                    while (--i >= 0) fixedLiterals[i] = 8;
                    i = 256;
                    while (--i >= 144) fixedLiterals[i] = 9;
                    i = 280;
                    while (--i >= 256) fixedLiterals[i] = 7;
                    i = 288;
                    while (--i >= 280) fixedLiterals[i] = 8;
                    loTree = buildHuffmanTable(fixedLiterals, 287);
                    byte[] fixedDistances = new byte[32];
                    i = fixedDistances.length;
                    while (--i >= 0) fixedDistances[i] = 5;
                    dtTree = buildHuffmanTable(fixedDistances, 31);
                }
                int symbol;
                // Symbol 256 ends the block; smaller symbols are literal bytes, larger ones a
                // length code followed by a distance code.
                while ((symbol = decodeSymbol(buf, loTree)) != 256) {
                    if (symbol > 256) {
                        symbol -= 257;
                        int length = LENGTH_BASE[symbol];
                        int extra = LENGTH_EXTRA_BITS[symbol];
                        if (extra > 0) {
                            length += readBits(buf, extra);
                        }
                        symbol = decodeSymbol(buf, dtTree);
                        int distance = DIST_BASE[symbol];
                        extra = DIST_EXTRA_BITS[symbol];
                        if (extra > 0) {
                            distance += readBits(buf, extra);
                        }
                        int srcPos = outPos - distance;
                        // Overlapping copy: each pass doubles the span, since the repeating
                        // pattern from srcPos has grown. Distance 1 with length 5 copies 1 byte,
                        // then 2, then the last 2.
                        while (distance < length) {
                            System.arraycopy(output, srcPos, output, outPos, distance);
                            outPos += distance;
                            length -= distance;
                            distance <<= 1;
                        }
                        System.arraycopy(output, srcPos, output, outPos, length);
                        outPos += length;
                    } else {
                        output[outPos++] = (byte) symbol;
                    }
                }
            }
        } while (lastBlock == 0);
        return output;
    }

    /**
     * Code 16 repeats the previous length 3–6 times, 17 writes 3–10 zeros and 18 writes 11–138
     * zeros; after 17 or 18 the previous length is 0.
     */
    private final byte[] decodeCodeLengths(byte[] buf, int[] tree, int count) {
        byte[] output = new byte[count];
        int outPos = 0;
        int prevLen = 0;
        while (outPos < count) {
            int code = decodeSymbol(buf, tree);
            if (code >= 16) {
                int repeat;
                if (code == 16) {
                    repeat = readBits(buf, 2) + 3;
                } else if (code == 17) {
                    repeat = readBits(buf, 3) + 3;
                    prevLen = 0;
                } else {
                    repeat = readBits(buf, 7) + 11;
                    prevLen = 0;
                }
                while (repeat-- > 0) {
                    output[outPos++] = (byte) prevLen;
                }
            } else {
                prevLen = code;
                output[outPos++] = (byte) prevLen;
            }
        }
        return output;
    }

    /**
     * Little-endian read of size bytes, e.g. bytes 01 02 give 0x0201.
     */
    private static final int readLittleEndian(byte[] buf, int offset, int size) {
        int result = 0;
        int shift = 0;
        int limit = offset + size;
        for (int i = offset; i < limit; i++) {
            result |= (buf[i] & 0xFF) << shift;
            shift += 8;
        }
        return result;
    }

    /**
     * Builds a canonical Huffman tree: codes of one length are consecutive in symbol order, and
     * each length starts after the last code of the shorter lengths, shifted left. Lengths {2, 1,
     * 3, 3} give symbol 1 = 0, symbol 0 = 10, symbol 2 = 110, symbol 3 = 111. Nodes are allocated
     * from index 1 as code bits are followed, most significant first.
     */
    private static final int[] buildHuffmanTable(byte[] lengths, int maxSymbol) {
        int[] blCount = new int[17];
        int numLengths = lengths.length;
        for (int i = 0; i < numLengths; i++) {
            blCount[lengths[i]]++;
        }
        // Symbols of length 0 take no code space.
        blCount[0] = 0;
        int[] nextCode = new int[17];
        int code = 0;
        for (int bits = 1; bits <= 16; bits++) {
            code = (code + blCount[bits - 1]) << 1;
            nextCode[bits] = code;
        }
        // A full tree with maxSymbol + 1 leaves needs 2 * maxSymbol + 1 nodes; the array has 15
        // more.
        int[] tree = new int[(maxSymbol << 1) + 16];
        int treeUsed = 1;

        for (int sym = 0; sym <= maxSymbol; sym++) {
            byte len = lengths[sym];
            if (len != 0) {
                code = nextCode[len]++;
                int node = 0;
                for (int bit = len - 1; bit >= 0; bit--) {
                    if ((code & (1 << bit)) == 0) {
                        int child = tree[node] >> 16;
                        if (child == 0) {
                            tree[node] |= treeUsed << 16;
                            node = treeUsed++;
                        } else {
                            node = child;
                        }
                    } else {
                        int child = tree[node] & 0xFFFF;
                        if (child == 0) {
                            tree[node] |= treeUsed;
                            node = treeUsed++;
                        } else {
                            node = child;
                        }
                    }
                }
                tree[node] = Integer.MIN_VALUE | sym;
            }
        }
        return tree;
    }

    /**
     * The local file header has the method at offset 8, the compressed size at 18, the
     * uncompressed size at 22, and the name and extra lengths at 26 and 28; data begins at 30 plus
     * those two lengths.
     */
    public final byte[] extract() {
        int[] info = null;
        int sig = readLittleEndian(input, 0, 4);
        // local file header signature
        if (sig == 0x04034b50) {
            int comp = readLittleEndian(input, 8, 2);
            int csiz = readLittleEndian(input, 18, 4);
            int usiz = readLittleEndian(input, 22, 4);
            int flen = readLittleEndian(input, 26, 2);
            int elen = readLittleEndian(input, 28, 2);
            new String(input, 30, flen);
            // A zero uncompressed size becomes a 10000-byte output buffer, so such entries come
            // back as a 10000-byte array.
            if (usiz == 0) {
                usiz = 10000;
            }
            if (csiz == 0) {
                csiz = input.length;
            }
            // Holds the data offset, compressed size, output size and method.
            info = new int[]{flen + elen + 30, csiz, usiz, comp};
        }
        if (info == null) {
            return null;
        } else if (info[1] == 0) {
            return new byte[0];
        } else {
            byte[] data = null;
            if (info[3] == 0) {
                data = new byte[info[2]];
                System.arraycopy(input, info[0], data, 0, info[2]);
            } else if (info[3] == 8) {
                data = inflate(input, info[0], info[2]);
            }
            return data;
        }
    }

    /**
     * Extra bits and base length for length symbols, indexed by symbol - 257.
     */
    private static final int[] LENGTH_EXTRA_BITS = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 99, 99};
    private static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0};
    /**
     * Extra bits and base distance for distance codes 0–29.
     */
    private static final int[] DIST_EXTRA_BITS = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    private static final int[] DIST_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    private static final int CODE_LENGTH_CODES = 19;
    /**
     * Order in which the 3-bit code-length code lengths are sent.
     */
    private static final int[] CODE_LENGTH_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
}
