/*
 * Encodes outgoing commands and decodes incoming typed values. The static send overloads write an
 * opcode followed by Item values and hand the bytes to PacketDispatcher.connection's secondary
 * channel. readValues parses a tagged byte stream into the values vector, and the typed getters
 * read it back by position. Each getter casts its element to one class, so the caller must know
 * the type stored at each index.
 */
package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.PacketBuilder;
import app.model.StreamReader;
import app.model.StringValue;
import app.model.UiHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ParamList {

    /**
     * Lazily created shared instance. Its values keep accumulating across readValues calls.
     */
    public static ParamList instance;

    /**
     * Parsed values in stream order: NumberValue, ByteMessage, IntValue, StringValue or a raw
     * byte[], depending on each tag.
     */
    public Vector values = new Vector();

    public static ParamList getInstance() {
        if (instance == null) {
            instance = new ParamList();
        }
        return instance;
    }

    /**
     * Every send writes the command (the opcode short), then the items in argument order, and
     * sends the result on the secondary connection.
     */
    public static void send(int command, Item a1) {
        PacketBuilder buf = new PacketBuilder();
        buf.writeCommand(command);
        buf.writeItem(a1);
        PacketDispatcher.connection.sendToSecondary(buf.build());
    }

    public static void send(int command, Item a1, Item a2) {
        PacketBuilder buf = new PacketBuilder();
        buf.writeCommand(command);
        buf.writeItem(a1);
        buf.writeItem(a2);
        PacketDispatcher.connection.sendToSecondary(buf.build());
    }

    public static void send(int command, Item a1, Item a2, Item a3) {
        PacketBuilder buf = new PacketBuilder();
        buf.writeCommand(command);
        buf.writeItem(a1);
        buf.writeItem(a2);
        buf.writeItem(a3);
        PacketDispatcher.connection.sendToSecondary(buf.build());
    }

    public static void send(int command, Item a1, Item a2, Item a3, Item a4) {
        PacketBuilder buf = new PacketBuilder();
        buf.writeCommand(command);
        buf.writeItem(a1);
        buf.writeItem(a2);
        buf.writeItem(a3);
        buf.writeItem(a4);
        PacketDispatcher.connection.sendToSecondary(buf.build());
    }

    public static void send(int command, Item a1, Item a2, Item a3, Item a4, Item a5) {
        PacketBuilder buf = new PacketBuilder();
        buf.writeCommand(command);
        buf.writeItem(a1);
        buf.writeItem(a2);
        buf.writeItem(a3);
        buf.writeItem(a4);
        buf.writeItem(a5);
        PacketDispatcher.connection.sendToSecondary(buf.build());
    }

    public static void send(int command, Item a1, Item a2, Item a3, Item a4, Item a5, Item a6) {
        PacketBuilder buf = new PacketBuilder();
        buf.writeCommand(command);
        buf.writeItem(a1);
        buf.writeItem(a2);
        buf.writeItem(a3);
        buf.writeItem(a4);
        buf.writeItem(a5);
        buf.writeItem(a6);
        PacketDispatcher.connection.sendToSecondary(buf.build());
    }

    public static void send(int command, Item a1, Item a2, Item a3, Item a4, Item a5, Item a6, Item a7) {
        PacketBuilder buf = new PacketBuilder();
        buf.writeCommand(command);
        buf.writeItem(a1);
        buf.writeItem(a2);
        buf.writeItem(a3);
        buf.writeItem(a4);
        buf.writeItem(a5);
        buf.writeItem(a6);
        buf.writeItem(a7);
        PacketDispatcher.connection.sendToSecondary(buf.build());
    }

    public static void send(int command, Item a1, Item a2, Item a3, Item a4, Item a5, Item a6, Item a7, Item a8, Item a9) {
        PacketBuilder buf = new PacketBuilder();
        buf.writeCommand(command);
        buf.writeItem(a1);
        buf.writeItem(a2);
        buf.writeItem(a3);
        buf.writeItem(a4);
        buf.writeItem(a5);
        buf.writeItem(a6);
        buf.writeItem(a7);
        buf.writeItem(a8);
        buf.writeItem(a9);
        PacketDispatcher.connection.sendToSecondary(buf.build());
    }

    /**
     * Writes a1 and a2, then every element of items in order. items must not be null.
     */
    public static void send(int command, Item a1, Item a2, Item[] items) {
        PacketBuilder buf = new PacketBuilder();
        buf.writeCommand(command);
        buf.writeItem(a1);
        buf.writeItem(a2);
        for (int i = 0; i < items.length; i++) {
            buf.writeItem(items[i]);
        }
        PacketDispatcher.connection.sendToSecondary(buf.build());
    }

    /**
     * Writes a1, then every element of items in order. items must not be null.
     */
    public static void send(int command, Item a1, Item[] items) {
        PacketBuilder buf = new PacketBuilder();
        buf.writeCommand(command);
        buf.writeItem(a1);
        for (int i = 0; i < items.length; i++) {
            buf.writeItem(items[i]);
        }
        PacketDispatcher.connection.sendToSecondary(buf.build());
    }

    /**
     * Writes no command. The item at start goes in as its encode() result and the later ones as
     * plain items, so start must be a valid index.
     */
    public static void sendFrom(Item[] items, int start) {
        PacketBuilder buf = new PacketBuilder();
        buf.writeItem(items[start].encode());
        for (int i = start + 1; i < items.length; i++) {
            buf.writeItem(items[i]);
        }
        PacketDispatcher.connection.sendToSecondary(buf.build());
    }

    /**
     * An index at or past the end gives 0. The element there must be a ByteMessage (tag 2), or the
     * cast throws. Negative indexes are not guarded.
     */
    public final byte getByte(int index) {
        if ((values == null) || (index >= values.size())) {
            return 0;
        }
        return ((ByteMessage) values.elementAt(index)).value;
    }

    /**
     * Each value is a tag byte followed by its payload, appended to values without clearing the
     * earlier ones. Tags 1 and 3 read a short, 2 a byte, 4 and 5 an int, 6 a string via
     * StreamReader, and 7 an unsigned short length followed by that many raw bytes.
     */
    public final void readValues(DataInputStream stream) {
        byte b;
        // An IOException, such as the stream ending mid-value, ends parsing quietly and keeps the
        // values appended so far.
        try {
            while (true) {
                b = (byte) stream.read();
                // End of stream (-1) stops parsing. Because the read is cast to byte, a tag byte
                // of 0xFF stops it the same way.
                if (b == -1) {
                    return;
                }
                // An unknown tag adds nothing, and the next byte is read as a new tag.
                switch (b) {
                    case 1:
                        short shortValue = stream.readShort();
                        values.addElement(new NumberValue(shortValue));
                        break;
                    case 2:
                        byte byteValue = stream.readByte();
                        values.addElement(new ByteMessage(byteValue));
                        break;
                    case 3:
                        shortValue = stream.readShort();
                        values.addElement(new NumberValue(shortValue));
                        break;
                    case 4:
                    case 5:
                        int i = stream.readInt();
                        values.addElement(new IntValue(i));
                        break;
                    case 6:
                        StringValue stringValue = new StringValue(StreamReader.readString(stream));
                        values.addElement(stringValue);
                        break;
                    case 7:
                        // The length is read unsigned, so 0xFFFF gives 65535 bytes rather than -1.
                        int j = UiHelper.unsignedShort(stream.readShort());
                        byte[] bytes = new byte[j];
                        stream.read(bytes);
                        values.addElement(bytes);
                }
            }

        } catch (IOException ignored) {
        }
    }

    /**
     * Reads a NumberValue (tags 1 and 3); returns 0 past the end.
     */
    public final short getShort(int index) {
        if ((values == null) || (index >= values.size())) {
            return 0;
        }
        return ((NumberValue) values.elementAt(index)).value;
    }

    /**
     * Reads an IntValue (tags 4 and 5); returns 0 past the end.
     */
    public final int getInt(int index) {
        if ((values == null) || (index >= values.size())) {
            return 0;
        }
        return ((IntValue) values.elementAt(index)).value;
    }

    /**
     * Reads a StringValue's text (tag 6); returns null past the end.
     */
    public final String getString(int index) {
        if ((values == null) || (index >= values.size())) {
            return null;
        }
        return ((StringValue) values.elementAt(index)).getText();
    }

    /**
     * Returns the stored tag-7 array itself, not a copy; returns null past the end.
     */
    public final byte[] getBytes(int index) {
        if ((values == null) || (index >= values.size())) {
            return null;
        }
        return (byte[]) values.elementAt(index);
    }
}
