/*
 * A single-line text input widget. onInput turns held digit keys into either digits (mode 1) or
 * multi-tap letters (modes 2 and 4), keeping an uncommitted letter in pending until a second
 * passes or navigation forces commitPending. paint shows the text with the pending letter spliced
 * in at the cursor, masks mode 4 with asterisks and blinks the cursor. getAction, getText and the
 * arrow keys commit any pending letter first, and typing is taken only while the field's scene
 * type is on top of ScreenManager's stack.
 */
package work.widget;

import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import work.tables.GameStrings;
import work.mainmy.GameView;

public final class TextField extends Widget {
	
	public TextField (String text) {
		super(0, 0, 0);
		this.text.append(text);
		state [0] =10;
		state [1]= 0;
	}
    public final int getMode() {
        return state [1];
    }

    public final void setMode (int mode) {
        this.state [1] = mode;
    }
    
    /**
     * Returns 64 for mode 4, 32 for mode 1 and 0 otherwise.
     */
    public static int modeFlag (int flag) {
        int pFlag = 0;
        if (flag == 4) {
            pFlag = 64;
        }
        if (flag == 1) {
            pFlag = 32;
        }
        return pFlag;
    }

    /**
     * Wraps charIndex back to 0 once it passes the end, so repeated presses cycle; for "abc",
     * index 3 returns "a".
     */
    private String currentChar(String text) {
        if (charIndex >= text.length()) {
            charIndex = 0;
        }
        return text.substring(charIndex, charIndex + 1);
    }

