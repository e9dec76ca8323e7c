/*
 * Runs the game's Android surface. One loop thread turns key and touch events into shared static
 * input state, lets ScreenManager update and paint every screen, keeps the network work going and
 * applies queued movement frames to map actors. Input callbacks on the UI thread only write static
 * fields (keyDown, keyHeld, the touch position and gameState). The loop reads those fields once
 * per frame and advances the key and touch state machines. surfaceCreated must run first, because
 * it records the screen size and starts the thread, and surfaceDestroyed stops the loop.
 * drawLoading paints a progress screen straight to the surface outside the loop, and release frees
 * its sprites afterward.
 */
package work.mainmy;

import app.model.ModelLoader;
import app.model.UiHelper;
import app.model.ZipReader;
import app.zip.FrameHeader;
import app.zip.FrameQueue;
import compat.midp.lcdui.Graphics;
import compat.midp.lcdui.Image;
import work.actor.AutoWalker;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Viewport;
import work.tables.GameStrings;
import work.tables.Sprite;
import work.tables.SoundManager;
import work.widget.GameScene;
import work.widget.NumericLabel;
import work.widget.ScreenManager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * The loop thread that is allowed to run. run() exits once this names a different thread, and
     * each frame locks its monitor.
     */
    public static volatile Thread gameThread;
    /**
     * Cleared by surfaceDestroyed, and by surfaceCreated when a loop already exists. run() reads
     * it on entry, so only a loop started while it is still true shows the startup dialog.
     */
    public static boolean running = true;
    private static boolean started = true;
    /**
     * keyPressed and keyDown hold the game key mapped from keyMap slots 0..8 (or -8), and keyHeld
     * holds the one from slots 9..18. keyPressed outlives the frame that clears keyDown after the
     * first update.
     */
    public static short keyPressed;
    public static short keyDown;
    public static short keyHeld;
    public static short screenWidth = 0;
    public static short screenHeight = 0;
    /**
     * Raw Android key code of the latest accepted press. onKeyUp only advances the key state when
     * the released code matches it.
     */
    public static int lastKeyCode = 0;
    /**
     * Where the current touch began. The move handler measures from here: 10 px of vertical
     * movement starts a drag, 15 px on either axis cancels the touch, and dragDelta is computed
     * from it.
     */
    private static int touchDownX = -1;
    public static int touchDownY = -1;
    /**
     * Vertical distance from touchDownY while in the drag state (touch part 128). Each press
     * resets it to 0.
     */
    public static int dragDelta = 0;
    // Ones digit holds the key state, the remaining digits hold the touch state.
    public static int gameState = 0;
    /**
     * Touch position offered to screens, where -1 (initX/initY) means none. The loop only passes
     * it on once 100 ms have passed since touchTime.
     */
    private static int touchX;
    private static int touchY;
    public static boolean touchHeld = false;
    /**
     * The -1 sentinel for "no position". dragX and dragY start from it and return to it when the
     * pointer animation ends.
     */
    private static short initX = -1;
    private static short initY = -1;
    private static short dragX = initX;
    private static short dragY = initY;
    /**
     * Animation played at a touched point. Each press and each completed tap restart it at frame
     * 0, and the loop draws it for as long as it keeps playing.
     */
    private static app.item.Sprite pointerTween = app.item.Sprite.createAt(2100000, 0);
    /**
     * While either busy flag is set, input is dropped and a waiting sprite is drawn. busy times
     * out after 4 s, and networkWait after 60 s with a server-list message.
     */
    private static boolean networkWait = false;
    private static boolean busy = false;
    private static long busyStart = 0;
    public static byte soundOn;
    public static boolean needsRedraw = false;
    public static boolean pendingFlag = false;
    public static boolean settingsChanged = false;
    public static int loadProgress = 0;
    private SurfaceHolder surfaceHolder = null;
    private Canvas canvas = null;
    /**
     * Android key codes indexed like GameStrings.keyBytes: slots 0..8 yield keyDown values and
     * slots 9..18 yield keyHeld values. loadKeyMap replaces this array when the loop starts.
     */
    private short[] keyMap = new short[45];
    /**
     * Time of the last press. The loop holds back touch coordinates until 100 ms after it. A
     * release moves it 500 ms back, so the released tap is delivered on the next frame.
     */
    private long touchTime = 0;
    /**
     * Horizontal offsets of the three marquee lines. Each drops by 3 px per frame and resets to 0
     * once its text has scrolled away.
     */
    private int textOffsetC = 0;
    private int textOffsetB = 0;
    private int textOffsetA = 0;
    private Sprite barLeft;
    private Sprite barMiddle;
    private Sprite barRight;
    private Sprite loadingIcon;
    private long lastTick = 0;
    /**
     * Guards the one-time screen setup in surfaceCreated, so later surfaces reuse the first
     * measured size.
     */
    private boolean initialized = false;

    public GameView(Context context) {
        super(context);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setFocusable(true);
        // Only the first view does the global setup. It loads settings, models and the frame
        // queue, and wires the Dialogs, ActionHandler, GameHud and ServerConnection singletons to
        // each other.
        if (MyMidlet.gameView == null) {
            ScreenManager.getInstance();
            ServerConnection.loadSettings();
            ScreenManager.getInstance();
            ModelLoader.loadAll();
            app.zip.FrameQueue.getQueue();
            Dialogs.getInstance().connection = ServerConnection.getInstance();
            Dialogs.getInstance().owner = ActionHandler.getInstance();
            Dialogs.getInstance().panel = GameHud.getInstance();
            ActionHandler.getInstance().dataSource = Dialogs.getInstance();
            ActionHandler.getInstance().panel = GameHud.getInstance();
            GameHud.getInstance().playerState = Dialogs.getInstance();
            GameHud.getInstance().dialogHelper = ActionHandler.getInstance();
            GameHud.getInstance().optionMenu = ServerConnection.getInstance();
            SessionState.initLists();
            ServerConnection.loadLists();
            // Font size is taken from measuring a single character with the settings font.
            UiHelper.fontSize = UiHelper.measureText(GameStrings.settings, "\u56fd");
        }
    }

    // Draws the text shifted by offsetX; returns null once it has scrolled fully off the left edge.
    private static String drawScrollingText(Graphics g, String text, int offsetX, int y) {
        int i = 0;
        if (text != null) {
            // Colour defaults to GameStrings.colors[2] unless SessionState.marqueeColor overrides
            // it. The override is reset when the text leaves the screen.
            i = GameStrings.colors[2];
            if (SessionState.marqueeColor != 0) {
                i = SessionState.marqueeColor;
            }
            int j = GameStrings.settings.stringWidth(text);
            // The text starts at x = screenWidth + offsetX and is finished once its right edge
            // reaches 0. For example, width 100 on a 240 px screen ends at offsetX -340.
            if (screenWidth + offsetX + j <= 0) {
                text = null;
                SessionState.marqueeColor = 0;
            } else {
                // k and m limit the backing box to the visible part of the text. Example:
                // screenWidth 240, width 100, offsetX -300 puts the text at -60..40, so k = 0 and
                // m = 240 - 200 = 40, giving a 40 px box.
                int k;
                if (screenWidth + offsetX < 0) {
                    k = 0;
                } else {
                    k = screenWidth + offsetX;
                }
                int m;
                if (-offsetX > j) {
                    m = screenWidth - (-offsetX - j);
                } else {
                    m = screenWidth;
                }
                int n = m - k;
                UiHelper.drawTintedBox(g, k, y, n, GameStrings.fontHeight, screenWidth, 0);
                // The clip is saved, narrowed to the box and reset afterward, so the shadowed text
                // cannot draw outside the box.
                UiHelper.saveClip(g);
                g.setClip(k, y, n, GameStrings.fontHeight);
                UiHelper.drawShadowedText(g, text, offsetX + screenWidth, y, i, i);
                UiHelper.resetClip(g);
            }
        }
        return text;
    }

    public static GameView getInstance() {
        return MyMidlet.gameView;
    }

    /**
     * Draws a bar of width w filled in proportion to current/max. Each layer uses two overlapping
     * rectangles, which leaves the corner pixels out. Example: w 100, current 30, max 60 gives
     * fill 50, so the inner bar is 48 px wide. max must be nonzero, or the division throws.
     */
    public static void drawButton(Graphics g, int x, int y, int w, int h, int current, int max, int filledColor, int borderColor) {
        g.setColor(borderColor);
        g.fillRect(x, y, w, h);
        g.fillRect(x + 1, y - 1, w - 2, h + 2);
        g.setColor(filledColor);
        int fill = w * current / max;
        g.fillRect(x + 1, y + 1, fill - 2, h - 2);
        g.fillRect(x + 2, y, fill - 4, h);
    }

    /**
     * Restarts the timeout clock on every call, both when setting and when clearing. The loop
     * clears busy 4 s and networkWait 60 s after this time.
     */
    public static void setBusy(boolean isBusy, boolean isNetwork) {
        busyStart = System.currentTimeMillis();
        busy = isBusy;
        networkWait = isNetwork;
    }

    /**
     * Inclusive on all edges, so x == screenWidth counts as inside.
     */
    public static boolean isInBounds(int x, int y) {
        return (x >= 0) && (y >= 0) && (x <= screenWidth) && (y <= screenHeight);
    }

    /**
     * Clears the touch part of gameState (keeping the ones digit) and then all key state, so
     * gameState ends at 0.
     */
    public static void resetInput() {
        touchX = initX;
        touchY = initY;
        gameState %= 10;
        touchHeld = false;
        clearKeys();
    }

    /**
     * Zeroes only the key digit of gameState and leaves the touch part alone.
     */
    private static void clearKeys() {
        gameState = (gameState / 10 * 10);
        keyHeld = 0;
        keyPressed = 0;
        keyDown = 0;
        lastKeyCode = 0;
    }

    /**
     * Reads one byte per entry from keys.o, sign-extending each through the byte cast. If the file
     * is missing or unreadable, i stays 0 and the first 19 keyBytes are copied, so each key code
     * maps to itself in onKeyDown. A file longer than 45 bytes throws inside the try, and the
     * entries already read are kept.
     */
    private static short[] loadKeyMap() {
        short[] temp = new short[45];
        int i = 0;
        try {
            ZipReader reader = new ZipReader("keys.o");
            while (reader.hasNext()) {
                temp[i] = (byte) reader.nextByte();
                i++;
            }
        } catch (Exception ex) {
        }
        if (i == 0) {
            for (i = 0; i < 19; i++) {
                temp[i] = GameStrings.keyBytes[i];
            }
        }
        return temp;
    }

    /**
     * Decodes an Android resource. When both sizes are positive it returns a resized copy, and a
     * failed or null resize falls back to the unscaled image.
     */
    public final Image loadBitmap(int resId, int width, int height) {
        Image i = Image.createImage(BitmapFactory.decodeResource(getResources(), resId));
        if (width > 0 && height > 0) {
            Image j = null;
            try {
                j = UiHelper.resizeImage(i, width, height);
            } catch (Exception ignored) {
            }
            if (j != null) {
                return j;
            }
        }
        return i;
    }

    /**
     * Paints one progress frame straight to the surface. A percent of 0 draws nothing, and values
     * above 100 show as 100. The sprites are created on the first call and kept until release().
     */
    public final void drawLoading(int percent) {
        if (percent == 0) {
            return;
        }
        loadProgress = percent;
        if (percent > 100) {
            loadProgress = 100;
        }
        canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            Graphics g = new Graphics(canvas);
            try {

                if (loadingIcon == null) {
                    barLeft = new Sprite(5001);
                    barMiddle = new Sprite(5002);
                    barRight = new Sprite(5003);
                    loadingIcon = new Sprite(5000);
                }
                // Loading progress bar
                if (barLeft != null) {
                    // The bar is 280 px wide, centred horizontally and aligned to the bottom. The
                    // clip limits the filled sprite to barW, so 50% gives 140 px. The end cap is
                    // drawn only while the fill is between 20 and 270 px.
                    int barY = screenHeight - barRight.getHeight();
                    int barX = (screenWidth - 280) / 2;
                    int barW = 280 * loadProgress / 100;
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    this.loadingIcon.paint(g, (screenWidth - 150) / 2, 40, 0);

                    barMiddle.paint(g, barX, barY, 0);
                    g.setClip(barX, barY, barW, 100);
                    barLeft.paint(g, barX, barY, 0);
                    if (barW > 20 && barW < 270) {
                        barRight.paint(g, barX + barW - 13, barY - 8, 0);
                    }
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                String msg = "\u52A0\u8F7D\u4E2D " + String.valueOf(loadProgress) + "%";
                int width = GameStrings.settings.stringWidth(msg);
                // Shift binds looser than minus, so this is (screenWidth - width) / 2, which
                // centres the text.
                int textX = screenWidth - width >> 1;
                g.setColor(16777215);
                g.drawString(msg, textX, screenHeight - 20);
                // A pending GameHud status text is shown once as a notice window and then cleared.
                // The window of type 61 is painted over the loading screen.
                if (loadingIcon != null && GameHud.getInstance().statusText != null) {
                    if (!GameHud.getInstance().statusText.equals("")) {
                        GameHud.getInstance();
                        ActionHandler.getInstance();
                        GameHud.createNoticeWindow(ActionHandler.expandTags("", GameHud.getInstance().statusText));
                    }
                    GameHud.getInstance().statusText = "";
                    GameScene wnd = ScreenManager.findByType(60 + 1);
                    if (wnd != null) {
                        wnd.paint(g);
                    }
                }
                Thread.sleep(1L);
            } catch (Exception err) {
            }
            // Runs even after an exception, because the catch above swallows it, so the locked
            // canvas is always posted.
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Frees the loading-screen sprites. drawLoading must have run first, because these fields are
     * null until then.
     */
    public final void release() {
        barLeft.releaseImage();
        barMiddle.releaseImage();
        barRight.releaseImage();
        barLeft = (barMiddle = barRight = null);
        loadingIcon.releaseImage();
        loadingIcon = null;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While waiting, presses are swallowed but still reported as handled.
        if ((networkWait) || (busy)) {
            return true;
        }
        lastKeyCode = keyCode;
        int l = 0;
        // keyMap slots 9..18 are checked first and set keyHeld. Only if none of them matches are
        // slots 0..8 tried for keyDown.
        for (int i = 9; i <= 18; i++) {
            if (keyCode != keyMap[i]) {
                continue;
            }
            l = GameStrings.keyBytes[i];
            break;
        }
        keyHeld = (byte) l;
        int k = 0;
        // Code -8 passes through unchanged, and any other unmapped code leaves keyDown at 0.
        if (keyCode == -8) {
            k = -8;
        }
        if (keyHeld == 0) {
            for (int j = 0; j <= 8; j++) {
                if (keyCode == keyMap[j]) {
                    keyDown = (byte) GameStrings.keyBytes[j];
                    keyPressed = keyDown;
                    // Ones digit 1 means pressed but not yet seen by the loop.
                    gameState = (gameState / 10 * 10 + 1);
                    return true;
                }
            }
        }
        keyDown = (byte) k;
        keyPressed = keyDown;
        gameState = (gameState / 10 * 10 + 1);
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // A release during a wait drops all key state.
        if ((networkWait) || (busy)) {
            clearKeys();
            return true;
        }
        if (lastKeyCode == keyCode) {
            lastKeyCode = 0;
            // State 1 (the loop has not seen the press) becomes 2, so the loop delivers it once
            // and then clears it. State 4 (already delivered) is cleared now.
            switch (gameState % 10) {
                case 1:
                    gameState = (gameState / 10 * 10 + 2);
                    break;
                case 4:
                    clearKeys();
            }
        }
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // Action 0 is down, 1 is up and 2 is move, following the MotionEvent constants.
        int act = e.getAction();
        int x = (int) e.getX();
        int y = (int) e.getY();
        if (act == 0) {
            if (!(networkWait || busy)) {
                touchDownX = x;
                touchDownY = y;
                dragDelta = 0;
                touchTime = System.currentTimeMillis();
                touchX = x;
                touchY = y;
                // Touch part 16 means pressed. The pointer animation starts at the press point.
                gameState = (gameState % 10 + 160);
                dragX = (short) touchX;
                dragY = (short) touchY;
                pointerTween.setFrame(0, 0);
                pointerTween.setFlag(1, true);
                return true;
            }
        } else if (act == 1) {
            if (!(networkWait || busy)) {
                // Moving touchTime 500 ms back lets the release position pass the loop's 100 ms
                // delay straight away.
                touchTime -= 500L;
                // A plain press (16) or a long press (64) becomes a tap (32) at the release point.
                // A drag (128) or a cancelled touch (0) just resets.
                switch (gameState / 10) {
                    case 0:
                    case 128:
                        resetInput();
                        break;
                    case 16:
                    case 64:
                        gameState = (gameState % 10 + 320);
                        touchX = x;
                        touchY = y;
                        return true;
                }
            } else {
                resetInput();
                return true;
            }
        } else if (act == 2) {
            if ((networkWait) || (busy)) {
                return true;
            }
            // While that joystick slot is active, moves only update the position.
            if (UiHelper.joystickState[6] != -1) {
                touchX = x;
                touchY = y;
                return true;
            }
            long curTime = System.currentTimeMillis();
            // Within 500 ms of the press, more than 10 px of vertical movement starts a drag (1280
            // sets touch part 128). During a drag the position is hidden as -1 and dragDelta
            // follows the finger: pressed at y 200 and now at 170 gives -30.
            if ((curTime - touchTime < 500L) || (gameState / 10 == 128)) {
                if (Math.abs(touchDownY - y) > 10) {
                    gameState = (gameState % 10 + 1280);
                }
                if (gameState / 10 == 128) {
                    touchX = -1;
                    touchY = -1;
                    dragDelta = (y - touchDownY);
                }
            } else if ((Math.abs(touchDownX - x) > 15) || (Math.abs(touchDownY - y) > 15)) {
                gameState = (gameState % 10 + 0);
                touchHeld = false;
            }
        }
        return true;
    }

    @Override
    public final void run() {
        GameScene dialogScene;
        // Only a loop started while running is still true shows this dialog and opens the
        // connections. surfaceCreated clears running before it starts a replacement loop.
        if (running) {
            ScreenManager.clearTransient();
            dialogScene = ScreenManager.create(2);
            ScreenManager.showDialog("\u662F\u5426\u5F00\u542F\u97F3\u4E50\u6548\u679C\uFF1F", "", dialogScene.itemId + 12, -1, false, dialogScene, null);
            ServerConnection.getInstance().openConnections();
        }
        keyPressed = 0;
        keyDown = 0;
        touchX = initX;
        touchY = initY;
        // The key map is reloaded every time a loop starts.
        keyMap = loadKeyMap();
        running = true;
        ServerConnection connection = ServerConnection.getInstance();
        // A replaced loop exits here because gameThread no longer names it.
        while ((running) && (gameThread == Thread.currentThread())) {
            try {
                synchronized (gameThread) {
                    long l = System.currentTimeMillis();

                    short prevDown = keyDown;
                    short prevHeld = keyHeld;

                    int touchCheckX;
                    int touchCheckY;

                    // Touch coordinates reach the screens only 100 ms after the press, which hides
                    // them while a drag may still begin.
                    if (l - touchTime > 100L) {
                        touchCheckX = touchX;
                        touchCheckY = touchY;
                    } else {
                        touchCheckX = -1;
                        touchCheckY = -1;
                    }

                    ScreenManager.updateScreens(keyPressed, keyDown, touchCheckX, touchCheckY);

                    // This applies when a key survived updateScreens unchanged. A fresh press (1)
                    // becomes delivered (4) and loses keyDown and keyHeld but keeps keyPressed. A
                    // press that was already released (2) is cleared entirely. Either way, each
                    // press reaches the screens on one frame.
                    if ((keyDown != 0 && prevDown == keyDown) || (keyHeld != 0 && prevHeld == keyHeld)) {
                        switch (gameState % 10) {
                            case 1:
                                gameState = (gameState / 10 * 10 + 4);
                                keyHeld = 0;
                                keyDown = 0;
                                break;
                            case 2:
                                clearKeys();
                                break;
                        }
                    }

                    // Acts only when a touch position was actually handed to the screens this
                    // frame.
                    if ((touchX != -1) && (touchCheckX == touchX) && (touchY != -1) && (touchCheckY == touchY)) {
                        switch (gameState / 10) {
                            // A press held past 100 ms becomes a long press (64).
                            case 16:
                                if (l - touchTime > 100L) {
                                    gameState = (gameState % 10 + 640);
                                }
                                break;
                            // A completed tap plays the pointer animation at that point, and then
                            // all input resets.
                            case 32:
                                dragX = (short) touchX;
                                dragY = (short) touchY;
                                pointerTween.setFrame(0, 0);
                                pointerTween.setFlag(1, true);
                                resetInput();
                                break;
                            case 128:
                                touchX = initX;
                                touchY = initY;
                                break;
                        }
                    }
                    // pendingFlag keeps forcing the map update every frame, because only
                    // needsRedraw is cleared here.
                    if ((needsRedraw) || (pendingFlag)) {
                        MapView.getInstance().update();
                        needsRedraw = false;
                    }
                    synchronized (gameThread) {
                        canvas = surfaceHolder.lockCanvas();
                        if (canvas != null) {
                            try {
                                Graphics g = new Graphics(canvas);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                g.setColor(GameStrings.highlightColor);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                ScreenManager.paintAll(g);
                                // The pointer animation is drawn while it plays, then hidden by
                                // restoring the -1 sentinel.
                                if (dragX != initX) {
                                    if (pointerTween.isPlaying()) {
                                        UiHelper.drawSpriteIfSet(pointerTween, 0, dragX, dragY, g);
                                    } else {
                                        dragX = initX;
                                        dragY = initY;
                                    }
                                }
                                // The waiting sprite is drawn at the screen centre while either
                                // flag is set.
                                if ((networkWait) || (busy)) {
                                    if (System.currentTimeMillis() - lastTick > 100L) {
                                        lastTick = System.currentTimeMillis();
                                    }
                                    UiHelper.drawSpriteIfSet(SessionState.secondTicketTemplate, -1, screenWidth / 2, screenHeight / 2, g);
                                    if (System.currentTimeMillis() - busyStart >= 4000L) {
                                        busy = false;
                                    }
                                    if ((networkWait) && (System.currentTimeMillis() - busyStart >= 60000L)) {
                                        ServerConnection.showServerList("\u7F51\u7EDC\u8FDE\u63A5\u8D85\u65F6\uFF01\uFF01", true);
                                        networkWait = false;
                                    }
                                }
                                // Each marquee moves 3 px per frame. When drawScrollingText
                                // reports it finished, the message is dropped and its offset
                                // reset.
                                int scrollSpeed = 3;
                                textOffsetC -= scrollSpeed;
                                if (drawScrollingText(g, SessionState.topMessages, textOffsetC, GameStrings.fontHeight * 5) == null) {
                                    SessionState.topMessages = null;
                                    textOffsetC = 0;
                                }
                                textOffsetB -= scrollSpeed;
                                if (drawScrollingText(g, SessionState.middleMessages, textOffsetB, 0) == null) {
                                    SessionState.middleMessages = null;
                                    textOffsetB = 0;
                                }
                                textOffsetA -= scrollSpeed;
                                if (drawScrollingText(g, SessionState.bottomMessages, textOffsetA, screenHeight / 2 - 30) == null) {
                                    SessionState.bottomMessages = null;
                                    textOffsetA = 0;
                                }
                            } catch (Exception ex) {
                            }
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                    // Network upkeep runs every frame. It flushes pending output, retries the last
                    // request once more than 1 s has passed since sessionTime, and checks for
                    // timeouts.
                    connection.flushPending();
                    if (System.currentTimeMillis() - ServerConnection.sessionTime > 1000L) {
                        ServerConnection.retryLastRequest();
                        ServerConnection.sessionTime = System.currentTimeMillis();
                    }
                    connection.checkTimeouts();
                    // Sleeps for whatever remains of a GameStrings.maxLevel ms frame budget. A
                    // frame that ran over the budget does not sleep.
                    l = GameStrings.maxLevel - (System.currentTimeMillis() - l);
                    if (l > 0L) {
                        Thread.sleep(l);
                    }
                    connection.tick();
                    // Queued movement frames are drained completely each frame. originX chooses
                    // the lookup: 1 means the active player when its id equals hotspotY, 2 uses
                    // findActor, 64 uses findUnit, and anything else uses findCompanion.
                    if (app.zip.FrameQueue.getQueue() != null) {
                        MapActor target = null;
                        FrameHeader frame;
                        while ((frame = app.zip.FrameQueue.pollFrame()) != null) {
                            target = null;

                            switch (frame.originX) {
                                case 1:
                                    if ((SessionState.activePlayer != null) && (SessionState.activePlayer.getActorId() == frame.hotspotY)) {
                                        target = SessionState.activePlayer;
                                    }
                                    break;
                                case 2:
                                    MapActor actor = SessionState.findActor(frame.hotspotY, frame.originX);
                                    if (actor != null) {
                                        target = actor;
                                    }
                                    break;
                                case 64:
                                    MapActor actor1 = SessionState.findUnit(frame.hotspotY);
                                    if (actor1 != null) {
                                        target = actor1;
                                    }
                                    break;
                                default:
                                    MapActor actor2 = SessionState.findCompanion(frame.hotspotY);

                                    if (actor2 != null) {
                                        target = actor2;
                                    }
                                    break;
                            }

                            // A frame is applied only to an actor whose path is pending.
                            // paletteIndex 1 and 2 move the actor and clear the flag, 4 hands the
                            // frame to walkTo, and any other value just clears the flag.
                            if ((target != null) && (target.isPathPending())) {
                                switch (frame.paletteIndex) {
                                    case 1:
                                        target.moveTo((byte) frame.height, (byte) frame.hotspotX, frame.flags, frame, false);
                                        target.setPathPending(false);
                                        break;
                                    case 2:
                                        target.moveTo((byte) frame.height, (byte) frame.hotspotX, frame.flags, frame, false);
                                        target.setPathPending(false);
                                        // For the active player with a non-empty path, the path
                                        // size becomes moveCount, and auto-walk starts together
                                        // with a skill attempt.
                                        if (frame.originX == 1 && SessionState.activePlayer != null && SessionState.activePlayer.path != null) {
                                            if (SessionState.activePlayer.path.size() > 0) {
                                                SessionState.activePlayer.moveCount = SessionState.activePlayer.path.size();
                                                MainScene.getInstance().setAutoWalk(true);
                                                BattleController.tryStartSkill(target, GameStrings.keyBytes[2]);
                                            }
                                        }
                                        break;
                                    // The target must be an AutoWalker here, or the cast throws,
                                    // the catch below ends this frame, and the pending flag stays
                                    // set.
                                    case 4:
                                        ((AutoWalker) target).walkTo(frame.height, frame.hotspotX, frame.looping, frame);
                                        break;
                                    default:
                                        target.setPathPending(false);
                                        break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {

                // Any exception ends the current frame early, and the loop carries on with the
                // next one.
                needsRedraw = false;
            }
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        int i;
        // First surface only: record its size, drop the listed cached sprites, and rebuild the HUD
        // sprites and icons for it.
        if (!initialized) {
            initialized = true;
            screenHeight = (short) getHeight();
            screenWidth = (short) getWidth();

            int[] spriteIds = {40000, 40004, 5210000, 70000, 70001, 70002, 80004, 80005, 90060, 90061, 90062, 90063, 90064, 90065, 90066, 90067, 90068, 90069, 90070, 90071, 90080, 90081, 90082, 90083, 90084, 90085, 90086, 90087, 90088, 90089, 90090, 90091};
            i = 0;
            while (i < spriteIds.length) {
                Sprite.uncache(spriteIds[i]);
                i++;
            }
            UiHelper.hudIcons = null;
            UiHelper.initSprites();
            UiHelper.iconSprites = null;
            UiHelper.initIcons();
            Viewport.viewWidth = screenWidth;

            NumericLabel.digitSprites[4] = new Sprite(4671824, 0);
            UiHelper.layoutBounds[10] = UiHelper.layoutBounds[1];
        }
        // An existing loop is told to stop. It also exits because gameThread is replaced on the
        // next line.
        if (gameThread != null) {
            running = false;
        }
        gameThread = new Thread(this);
        gameThread.start();
        SoundManager.playMusic();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // The loop stops with its surface; surfaceCreated starts a new one.
        running = false;
    }
}