    /**
     * Commits the pending letter only once 1000 ms have passed since pressTime; callers set
     * pressTime to 0 to force it. The letter is inserted at the cursor, or appended when the
     * cursor is at or past the end or negative. The cursor then moves past it and the multi-tap
     * state is cleared; returns false when nothing is committed.
     */
    private boolean commitPending() {
        if (System.currentTimeMillis() - pressTime > 1000) {
            if (pending.equals("")) {
                return false;
            }
            String temp = text.toString();
            if (cursorPos == 0) {
                temp = pending + temp;
            } else if (cursorPos > 0 && cursorPos < text.length()) {
                temp = temp.substring(0, cursorPos) + pending + temp.substring(cursorPos, temp.length());
            } else {
                temp = temp + pending;
            }
            cursorPos++;
            text = new StringBuffer(temp);
            pending = "";
            charIndex = 0;
            lastKey = "";
            lastKeyTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public final void onInput(int keyPressed, int keyDown, int pX, int pY) {
        // Typing is taken only while this field's scene type is the top of the stack, and only
        // below the maximum length; at the limit any pending letter is dropped.
        if (itemId / 1000 == ScreenManager.getLastPush()) {

            if (state [0] > text.length()) {
                // Digit i matches keyBytes[i + 9]. Mode 1 inserts the digit at the cursor, clamped
                // into the text.
                for (int i = 0; i < 10; i++) {
                    if (GameView.keyHeld == GameStrings.keyBytes[i + 9]) {
                        lastKeyTime = System.currentTimeMillis();
                        if (state [1] == 1) {
                            int pos = Math.max(0, Math.min(cursorPos, text.length()));
                            text.insert(pos, i);
                            cursorPos = pos + 1;
                        } else if (state [1] == 2 || state [1] == 4) {

                            // Multi-tap: the first press of a new key commits any letter left by
                            // another key and restarts the cycle, and further presses replace
                            // pending with the next letter of that key's keypadLetters entry, so
                            // three presses on "abc" give "c". If the next letter equals the one
                            // shown, as with a single-letter key, it is committed at once.
                            if (lastKey.equals(currentChar(GameStrings.keypadLetters[i]))) {
                                pressTime = 0;
                                pending = currentChar(GameStrings.keypadLetters[i]);
                                commitPending();
                            } else {
                                if (state [2] != i) {
                                    state[2] = i;
                                    pressTime = 0;
                                    commitPending();
                                    charIndex = 0;
                                }
                                pending = currentChar(GameStrings.keypadLetters[i]);
                                lastKey = pending;
                                charIndex++;
                                pressTime = System.currentTimeMillis();
                            }
                        }
                        break;
                    }
                }
                // Called every frame, so a letter with no further press is committed a second
                // after it was shown.
                commitPending();
            } else {
                pending = "";
            }
        }
        // After a second without typing, the cycle state is reset, so the next press of the same
        // key starts at its first letter.
        if (System.currentTimeMillis() - lastKeyTime > 1000) {
            lastKeyTime = System.currentTimeMillis();
            charIndex = 0;
            lastKey = "";
        }
        // While a letter is being cycled, the cursor is held on its visible frame.
        if (!lastKey.equals("")) {
            cursorFrame = 0;
        }
        String curText = text.toString();
        int count = text.length();
        // Delete discards a pending letter if there is one, and otherwise removes the character
        // before the cursor: "abc" with cursor 2 becomes "ac" with cursor 1. Nothing happens at
        // cursor 0.
        if (keyDown == GameStrings.keyBytes[7] || keyDown == GameStrings.keyBytes[45]) {
            lastKey = "";
            charIndex = 0;
            if (!pending.equals("")) {
                pending = "";
            } else if (count > 0) {
                if (cursorPos <= 0) {
                    return;
                }
                if (cursorPos > curText.length()) {
                    cursorPos = curText.length();
                }
                StringBuffer temp = null;
                temp = UiHelper.appendString(temp, curText.substring(0, cursorPos - 1));
                if (cursorPos != count) {
                    temp = UiHelper.appendString(temp, curText.substring(cursorPos, count));
                }
                text = new StringBuffer("");
                text.append(temp.toString());
                cursorPos--;

            }
            if (cursorPos < 0) {
                cursorPos = 0;
            }
        } else if (keyDown == GameStrings.keyBytes[6] && GameView.keyHeld != GameStrings.keyBytes[14]) {
            if (screen != null) {
                screen.configure(4, this);
            }
        } else if (keyDown == GameStrings.keyBytes[2]) {
            blinkTime = System.currentTimeMillis();
            cursorFrame = 0;
            pressTime = 0;
            if (cursorPos < 0) {
                cursorPos = 0;
            }
            if (cursorPos > curText.length()) {
                cursorPos = curText.length();
            }
            commitPending();
            cursorPos--;
        } else if (keyDown == GameStrings.keyBytes[3]) {
            blinkTime = System.currentTimeMillis();
            cursorFrame = 0;
            pressTime = 0;

            if (cursorPos < 0) {
                cursorPos = 0;
            }
            if (cursorPos > curText.length()) {
                cursorPos = curText.length();
            }
            commitPending();
            cursorPos++;

        }
    }
    
    /**
     * state[0] is the maximum length (10 until setMaxLength), state[1] the mode, and state[2] the
     * digit index of the last multi-tap key.
     */
    private int[] state = new int[3];
    private int cursorPos;
    private long pressTime;
    private String hint;
    private String pending = "";
    private long blinkTime;
    /**
     * Position in the current key's letter cycle; it is reset to 0 on commit and after a second
     * idle.
     */
    private byte charIndex;
    private byte cursorFrame;
    private long lastKeyTime;
    private StringBuffer text = new StringBuffer("");
    private String mask = null;
    /**
     * Alternating blink frames, indexed by cursorFrame.
     */
    private String[] cursorChar = {"|", ""};
    private String lastKey = "";

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        // Unless style 0x10 is set, the drawing y is lifted by lookupTableValue(itemId); the text
        // is centred vertically using GameStrings.defaultWidth as its height.
        int offy = ((styleFlags & 0x10) != 0) ? 0 : (lookupTableValue(itemId));
        int y = this.y - offy;
        int yAdjust = ((height - GameStrings.defaultWidth) >> 1);
        String string = text.toString();
        //mode password
        if (state [1] == 4) {
            // The mask string is cached and only grown: text of 5 with a mask of 3 appends two
            // "*", and shorter text takes a prefix. When focused, the pending letter is spliced in
            // afterwards, so it shows unmasked until committed.
            if (mask == null) {
                mask = "*";
            }
            int f = mask.length();
            int c = string.length();
            if (f > c) {
                string = mask.substring(0, c);
            } else if (f < c) {
                StringBuffer builder = null;
                builder = UiHelper.appendString(builder, mask);
                c -= f;
                while (c > 0) {
                    builder = UiHelper.appendString(builder, "*");
                    c--;
                }
                mask = builder.toString();
                string = mask;
            } else {
                string = mask;
            }
        }
        if (isFocused()) {
            if (!hasFlag(256)) {
                UiHelper.drawTrack(g, x, y, width, height, 1, false);
            }
            // The pending letter is drawn at the cursor position. The caret's x is the summed
            // width of the characters before it, and a cursor past the shown string is pulled back
            // to its length.
            if (cursorPos == 0) {
                string = pending + string;
            } else if (cursorPos > 0 && cursorPos < text.length() && !pending.equals("")) {
                string = string.substring(0, cursorPos) + pending + string.substring(cursorPos, string.length());
            } else if (cursorPos >= text.toString().length()) {
                string = string + pending;
            }
            int cx = 0;
            for (int i = 0; i < this.cursorPos + this.pending.length(); i++) {
                if (string.length() > i) {
                    cx += font.charWidth(string.charAt(i));
                } else {
                    cursorPos = string.length();
                }
            }

            // The caret is drawn only while it lies inside the field, and its frames swap every
            // 100 ms.
            if (cx < this.width) {
                g.drawString(cursorChar[cursorFrame], x + 1 + cx,
                        y + yAdjust);
            }
            if (System.currentTimeMillis() - this.blinkTime >= 100) {
                this.blinkTime = System.currentTimeMillis();
                cursorFrame++;
                if (cursorFrame > 1) {
                    cursorFrame = 0;
                }
            }
        } else {
            if (!hasFlag(256)) {
                UiHelper.drawTrack(g, x, y, width, height, 1, false);
            }
        }
        UiHelper.saveClip(g);
        UiHelper.drawSideBar(g, x, y, width + 1, height + 1);
        // The hint appears only with flag 128 when the field is empty and unfocused. Flag 256
        // drops the track and draws the text in palette colour 5 instead of black.
        if (hasFlag(128) && (hint != null) && string.equals("") && !isFocused()) {
            g.drawString(hint, (x + 2), (y + yAdjust));
        } else {
            g.setColor(0);
            if (hasFlag(256)) {
                g.setColor(GameStrings.colorPalette[5]);
            }
            g.drawString(string, (x + 2), (y + yAdjust));
        }
        UiHelper.resetClip(g);
    }

    public final void setText(String text) {
        this.text = null;
        cursorPos = text.length();
        this.text = new StringBuffer("");
        this.text.append(text);
    }

    public final int getMaxLength() {
        return state [0];
    }

    @Override
    public final int getAction(int keyPressed) {
        int result = -1;
        // Left and right leave the field only when the cursor is at the start or the end, while up
        // and down always do. A move away commits a pending letter at once.
        if (keyPressed == GameStrings.keyBytes[2] && leftAction != -1 && cursorPos <= 0) {
            result = leftAction;
        } else if (keyPressed == GameStrings.keyBytes[3] && rightAction != -1 && cursorPos >= text.length()) {
            result = rightAction;
        } else if (keyPressed == GameStrings.keyBytes[4] && upAction != -1) {
            result = upAction;
        } else if (keyPressed == GameStrings.keyBytes[5] && downAction != -1) {
            result = downAction;
        }
        if (result != -1 && !pending.equals("")) {
            pressTime = 0;
            commitPending();
        }
        return result;
    }

    @Override
    public final String getText() {
        // Forces any pending letter in before returning, so callers always see it.
        pressTime = 0;
        commitPending();
        return text.toString();
    }

    public final void setHint(String text) {
        hint = text;
    }

    public final int getNumber() {
        // Only an odd mode such as 1 parses the text; other modes, empty text and text that isn't
        // a number all give -1.
        if ((state [1] & 1) != 0) {
            String value = text.toString();
            if (value.compareTo("") != 0) {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
            return -1;
        }
        return -1;
    }

    public final void setMaxLength(int maxLength) {
        state [0] = maxLength;
    }
}
