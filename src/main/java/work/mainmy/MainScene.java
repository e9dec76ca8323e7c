/*
 * Runs the in-world screen as one shared scene that lays out the HUD, paints the map and every
 * overlay each frame, and turns keys, taps and menu choices into movement, panels and server
 * requests. enter() builds the layout table and slot positions once the widgets exist, and it
 * replays any showMenu call that came earlier. onInput is the per-frame update: it ages cooldowns
 * in SessionState.listQ, ticks actors and the player, moves floating pickup entries and routes
 * input. configure takes popup choices, matched by their text, and dialog results, matched by
 * offset, and sends the matching ParamList requests.
 */
package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;
import app.zip.TilePoint;
import compat.midp.lcdui.Graphics;
import compat.midp.lcdui.Image;
import work.actor.AutoWalker;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.tables.Sprite;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.NumericLabel;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;

import java.util.Vector;

public final class MainScene extends GameScene
{
    public static int frameTotal;
    public static app.item.Sprite overlaySprite;
    public static boolean timerPaused;
    /**
     * Chat box built on the first showBubble call, and only if entity 3007 exists. paint draws it
     * only while 3007 is enabled and the box has lines.
     */
    private static ScrollMenu bubbleText;
    /**
     * Mode given to onTeamEvent. Once the overlay stops playing, paint drops it if this is 9, or
     * if it is 7 while the mount's state is non-zero.
     */
    private static byte effectMode;
    /**
     * Timer base for setTimer. When it is non-zero and the clock is more than a second past it,
     * onInput adds 1000, so a value of 0 switches that step off.
     */
    private static long timerMillis;
    public static boolean showHud = true;
    public static boolean showChat = true;
    public static boolean showDebug = false;
    public static boolean showMinimap = true;
    public static int maxSlots = 6;
    public static int lastSlotIndex = -1;
    public static int selectedSlot = -1;
    /** Last slot the server chose (1605 sub 5); selectedSlot is reset to -1 after use. */
    public static int lastSlot = -1;
    /** Display quality sent as 1040/18 (0 for modes 0 and 1); savedMode is the mode to fall back on. */
    public static int mode;
    public static int savedMode;
    /** Auto mode the server sets with 1177/15. */
    public static byte autoMode;
    /** Team unit marked for the team actions; dropped when the team ends (1023/10, 12). */
    public static MapActor teamTarget;
    /** Item picked in a list scene (selected) and the one awaiting the server's answer (pending, -1 = none). */
    public static int selectedItemId = -1;
    public static int pendingItemId = -1;
    public static int menuMode = 2;
    /**
     * Bit set changed by setFlag. Enabling a mask ORs its bits in and disabling clears exactly
     * those bits, so 0b0110 with setFlag(0b0010, false) becomes 0b0100.
     */
    public static int flagBits = 0;
    public static byte speedLevel = 2;
    private Sprite topBar;
    private Sprite bottomBar;
    private Sprite cornerSprite;
    private Sprite auxSprite;
    private Sprite badgeSprite;
    private Sprite levelSprite;
    private Sprite rankSprite;
    /**
     * Built in enter(): [1] panel top; [3]..[6] experience bar x, y, full width, height; [7]..[10]
     * the main-action tap box as x1, x2, y1, y2; [11]..[14] target frame x, y, width, height;
     * [15], [16] mail corner size; [17]..[19] bag-alert tap box beside entity 3003.
     */
    private int[] layout;
    /** y where the bottom panel starts (set in enter()). */
    public int panelTop;
    /**
     * Menu title at [0] followed by its choices. It is kept when showMenu runs before widget 3011
     * exists, and enter() splits it back apart and clears it.
     */
    private String[] pendingOptions;
    public static Item[] slotItems = new Item[8];
    private Sprite footerSprite = new Sprite(70035);
    public Sprite statusSprite = new Sprite(5520000);
    private Sprite alertSprite = new Sprite(40026);
    private Sprite ringSprite = new Sprite(40001);
    private Sprite healthIcon = new Sprite(40011);
    private Sprite manaIcon = new Sprite(40012);
    public static String topLine = "";
    public static String bottomLine = "";
    public static String pendingText = "";
    public static NumericLabel posXBar = new NumericLabel(5, 7, 2, 0, 0);
    public static NumericLabel posYBar = new NumericLabel(5, 7, 2, 0, 0);
    private NumericLabel timeBar = new NumericLabel(5, 7, 2, 0, 0);
    /**
     * Start of the blink cycle for the status icons and text lines in paint. It is reset only
     * after more than 800 ms have passed.
     */
    private static long lastTickTime = System.currentTimeMillis();
    public static byte progress = -1;
    private NumericLabel nameBar = new NumericLabel(16, 7, 4, 0, 0);
    private Sprite frameSprite = new Sprite(5530000);
    private Sprite miniSprite = new Sprite(40010);
    private Sprite coinSprite = new Sprite(5580000);
    private Sprite emblemSprite = new Sprite(5570000);
    public static byte mapZoom = 4;
    private ServerConnection itemHelper = ServerConnection.getInstance();
    private Dialogs chatHelper = Dialogs.getInstance();
    private GameHud cacheHelper = GameHud.getInstance();
    /**
     * Time of the last 30-second housekeeping pass in onInput.
     */
    private long lastAutoSave = System.currentTimeMillis();
    private static MainScene instance = null;
    public static int pageIndex = 0;
    /**
     * Floating pickup entries (ItemSlot) added by addEntry. onInput moves each one towards its
     * target and removes it when close, and paint draws them only while ScreenManager.focusIndex
     * is 0.
     */
    private Vector messages = new Vector();
    private int[] tabIds = {645, 633, 644, 634, 642, 635, 639, 641};
    private NumericLabel textBar = new NumericLabel(16, 7, 4, 0, 0);
    /**
     * Shadow image for the darkened view, made once in enter(). The field is static, so it
     * survives re-entering the scene.
     */
    private static Image cacheImage = null;
    private static long cacheTime = 0L;
    public static app.item.Sprite anchorSprite = null;
    /**
     * Clock text cached between frames. paint rebuilds it only when the current second is 0 or
     * nothing is cached yet.
     */
    private static String clockText = null;
    /**
     * Gate for handlePacket. Kind 100 clears it, and it is set again once scene 6 is missing or
     * hidden.
     */
    private boolean allowEvents = true;
    /**
     * Home positions of the shortcut slots, read in enter(). Indexes 0..8 hold the x of entities
     * 3028..3036 and 9..17 their y; loadPartyEntries packs the visible slots into these spots in
     * order.
     */
    private int[] slotPositions = new int[18];

    /**
     * Rebuilds the HUD layout on every entry, so it relies on GameView.screenWidth, screenHeight
     * and widgets 3003..3043 already existing. One label object is shared by nameBar, textBar and
     * two UiHelper labels, so a value set on one shows in all of them. It ends by reloading the
     * shortcut slots, forcing the position labels and replaying any menu that showMenu stored
     * before the widgets existed.
     */
    @Override
    public final boolean enter()
    {
        ActionHandler.getInstance().navigator = null;
        super.enter();
        nameBar = new NumericLabel(16, 7, 4, 0, 0);
        textBar = nameBar;
        UiHelper.largeLabel = nameBar;
        UiHelper.counterLabel = nameBar;
        // Fixed base values. Some, such as [2] and [5], are rescaled below against the loaded
        // sprites; the others stay as screen offsets.
        final int[] array = new int[20];
        array[2] = 28;
        array[3] = 26;
        array[4] = 351;
        array[5] = 774;
        array[6] = 9;
        array[8] = 69;
        array[9] = 106;
        array[10] = 161;
        array[11] = 290;
        array[13] = 205;
        array[14] = 68;
        array[15] = 140;
        array[16] = 140;
        array[17] = 606;
        array[18] = 171;
        array[19] = 35;
        layout = array;
        topBar = new Sprite(40000);
        cornerSprite = new Sprite(40004);
        this.getEntity(3003).setPosition(GameView.screenWidth - this.getEntity(3003).width, 0);
        // This first panel top uses sprite 40000. It is overwritten two statements later with the
        // height of 70034, so only that second value is kept.
        this.layout[1] = GameView.screenHeight - topBar.getHeight();
        // From here topBar is sprite 70033, so the scaling of layout[2] below uses its height over
        // 81. A 162 px bar turns 28 into 56.
        this.topBar = new Sprite(70033);
        this.bottomBar = new Sprite(70034);
        this.layout[1] = GameView.screenHeight - this.bottomBar.getHeight();
        // Top of the bottom panel; the player's own pickup entries fly to 20 px above it.
        this.panelTop = this.layout[1];
        this.getEntity(3009).x = (short) (GameView.screenWidth - 200);
        this.getEntity(3007).x = 206;
        this.getEntity(3003).setPosition(GameView.screenWidth - 140, 135);
        // The bag-alert tap box has its left edge layout[19] (35 px) left of 3003, and 3003's y as
        // its bottom.
        this.layout[17] = this.getEntity(3003).x - this.layout[19];
        this.layout[18] = this.getEntity(3003).y;
        this.layout[2] = this.layout[2] * topBar.getHeight() / 81;
        Widget h = this.getEntity(3020);
        h.setPosition(GameView.screenWidth - h.width, this.layout[1] - h.height);
        this.getEntity(3008).setPosition(h.x, h.y);
        this.getEntity(3022).setPosition(-1, this.layout[1] - this.getEntity(3022).height);
        this.getEntity(3005).setPosition(GameView.screenWidth - this.getEntity(3005).width,
                GameView.screenHeight - h.height - this.getEntity(3028).height - this.getEntity(3005).height);
        final short x = h.x;
        // Lay out the shortcut slots 3031..3036 right to left along the bottom
        for (int i = 0; i < 6; i++) {
            h = (ItemSlot) this.getEntity(i + 3031);
            // Each slot ends one slot width plus 6 px further left than the one before it. With x
            // 600 and width 50, slot 0 starts at 544 and slot 1 at 494, and all of them sit 90 px
            // above the bottom.
            h.setPosition(x - (h.width * i + h.width + 6), GameView.screenHeight - 90);
        }
        // After the loop h is slot 3036, and all six slots share its y. 3030 is placed from that
        // row, then 3029 is chained off 3030 and 3028 off 3029.
        this.getEntity(3030).setPosition(this.getEntity(3031).x + 5, h.y - h.height + 10);
        h = (ItemSlot) this.getEntity(3030);
        this.getEntity(3029).setPosition(h.x + h.width - 22, h.y - h.height + 12);
        h = (ItemSlot) this.getEntity(3029);
        this.getEntity(3028).setPosition(h.x + h.width, h.y - 10);
        this.getEntity(3040).setPosition(-1, -1);
        this.getEntity(3041).setPosition(GameView.screenWidth - 42, -1);
        this.getEntity(3042).setPosition(-1, GameView.screenHeight - 42 - 10);
        this.getEntity(3043).setPosition(GameView.screenWidth - 42, GameView.screenHeight - 42 - 10);
        // This must run after every slot is placed, because loadPartyEntries later moves slots
        // only onto these saved spots.
        for (int k = 3028; k <= 3036; ++k) {
            this.slotPositions[k - 3028] = this.getEntity(k).x;
            this.slotPositions[k - 3028 + 9] = this.getEntity(k).y;
        }
        // The experience bar scales its 774 base width by the bottom bar's width over 800 and is
        // right-aligned. An 800 px bar keeps 774 px and starts at screenWidth - 774.
        this.layout[5] = this.layout[5] * this.bottomBar.width / 800;
        this.layout[3] = GameView.screenWidth - this.layout[5];
        this.layout[4] = GameView.screenHeight - this.bottomBar.getHeight() + 3;
        this.layout[6] = cornerSprite.getHeight();
        MainScene.posXBar.setPosition(120, 146);
        MainScene.posYBar.setPosition(174, 146);
        this.loadPartyEntries();
        this.updatePosition(true);
        // Made only once; the static field keeps it when the scene is entered again.
        if (MainScene.cacheImage == null) {
            MainScene.cacheImage = UiHelper.createShadowImage();
        }
        // The stored array has the title at [0], so the copy drops the first element to get the
        // choices.
        if (this.pendingOptions != null) {
            final String[] array2 = new String[this.pendingOptions.length - 1];
            System.arraycopy(this.pendingOptions, 1, array2, 0, this.pendingOptions.length - 1);
            this.showMenu(this.pendingOptions[0], array2);
            this.pendingOptions = null;
        }
        return true;
    }

    /**
     * Hides the HUD menu group: frame 3019, entries 3015 and 3016, list 3017 and Close 3021.
     * onInput shows the same five when 3009 is confirmed.
     */
    private void hideMenus() {
        hideEntity(3015);
        hideEntity(3016);
        hideEntity(3017);
        hideEntity(3019);
        hideEntity(3021);
    }

    /**
     * Flips the button's leftAction between 0 and 1 (abs(0 - 1) = 1, abs(1 - 1) = 0). It then
     * shows each listed widget at id + 3000 if the value became 0 and hides it if it became 1, so
     * 3043 toggles 3005, 3008, 3020 and 3028..3036 together.
     */
    private void toggleGroup(int upAction, int[] ids) {
        getEntity(upAction).leftAction = Math.abs(getEntity(upAction).leftAction % 2 - 1);
        for (int i = 0; i < ids.length; i++) {
            if (getEntity(upAction).leftAction == 0)
                showEntityById(ids[i] + 3000);
            else
                hideEntity(ids[i] + 3000);
        }
    }

    /**
     * Draws the bottom panel, the experience bar and the enabled slot frames 3028..3035. While
     * 3007 is visible it adds the player portrait, effect icons, job and badge sprites, HP and MP
     * bars, and the level. It draws nothing without an active player. The bars clip a 114 px
     * sprite, so 300 of 1200 HP shows 28 px.
     */
    private void paintBody(Graphics g) {
        // Draw player info
        AutoWalker player = SessionState.activePlayer;
        if (player != null) {
            final int level = player.getLevel();
            final int hp = player.getOptionInt(10);
            final int maxHp = player.getOptionInt(11);
            final int mp = player.getOptionInt(12);
            final int maxMp = player.getOptionInt(13);
            int exp = player.getOptionInt(18);
            int maxExp = player.getOptionInt(19);
            bottomBar.paint(g, layout[0], layout[1], 0);

            int x = this.layout[3];
            int y = this.layout[4];
            int w = this.layout[5];
            // Worked case: exp 250 of 1000 with a full width of 774 gives 250 * 774 / 1000 = 193.
            // The ratio test sets the bar to 0 when exp is 0 or worth less than one pixel. Above
            // 999999 both values lose three digits so exp * w stays in int range. Once exp reaches
            // maxExp the full width is kept.
            if (maxExp > exp) {
                if (exp != 0 && maxExp / exp <= w) {
                    if (exp > 999999) {
                        exp /= 1000;
                        maxExp /= 1000;
                    }
                    w = exp * w / maxExp;
                } else {
                    w = 0;
                }
            }
            g.setClip(x, y, w, this.layout[6]);
            cornerSprite.paint(g, this.layout[3], this.layout[4], 0);

            UiHelper.resetClip(g);

            for (int i = 3028; i <= 3035; i++) {
                final Widget slot = this.getEntity(i);
                if (slot.isEnabled()) {
                    topBar.paint(g, slot.x, slot.y, 0);
                }
            }

            if (this.isVisible(3007)) {
                this.miniSprite.paint(g, 0, 0, 0);
                drawItemIcons(g, 88, 62, player);
                if (this.levelSprite != null) {
                    this.levelSprite.paintRegion(g, 0, 76, 61, 9, 9);
                }
                if (this.badgeSprite != null) {
                    this.badgeSprite.paint(g, 16, 79, 0);
                }
                g.setClip(89, 16, hp * 114 / maxHp, 14);
                this.healthIcon.paint(g, 89, 16, 0);
                g.setClip(90, 44, mp * 114 / maxMp, 14);
                this.manaIcon.paint(g, 90, 44, 0);

                UiHelper.resetClip(g);
                this.nameBar.setValue(level);
                // Two-digit levels start 9 px further left.
                this.nameBar.setPosition(65 - (level > 9 ? 9 : 0), 71);
                this.nameBar.paint(g);

                UiHelper.resetClip(g);
            }
        }
    }

    /**
     * Either replaces timerMillis or, with add, moves it forward. timerPaused ends up equal to
     * add, so the per-second step in onInput leaves it true.
     */
    public static void setTimer(long millis, boolean add) {
        if (add)
            timerMillis += millis;
        else
            timerMillis = millis;
        timerPaused = add;
    }

    // Draws up to five effect icons of the actor, skipping plain item entries
    private static void drawItemIcons(final Graphics g, int x, int y, final MapActor actor) {
        // Icons are capped at five, or at the queue size minus one if that is smaller, so a queue
        // of 3 allows 2. Item entries are skipped and take no position. Every other entry is an
        // Object array whose [1] is the sprite, and the sprites are drawn 18 px apart.
        int maxIcons = 5;
        int n = actor.waitQueue.size() - 1;
        if (n <= 5) {
            maxIcons = n;
        }
        int n2 = 0;
        for (int i = 0; i < actor.waitQueue.size() && n2 < maxIcons; i++) {
            if (!(actor.waitQueue.elementAt(i) instanceof Item)) {
                final Sprite sprite = (Sprite) ((Object[]) actor.waitQueue.elementAt(i))[1];
                sprite.paint(g, n2 * 18 + x, y, 0);
                ++n2;
            }
        }
    }

    /**
     * Ticks each MapActor from the last one to the first. Removing the current element during its
     * tick then cannot shift any element still to be visited.
     */
    private static void refreshAll(final Vector vector) {
        for (int i = vector.size() - 1; i >= 0; --i) {
            ((MapActor) vector.elementAt(i)).tick();
        }
    }

    public static void resetCounter() {
        Unit.stepCount = 0;
    }

    public static void setFlag(int mask, boolean enabled) {
        if (enabled) {
            flagBits |= mask;
        } else {
            flagBits &= ~mask;
        }
    }

    /**
     * Enter-game (1605): the world screen, scene 3, replaces the role screens, so enter() lays out
     * the HUD.
     */
    public final void start() {
        ScreenManager.show(3, (byte) 2, this);
    }

    /**
     * Created lazily on first use. Every caller shares this one scene and its static HUD state.
     */
    public static MainScene getInstance() {
        if (instance == null) {
            instance = new MainScene();
        }
        return instance;
    }

    /**
     * Starts the overlay animation at frame 0 and records the mode. paint renders it at the screen
     * centre point each frame and ticks it until the mode's end condition holds.
     */
    public static void onTeamEvent(int mode) {
        (overlaySprite = app.item.Sprite.create(2130000, 0)).setFrame(0, 0);
        overlaySprite.setFlag(1, true);
        effectMode = (byte) mode;
    }

    /**
     * Greys or restores a shortcut icon. Skill slots (upAction 131072) look the skill up in
     * queuedNodes, item slots (32) look the tag up in effects, and any other upAction is left
     * alone. A tag that fails the 219 check gets the plain icon at once. A tag whose tier is above
     * the player's level, or a tag that is not found, counts as unusable. Ids keep the base below
     * 10000000 and add 90000000 for the grey form, so 12345 and 90012345 share the base 12345.
     */
    private static void updateSlotState(ItemSlot slot) {
        Item[] items = null;
        if (slot.upAction == 131072) {
            items = SessionState.findSkill(slot.downAction, SessionState.queuedNodes);
        } else if (slot.upAction == 32) {
            ItemTags tags = SessionState.findTag(slot.downAction, SessionState.effects, false);
            if (tags != null) {
                if (ItemTags.isValidNumber(219, tags.index)) {
                    items = tags.gems;
                    if (tags.tier > SessionState.activePlayer.getLevel())
                        items = null;
                } else {
                    Sprite sprite = slot.getOverlay();
                    setSpriteIdIfChanged(sprite, sprite.spriteId % 10000000);
                    return;
                }
            }
        } else
            return;
        Sprite sprite = slot.getOverlay();
        int spriteId;
        // Usable entries show the normal icon, others the greyed variant
        if (items != null
                && SessionState.activePlayer.canUseItem(items)) {
            spriteId = sprite.spriteId % 10000000;
            setSpriteIdIfChanged(sprite, spriteId);
        } else {
            spriteId = sprite.spriteId % 10000000 + 90000000;
            setSpriteIdIfChanged(sprite, spriteId);
        }
    }

    private static void setSpriteIdIfChanged(Sprite sprite, int spriteId) {
        if (sprite.getSpriteId() != spriteId) {
            sprite.setSpriteId(spriteId);
        }
    }

    /**
     * Draws the map. Unless the map is hidden, it then draws the dark mask, team rows, target
     * frame, progress bar, clock and status lines, corner markers and paintBody, then the chat
     * box, the choice panel frame, the widgets, floating entries, cast gauge, overlay animation
     * and joystick knob. Any exception is swallowed, which only ends that frame's drawing early.
     */
    @Override
    public final void paint(Graphics g) {
        try
        {
            // Paint map
            MapView.getInstance().render(g);
            if (!MapView.hidden) {
                try {
                    // The mask needs BattleController.shadeMode other than -1 and an existing
                    // shadow image. It has its own catch so the rest of the frame still draws if
                    // it fails.
                    if (BattleController.shadeMode != -1 && cacheImage != null) {
                        int halfWidth = cacheImage.getWidth();
                        int halfHeight = cacheImage.getHeight();
                        if (SessionState.activePlayer != null) {
                            AutoWalker player = SessionState.activePlayer;
                            int mapX = MapView.getInstance().toScreenX(player.pixelX);
                            // The player's screen y is raised by the value getTileId returns for
                            // the player's tile before the lit box is placed.
                            int mapY = MapView.getInstance().toScreenY(player.pixelY)
                                    - MapView.getInstance().getTileId(
                                            player.tileX,
                                            player.tileY);
                            // The lit box is twice the image in each direction, centred on the
                            // player's x, with its top one and a half image heights above the
                            // player's y. It is then pushed back inside the screen. With a 100 px
                            // high image and the player at y 400, it spans 250 to 450.
                            int x = mapX - halfWidth;
                            if (x < 0) {
                                x = 0;
                            } else if (halfWidth * 2 + x > GameView.screenWidth) {
                                x = GameView.screenWidth - halfWidth * 2;
                            }
                            int y = mapY - halfHeight * 3 / 2;
                            if (y < 0) {
                                y = 0;
                            } else if (halfHeight * 2 + y > GameView.screenHeight) {
                                y = GameView.screenHeight - halfHeight * 2;
                            }

                            // Darken everything outside the lit area around the player
                            g.setColor(0);
                            // Four black rectangles cover the areas above, below, left and right
                            // of the box, so the map shows only inside it.
                            g.fillRect(0, 0, GameView.screenWidth, y);
                            g.fillRect(0,
                                    halfHeight * 2 + y,
                                    GameView.screenWidth,
                                    GameView.screenHeight - (halfHeight * 2 + y));
                            g.fillRect(0, y, x, halfHeight * 2);
                            g.fillRect(halfWidth * 2 + x, y, GameView.screenWidth
                                    - (halfWidth * 2 + x), halfHeight * 2);
                            // One image fills all four quadrants: drawn as it is at top left, and
                            // with transform codes 2, 1 and 3 at top right, bottom left and bottom
                            // right.
                            g.drawImage(cacheImage, x, y, 0);
                            app.item.Sprite.draw(g, cacheImage, 0, 0, halfWidth,
                                    halfHeight, 2,
                                    x + halfWidth, y, 0);
                            app.item.Sprite.draw(g, cacheImage, 0, 0, halfWidth,
                                    halfHeight, 1,
                                    x, y + halfHeight, 0);
                            app.item.Sprite.draw(g, cacheImage, 0, 0,
                                    halfWidth, halfHeight, 3, x
                                            + halfWidth, y + halfHeight,
                                    0);
                        }
                    }
                } catch (Exception e) {
                }

                if (this.isVisible(3007)) {
                    this.emblemSprite.paint(g, 0, 95, 0);
                    // Team rows need teamSize above 0 and more than one listed member. They show
                    // up to five members other than the player, 29 px apart from y 160. Each row
                    // is an Item array: [0] the member id, [1] the name, [2] the level.
                    if (SessionState.activePlayer != null && Dialogs.teamSize() > 0) {
                        final int id = SessionState.activePlayer.getActorId();
                        final int size = SessionState.teamMembers.size();
                        if (SessionState.teamMembers.size() > 1) {
                            int n = 0;
                            for (int j = 0; j < size && n < 5; ++j) {
                                final Item[] array = (Item[]) SessionState.teamMembers.elementAt(j);
                                if (array[0].getValue() != id) {
                                    final String string = array[1].toString();
                                    final short level = ((NumberValue) array[2]).value;
                                    final int n2 = n * 29 + 160;
                                    final int n3 = n * 0 + 0;
                                    ++n;
                                    this.coinSprite.paint(g, n3 + 0, n2, 0);
                                    this.textBar.setValue(level);
                                    this.textBar.setPosition(((level < 10) ? 4 : 0) + (n3 + 5), n2 + 3);
                                    this.textBar.paint(g);
                                    UiHelper.drawColoredText(g, "" + string, n3 + 45,
                                              n2 + 1, GameStrings.colors[0]);
                                }
                            }
                        }
                    }
                }
                // Target frame for the current actor. Health and energy are clamped to their
                // maxima so the 114 px bars never run past the frame. The rank sprite is 70048 for
                // dirCode 0 and 70049 otherwise, and single-digit levels move 9 px right.
                final MapActor r = MapActor.getCurrentActor();
                if (r != null) {
                    int n8 = this.layout[11];
                    final int k2 = r.getLevel();
                    int n9 = r.getHealth();
                    final int q = r.getMaxHealth();
                    int n10 = r.getEnergy();
                    final int s = r.getMaxEnergy();
                    if (n9 > q) {
                        n9 = q;
                    }
                    if (n10 > s) {
                        n10 = s;
                    }
                    this.frameSprite.paint(g, n8, 0, 0);
                    drawItemIcons(g, n8 + 102, 67, r);
                    final byte x2 = r.getDirCode();
                    if (this.rankSprite == null) {
                        this.rankSprite = new Sprite((x2 == 0) ? 70048 : 70049);
                    } else {
                        this.rankSprite.setSpriteId((x2 == 0) ? 70048 : 70049);
                    }
                    this.rankSprite.paint(g, n8 + 128, 8, 0);
                    g.setClip(n8 + 13, 16, n9 * 114 / q, 14);
                    this.healthIcon.paint(g, n8 + 13, 16, 2);
                    g.setClip(n8 + 37, 44, n10 * 114 / s, 14);
                    this.manaIcon.paint(g, n8 + 37, 44, 2);
                    UiHelper.resetClip(g);
                    this.textBar.setValue(k2);
                    n8 += 120;
                    this.textBar.setPosition(n8 + ((k2 < 10) ? 9 : 0), 71);
                    this.textBar.paint(g);
                }
                // Progress bar for values 0..100. The fill starts |100 - progress| * 91 / 100 px
                // into the bar, so progress 40 starts it 54 px in with 75 of 129 px shown. The
                // marker sprite sits 2 px left of that edge.
                if (MainScene.progress >= 0) {
                    final Sprite[] array = { new Sprite(6003), new Sprite(6004), new Sprite(6005) };
                    final int n2 = GameView.screenWidth - 258 + 91 >> 1;

                    array[1].paint(g, n2, 40, 0);
                    UiHelper.saveClip(g);
                    int n3 = Math.abs(100 - MainScene.progress) * 91 / 100;
                    int n4 = n2 + 38;

                    g.setClip(n4 + n3, 40, 129 - n3, array[0].getHeight());
                    array[0].paint(g, n4, 40, 0);
                    UiHelper.resetClip(g);
                    array[2].paint(g, n4 + n3 - 2, (array[0].getHeight() - array[2].getHeight()) / 2 + 40, 0);
                }
                if (this.isVisible(3009)) {
                    UiHelper.drawPanel(g, SessionState.markers);
                    long currentTimeMillis = System.currentTimeMillis();
                    // Worked case: at 3725 seconds into the day the text is "1:02". That is hour
                    // 1, then "0" because 125 s is under ten minutes, then 2 minutes; the hour is
                    // not padded.
                    if (((currentTimeMillis / 1000L) % 60L) == 0L || MainScene.clockText == null) {
                        // Seconds of the day, shifted by eight hours
                        final long n6 = ((currentTimeMillis + 28800000L) / 1000L) % 86400L;
                        final StringBuffer a7 = UiHelper.appendLong(null, n6 / 3600L);
                        UiHelper.appendString(a7, ":");
                        if (n6 % 3600L < 600L) {
                            UiHelper.appendLong(a7, 0L);
                        }
                        UiHelper.appendLong(a7, n6 % 3600L / 60L);
                        MainScene.clockText = a7.toString();
                    }
                    final String a8 = MainScene.clockText;
                    if (this.isVisible(3009)) {
                        final int n7 = GameView.screenWidth
                                - this.statusSprite.getWidth()
                                - GameStrings.font.stringWidth(a8);
                        this.timeBar.setTextValue(a8);
                        this.timeBar.setPosition(n7, 1);
                        this.timeBar.paint(g);
                    }
                }
                if (!this.isVisible(3007)) {
                    this.footerSprite.paint(g, 0, 0, 2);
                }
                if (!this.isVisible(3022)) {
                    this.footerSprite.paint(g, 0, GameView.screenHeight
                            - this.footerSprite.getHeight() - 10, 3);
                }
                if (!this.isVisible(3020)) {
                    this.footerSprite.paint(g, GameView.screenWidth
                            - this.footerSprite.getWidth(), GameView.screenHeight
                            - this.footerSprite.getHeight() - 10, 1);
                }
                if (!this.isVisible(3009)) {
                    this.footerSprite.paint(g, GameView.screenWidth
                            - this.footerSprite.getWidth(), 0, 0);
                } else {
                    final long currentTimeMillis2 = System.currentTimeMillis();
                    // This block runs only once 400 ms have passed since lastTickTime, and that
                    // time is reset only after 800 ms. The icons and status lines inside therefore
                    // show during the later part of each cycle, which makes them blink.
                    if (currentTimeMillis2 - MainScene.lastTickTime > 400L) {
                        if (ActionHandler.getInstance().unreadCount() > 0 && !this.getEntity(3003).isEnabled()) {
                            this.showEntityById(3003);
                        } else {
                            this.hideEntity(3003);
                        }
                        final Widget h = this.getEntity(3003);
                        // The alert icon shows when the effects list is as long as the player's
                        // option 9. A tap on the box beside 3003 opens the bag under the same
                        // test.
                        if (SessionState.effects.size() == SessionState.activePlayer.getOptionInt(9)) {
                            this.alertSprite.paint(g, h.x
                                    - this.alertSprite.getHeight(), h.y
                                    - this.alertSprite.getHeight(), 0);
                        }
                        if (this.auxSprite != null) {
                            this.auxSprite.paint(g, h.x - this.auxSprite.getWidth() - 16, h.y - this.auxSprite.getHeight() * 2 - 4, 0);
                        }
                        // Status lines are right-aligned against the width of menuLabels[62],
                        // starting one seventh of the screen height plus 15 px down. bottomLine is
                        // drawn first and pushes topLine down one font height.
                        int y2 = GameView.screenHeight / 7 + 15;
                        int x3 = GameView.screenWidth / 24;
                        int x4 = GameView.screenWidth - GameStrings.settings.stringWidth(GameStrings.menuLabels[62]) - x3;

                        if (!MainScene.bottomLine.equals("")) {
                            UiHelper.drawColoredText(g, MainScene.bottomLine, x4, y2, GameStrings.colorPalette[3]);
                            y2 += GameStrings.fontHeight;
                        }
                        if (!MainScene.topLine.equals("")) {
                            UiHelper.drawColoredText(g, MainScene.topLine, x4, y2, GameStrings.colorPalette[4]);
                        }
                        if (currentTimeMillis2 - MainScene.lastTickTime > 800L) {
                            MainScene.lastTickTime = currentTimeMillis2;
                        }
                    }
                }
                this.paintBody(g);

                if (bubbleText != null && bubbleText.getLineCount() > 0 && (this.getEntity(3007).isEnabled())) {
                    bubbleText.paint(g);
                }

                // While panel 3010 is open, its divider and close button use
                // UiHelper.layoutBounds[5] and [6] together with the panel's own y and height.
                ScrollMenu menu = (ScrollMenu) this.getEntity(3010);
                if (menu.isEnabled()) {
                    final short n11 = UiHelper.layoutBounds[5];
                    final short n12 = UiHelper.layoutBounds[6];
                    UiHelper.drawDivider(g, n11, menu.y, n12, menu.height, 2,
                            false);
                    UiHelper.drawCloseButton(g, n11, menu.y, n12, menu.height, 2,
                            false);
                }
                // Widgets are drawn after the HUD background, so they cover it. Floating entries,
                // the cast gauge and the overlay are drawn after them and cover the widgets.
                super.paint(g);

                // Paint floating item entries
                if (ScreenManager.focusIndex == 0) {
                    for (int i = 0; i < messages.size(); ++i) {
                        ((ItemSlot) messages.elementAt(i)).paint(g);
                    }
                }
                final Widget h2 = this.getEntity(3003);
                if (h2 != null && h2.isEnabled()
                        && this.isVisible(3009)) {
                    UiHelper.drawFrameIfSet(
                            this.ringSprite,
                            2,
                            h2.x,
                            h2.y, g);
                }
                BattleController.renderCastGauge(g);
                // A finished overlay is dropped only under its mode's condition. Otherwise it is
                // drawn and advanced one tick per frame, even once it has finished.
                if (MainScene.overlaySprite != null) {
                    if (!MainScene.overlaySprite.isPlaying()
                            && (MainScene.effectMode == 9 || (MainScene.effectMode == 7 && AutoWalker.mount
                                    .getState() != 0))) {
                        MainScene.overlaySprite = null;
                    } else {
                        MainScene.overlaySprite.renderFrame(
                                GameView.screenWidth >> 1,
                                GameView.screenHeight >> 1, g);
                        MainScene.overlaySprite.tick();
                    }
                }

                // The joystick icon is drawn over 3022 while joystickState[6] holds a non-zero
                // direction index.
                if (UiHelper.joystickState[6] > 0) {
                    UiHelper.hudIcons[5].paint(g, this.getEntity(3022).x, this.getEntity(3022).y, 0);
                }
            }
        }
        catch (final Exception ex) {
        }
    }

    /**
     * Joins header and body into one title and opens a dialog whose two result ids are itemId + n
     * and itemId + n2. configure receives them, for example offset 21, which sends the request
     * stored by the menuText[72] choice.
     */
    public final void showMessage(String header, final String body, final byte n, final byte n2) {
        final StringBuffer a = UiHelper.appendString((StringBuffer) null, header);
        UiHelper.appendString(a, body);

        header = a.toString();
        ScreenManager.showDialog(header, "", this.itemId
                + n, this.itemId + n2, false,
                this, null);
    }

    /**
     * Adds a line to the chat box when b is false, or drops its first line when b is true, after
     * building the box if 3007 exists. menuMode sets the visible limit (1 gives 0, 3 gives 4, any
     * other value 2), and trimToHeight applies it after each append. The box is then sized to its
     * content and placed 86 px above the bottom while 3005 is shown, or 10 px otherwise, the same
     * offsets the 3043 toggle uses.
     */
    public final void showBubble(final String s, final boolean b) {
        if (bubbleText == null) {
            if (this.getEntity(3007) == null) {
                return;
            }
            (bubbleText = new ScrollMenu(GameView.screenWidth
                    - this.getEntity(3022).width - 200, 50, 128)).setPosition(
                    this.getEntity(3022).width - 10, 0);
        }

        final int font = (MainScene.menuMode == 1) ? 0 : ((MainScene.menuMode == 3) ? 4 : 2);
        if (bubbleText.getVisibleLimit() != font) {
            bubbleText.setVisibleLimit(font);
        }
        if (!b) {
            bubbleText.appendItem(s);
            bubbleText.trimToHeight(font);
        } else {
            bubbleText.removeFirstItem();
        }
        final int e = bubbleText.getTotalHeight();
        bubbleText.setSize(0, e);
        bubbleText.setPosition(0, GameView.screenHeight - e -
                (this.getEntity(3005).isEnabled() ? 86 : 10));
    }

    /**
     * Shows a titled choice panel: the title fills ScrollMenu 3011, the choices fill ItemGrid
     * 3012, and panel 3010 is sized to both plus 15 px and centred vertically. Before enter() has
     * built the widgets, the call is stored instead, but only when choices are given. While the
     * player is stunned, the text menu is swapped for the grid, whose group onInput reads on
     * confirm.
     */
    public final void showMenu(String s, String[] ss) {
        final ScrollMenu menu = (ScrollMenu) this.getEntity(3011);
        if (menu == null) {
            // Not laid out yet: keep the options until enter()
            if (ss != null) {
                pendingOptions = new String[ss.length + 1];
                pendingOptions[0] = s;
                System.arraycopy(ss, 0, pendingOptions, 1, ss.length);
            }
            return;
        }

        if (SessionState.activePlayer.isStunned(false) && (menu.getTotalHeight() > 0 || ss != null)) {
            this.setVisible(3010, false);
            this.setVisible(3011, false);
            this.setVisible(3012, true);
        }

        if (s != null) {
            menu.clear();
            menu.addDelimitedItems(s);
            menu.setSize(0, menu.getTotalHeight() + 4);
            final ItemGrid grid = (ItemGrid) this.getEntity(3012);
            grid.onResize(0);
            grid.resize(ss.length);
            for (int j = 0; j < ss.length; ++j) {
                grid.addText(ss[j], GameStrings.colorPalette[0], j);
            }
            final Widget panel = this.getEntity(3010);
            panel.height = menu.height + grid.height + 15;
            panel.setPosition(0, GameView.screenHeight - panel.height >> 1);
            menu.setPosition(0, panel.y + 5);
            grid.setPosition(0, menu.height + menu.y + 2);
        }
    }

    /**
     * Handles a notice packet. Byte 4 and string 6 go to Dialogs.showNotice, and byte 5 picks the
     * kind; kind 3 also caps text field 6005 at short 3 when that is positive. Every accepted
     * packet calls ScreenManager.show for scene 6 first, whatever its kind. Kind 100 turns
     * allowEvents off, so later packets are ignored until scene 6 is gone or hidden.
     */
    public final void handlePacket(final ParamList paramList) {
        if (ScreenManager.findByType(6) == null) {
            allowEvents = true;
        }
        // and while scene 6 is a page only asked for (GameHud.open pushes it hidden, a world map point's page; its 100
        // shows it): a page shown blocks them
        if (ScreenManager.findByType(6) != null && !ScreenManager.findByType(6).isEnabled()) {
            allowEvents = true;
        }
        if (!allowEvents) {
            return;
        }
        final byte a = paramList.getByte(4);
        final byte b = paramList.getByte(5);
        final String d = paramList.getString(6);
        final GameScene a2 = ScreenManager.show(6, (byte) 1, new GameScene());
        switch (b) {
            case 1: {
                chatHelper.showNotice(0, a, d);
                break;
            }
            case 2: {
                chatHelper.showNotice(3, a, d);
                break;
            }
            case 3: {
                chatHelper.showNotice(2, a, d);
                final short b2 = paramList.getShort(3);
                if (b2 > 0) {
                    ((TextField) a2.getEntity(6005)).setMaxLength(b2);
                }
                break;
            }
            case 100: {
                GameView.setBusy(false, false);
                allowEvents = false;
                chatHelper.showNotice(1, a, "");
                ScreenManager.closeType(50);
                // If the scene 6 just shown is still hidden, a fresh one is created and its entry
                // list is filled.
                if (!a2.isEnabled()) {
                    final GameScene b3 = ScreenManager.create(6);
                    chatHelper.loadEntryList(b3);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Value 1 turns on the aux icon that paint draws left of entity 3003, and a tap on it shows
     * notice 36. Any other value removes it.
     */
    public final void setMode(final byte b) {
        if (b == 1) {
            this.auxSprite = new Sprite(40025);
        } else {
            this.auxSprite = null;
        }
    }

    /**
     * Per-frame update and input router. While the HUD menu is open, d-pad keys go to the menu and
     * never walk the player. A confirm on a focused HUD widget (upAction neither -1 nor 3012) runs
     * that widget's action. Otherwise the frame update runs: entries move, timers advance,
     * cooldowns age, actors tick, the player handles keys, and taps are hit-tested against the HUD
     * before they can walk. Exceptions in the update are swallowed.
     */
    @Override
    public final void onInput(int keyCode, int action, int pointerX, int pointerY) {
        if (keyCode != 0 && (keyCode == GameStrings.keyBytes[2] || keyCode == GameStrings.keyBytes[3]
                || keyCode == GameStrings.keyBytes[4] || keyCode == GameStrings.keyBytes[5]) && this.isVisible(3019)) {
            // the HUD's menu (3009) open: the d-pad moves its focus (3015 推荐玩法, 3016 NPC列表, the list 3017 and its
            // rows, Close 3021) as in a window, and a drag (up / down, ScreenManager.updateScreens) scrolls its list;
            // neither walks the player
            if (GameView.keyPressed != keyCode) {
                // a drag's key (ScreenManager.updateScreens: one a row the finger moved, no key pressed, also after the
                // finger is lifted) walks the list as in a window, and stops at its ends: no wrap, no focus moved away
                this.setCurrent(3017);
                if (this.focus.getAction(keyCode) != -1) keyCode = 0;
            }
            // After the menu gets the key, keyCode and action are cleared, so the player code
            // below sees no input.
            super.onInput(keyCode, action, -1, -1);
            keyCode = 0;
            action = 0;
        }
        if (this.upAction != -1
                && this.upAction != 3012 && action == GameStrings.keyCodes[6]) {
            if (this.upAction == 3005) {
                chatHelper.showPage(0);
            } else if (this.upAction == 3009) {
                this.setVisible(3019, true);
                this.setVisible(3015, true);
                this.setVisible(3016, true);
                this.setVisible(3017, true);
                this.setVisible(3021, true);
                this.setCurrent(3015);
                return;
            } else if (this.upAction == 3006) {
                Dialogs.openChannel(1);
            } else if (this.upAction == 3007) {
                ActionHandler.getInstance().createChatWindow(
                        (ActionHandler.getInstance().unreadCount() > 0) ? GameStrings.menuText[12] : null);
            } else if (this.upAction == 3008) {
                this.onRescue();
            } else if (this.upAction == 3013) {
                SessionState.activePlayer.stopWith(true, -1);
            } else if (this.upAction == 3021) {
                this.hideMenus();
            } else if (this.upAction == 3017) {
                // List groups 0..8 open quests, inventory page 22, the bag, channel 2, the guild
                // (or guild creation without a guild id), skills, channel 1, the mode screen and
                // panel 36. The menu closes afterwards.
                switch (((ListBox) this.focus).getGroup()) {
                    case 0: {
                        ActionHandler.getInstance();
                        ActionHandler.openQuests();
                        break;
                    }
                    case 1: {
                        GameHud.setupInventoryPage(null, 22, 0);
                        break;
                    }
                    case 2: {
                        ActionHandler.getInstance().openBag();
                        break;
                    }
                    case 3: {
                        Dialogs.openChannel(2);
                        break;
                    }
                    case 4: {
                        if (SessionState.activePlayer.getGuildId() == 0) {
                            GameHud.openGuildCreate((GameScene) null, 12);
                            break;
                        }
                        GameHud.openGuild();
                        break;
                    }
                    case 5: {
                        ActionHandler.getInstance();
                        ActionHandler.openSkills();
                        break;
                    }
                    case 6: {
                        Dialogs.openChannel(1);
                        break;
                    }
                    case 7: {
                        Dialogs.openModeScreen(null, 0, 0);
                        break;
                    }
                    case 8: {
                        ActionHandler.getInstance().openPanel(36);
                        break;
                    }
                    default:
                        break;
                }
                this.hideMenus();
            } else if (this.upAction == 3015) {
                ParamList.getInstance();
                // This is the same 2032 request that the actionText[67] menu choice sends in
                // configure.
                ParamList.send(2032, new NumberValue((short) 0),
                        new NumberValue((short) 0),
                        new IntValue(150002), new NumberValue((short) 0),
                        new ByteMessage((byte) 0), new ByteMessage((byte) 102),
                        new StringValue(""));
                this.hideMenus();
            } else if (this.upAction == 3016) {
                chatHelper.openStore(0);
                this.hideMenus();
            } else if (this.upAction == 3040) {
                this.toggleGroup(this.upAction, new int[]{7});
            } else if (this.upAction == 3041) {
                this.toggleGroup(this.upAction, new int[]{9});
            } else if (this.upAction == 3042) {
                this.toggleGroup(this.upAction, new int[]{22});
            } else if (this.upAction == 3043) {
                this.toggleGroup(this.upAction,
                        new int[]{5, 8, 20, 28, 29, 30, 31, 32, 33, 34, 35, 36});
                // After the bottom group toggles, the chat box moves to match: 86 px up when the
                // group shows again (leftAction 0), 10 px when it is hidden.
                if (MainScene.bubbleText != null)
                    MainScene.bubbleText.setPosition(0, GameView.screenHeight - MainScene.bubbleText.getTotalHeight() -
                        ((this.getEntity(this.upAction).leftAction == 0) ? 86
                        : 10));
            } else if (this.upAction >= 3028) {
                ActionHandler.getInstance().openPanel(this.upAction % 1000);
            }
            // Focus returns to the grid if it is shown, otherwise to nothing.
            this.setCurrent(this.getEntity(3012).isEnabled() ? 3012 : -1);
        } else {

            try {
                // In game states whose tens are 64 or whose units are 4, any action other than the
                // four directions is dropped along with its key, and pointer input is ignored.
                if (GameView.gameState / 10 == 64 || GameView.gameState % 10 == 4) {
                    if (action != 0 && action != GameStrings.keyCodes[2] && action != GameStrings.keyCodes[3]
                            && action != GameStrings.keyCodes[4] && action != GameStrings.keyCodes[5]) {
                        action = 0;
                        keyCode = 0;
                    }
                    pointerY = -1;
                    pointerX = -1;
                }

                cacheHelper.update();
                // Move floating entries towards their targets
                for (int n4 = this.messages.size() - 1; n4 >= 0; --n4) {
                    final ItemSlot slot = (ItemSlot) this.messages
                            .elementAt(n4);
                    final int n6 = slot.rightAction - slot.y;
                    final int n5 = slot.upAction - slot.x;
                    // Each step covers a seventh of the remaining distance plus that distance mod
                    // 2, so moving from x 30 towards 100 the first step is 70 / 7 + 0 = 10. An
                    // entry is removed once both distances are under 10 px. The target comes from
                    // upAction and rightAction, set by addEntry.
                    slot.x += n5 / 7 + n5 % 2;
                    slot.y += n6 / 7 + n6 % 2;
                    if (Math.abs(n5) < 10 && Math.abs(n6) < 10) {
                        this.messages.removeElement(slot);
                    }
                }
                final long currentTimeMillis = System.currentTimeMillis();
                // Once the timer base is more than a second old, it advances by exactly 1000 ms
                // per pass rather than jumping to the current time.
                if (MainScene.timerMillis != 0L
                        && currentTimeMillis - MainScene.timerMillis > 1000L) {
                    setTimer(1000L, true);
                }
                // lastActionTime 1 means no action window is open. A value of 0 opens one at the
                // current time, and after cooldownWindow ms it returns to 1. checkTimers uses the
                // stored start as the start of new cooldowns.
                if (BattleController.lastActionTime != 1L) {
                    if (BattleController.lastActionTime == 0L) {
                        BattleController.lastActionTime = currentTimeMillis;
                    } else if (currentTimeMillis - BattleController.lastActionTime > BattleController.cooldownWindow) {
                        BattleController.lastActionTime = 1L;
                    }
                }
                // Each cooldown row in listQ holds its start time at [22] and its length in ms at
                // [13]. It updates the first matching slot not yet matched this frame: leftAction
                // becomes the slot height times the remaining share (40 px, 3000 ms, 1000 ms
                // elapsed gives 40 * 2000 / 3000 = 26), or -1 with resetModel once expired.
                // Expired or unstarted rows are zeroed and removed, walking backwards so removal
                // skips nothing.
                if (SessionState.listQ.size() > 0) {
                    final Vector<ItemSlot> vector = new Vector<ItemSlot>();
                    for (int n7 = 3028; n7 <= 3035; ++n7) {
                        final ItemSlot slot2 = (ItemSlot) this.getEntity(n7);
                        if (slot2 != null
                                && (slot2.upAction == 131072 || slot2.upAction == 32)) {
                            vector.addElement(slot2);
                        }
                    }

                    for (int n8 = SessionState.listQ.size() - 1; n8 >= 0; --n8) {
                        final Item[] array = (Item[]) SessionState.listQ.elementAt(n8);
                        final long a = ((LongValue) array[22]).value;
                        if (a != 0L) {
                            final int b2 = array[13].getValue();
                            final int n9 = Math.abs(b2) - (int) (currentTimeMillis - a);
                            if (array[1] != null) {
                                // Rows whose [3] is a ByteMessage are skills, matched on [1]. All
                                // others are items, matched on [3].
                                final int n10 = (array[3] instanceof ByteMessage) ? 131072
                                        : 32;
                                final int n11 = (array[3] instanceof ByteMessage) ? array[1]
                                        .getValue() : array[3].getValue();
                                for (int k = vector.size() - 1; k >= 0; k--) {
                                    final ItemSlot slot3 = (ItemSlot) vector
                                            .elementAt(k);
                                    if (slot3 != null
                                            && slot3.upAction == n10
                                            && slot3.downAction == n11) {
                                        if (n9 >= 0) {
                                            slot3.leftAction = slot3.height
                                                    * n9 / b2;
                                        } else {
                                            slot3.leftAction = -1;
                                            slot3.resetModel();
                                        }
                                        vector.removeElement(slot3);
                                    }
                                }
                            }
                            if (n9 >= 0) {
                                continue;
                            }
                        }
                        array[13].setValue(0);
                        array[22].setValue(0);
                        SessionState.listQ.removeElement(array);
                    }
                }
                final AutoWalker activePlayer = SessionState.activePlayer;
                if (activePlayer != null) {
                    final byte m = Dialogs.teamSize();
                    // Nodes and buildings tick before the player does.
                    refreshAll(SessionState.nodes);
                    refreshAll(SessionState.buildings);
                    activePlayer.tick();
                    // Auto-potion: uses the configured potion once HP or MP fell below its threshold.
                    BattleController.handleSkillInput(activePlayer);
                    // Keys drive the player only when the grid is not focused and the player is
                    // not stunned. With no path and state other than 6, the key goes straight to
                    // handleKey. On a path, a primary key with the navigation bar closed stops the
                    // walk and is handled again. Any other case counts as handled.
                    if (this.upAction != 3012
                            && !activePlayer.isStunned(false)) {
                        BattleController.tryStartSkill(activePlayer, keyCode);
                        boolean handled;
                        if (activePlayer.state != 6
                                && (activePlayer.path == null || activePlayer.path.size() == 0)) {
                            handled = activePlayer.handleKey(keyCode);
                        } else if (UiHelper.isPrimaryIcon(keyCode) && activePlayer.path != null && !isPanelOpen()) {
                            activePlayer.stopWith(true, -1);
                            handled = activePlayer.handleKey(keyCode);
                        } else {
                            handled = true;
                        }
                        // Slot greying is refreshed only when the key was handled and the player
                        // has moved since the last check.
                        if (handled && activePlayer.hasMovedSince(false)) {
                            this.refreshSlots();
                        }
                        // In state 1, an unhandled key stops the move, and the view recentres on
                        // the player every frame.
                        if (activePlayer.state == 1) {
                            if (!handled) {
                                activePlayer.stopMove();
                            }
                            MapView.getInstance().centerOnPoint(
                                    activePlayer.pixelX,
                                    activePlayer.pixelY, true);
                        }
                    }
                    // With teamSize 0, autoFight pings the server every frame. With teamSize 1 and
                    // autoTeam set, autoCollect runs while fewer than nine members are listed.
                    if (AutoWalker.autoFight
                            && m == 0) {
                        chatHelper.pingServer();
                    }
                    if (m == 1
                            && GameStrings.autoTeam
                            && SessionState.teamMembers.size() < 9) {
                        chatHelper.autoCollect();
                    }
                    // keyCodes[1] opens the main popup. keyCodes[6] confirms, unless the last key
                    // was keyBytes[14].
                    if (action == GameStrings.keyCodes[1]) {
                        showPopupMenu(1);
                    } else {
                        if (action == GameStrings.keyCodes[6]
                                && GameView.lastKeyCode != GameStrings.keyBytes[14]) {
                            // While stunned, a confirm on the grid sends the chosen group over
                            // 1049 and marks the view busy. Group 1 first asks for confirmation
                            // with offset 8, and configure then sends the same request with choice
                            // 1.
                            if (SessionState.activePlayer.isStunned(false)) {
                                if (this.upAction == 3012) {
                                    final int a4 = ((ItemGrid) this.getEntity(3012)).getGroup();
                                    if (a4 == 1) {
                                        ScreenManager.showDialog("是否确定选择"
                                                        + ((ItemGrid) this.getEntity(3012)).getText(), "",
                                                        this.itemId + 8, -1, false, this, null);
                                        return;
                                    }
                                    ParamList.getInstance();
                                    ParamList.send(1049, new NumberValue((short) 1),
                                            new ByteMessage((byte) a4),
                                            new IntValue(SessionState.activePlayer.getActorId()));
                                    GameView.setBusy(true, false);
                                }
                                return;
                            }
                            // When not stunned, a confirm acts on the current target through
                            // onRescue.
                            this.onRescue();
                            return;
                        }
                        if (action == GameStrings.keyCodes[0] && this.isVisible(3019)) {
                            // the HUD's menu (3009) open: back closes it, as its Close (3021) does
                            this.hideMenus();
                            this.setCurrent(this.getEntity(3012).isEnabled() ? 3012 : -1);
                        } else
                        if (action == GameStrings.keyCodes[0]) {
                            // Back stops a walk first. Next, with move flag 0x10 set, it clears a
                            // target that is not the player. Only then does it open popup 2.
                            if (SessionState.activePlayer.path != null) {
                                SessionState.activePlayer.stopWith(true, -1);
                            } else if ((AutoWalker.moveFlags & 0x10) != 0x0
                                    && MapActor.getCurrentActorId() != -1
                                    && MapActor.getCurrentActorId() != SessionState.activePlayer
                                            .getActorId()) {
                                MapActor.setCurrentActor(null);
                            } else {
                                showPopupMenu(2);
                            }
                        } else if (this.upAction == 3012) {
                            this.focus.onInput(keyCode, action, pointerX, pointerY);
                        }
                    }
                    // Taps with no key are tested in this order: the unread ring at 3003, the
                    // portrait, the mail corner, the bag alert, the aux icon, the target frame,
                    // the main-action box, and last the map. Only a tap that hits none of the
                    // others can walk.
                    if (keyCode == 0
                            && action == 0
                            && GameView.isInBounds(pointerX, pointerY)) {
                        final Widget h_4 = this.getEntity(3003);
                        if (ActionHandler.getInstance().unreadCount() > 0
                                && pointerX > h_4.x
                                && pointerX < h_4.x + this.ringSprite.getWidth()
                                && pointerY > h_4.y && pointerY < h_4.y + this.ringSprite.getHeight()) {
                            ActionHandler.getInstance().createChatWindow(
                                    (ActionHandler.getInstance().unreadCount() > 0) ? GameStrings.menuText[12] : null);
                        } else if (this.isVisible(3007)
                                && UiHelper.isInsideRect(pointerX, pointerY, 1,
                                        this.miniSprite.getWidth(), 1,
                                        this.miniSprite.getHeight())) {
                            Dialogs.showInfo(null, 0, new IntValue(
                                    SessionState.activePlayer.getActorId()));
                        } else if (this.isVisible(3009)
                                && UiHelper.unreadMail > 0
                                && UiHelper.isInsideRect(pointerX, pointerY,
                                        GameView.screenWidth - this.layout[15],
                                        GameView.screenWidth,
                                        1,
                                        this.layout[16])) {
                            chatHelper.openMailbox(null);
                        } else if (this.isVisible(3009)
                                && SessionState.effects.size() == SessionState.activePlayer
                                        .getOptionInt(9)
                                && UiHelper.isInsideRect(
                                        pointerX,
                                        pointerY,
                                        this.layout[17],
                                        GameView.screenWidth,
                                        this.layout[18]
                                                - this.layout[19],
                                        this.layout[18])) {
                            ActionHandler.getInstance().openBag();
                        } else if (this.isVisible(3009)
                                && this.auxSprite != null
                                && UiHelper.isInsideRect(pointerX,
                                        pointerY,
                                        this.layout[17] - 16,
                                        this.layout[17] + 16,
                                        this.layout[18]
                                                - this.layout[19]
                                                * 2 - 4,
                                        this.layout[18]
                                                - this.layout[19])) {
                            ScreenManager.showMessage(GameStrings.notices[36]);
                        } else if (MapActor.getCurrentActor() != null
                                && UiHelper.isInsideRect(pointerX, pointerY,
                                        this.layout[11],
                                        this.layout[11] + this.layout[13],
                                        this.layout[12],
                                        this.layout[12] + this.layout[14])) {
                            ActionHandler.handleCurrentActivity();
                        } else if (this.isVisible(3007)
                                && UiHelper.isInsideRect(pointerX, pointerY, this.layout[7],
                                        this.layout[8], this.layout[9],
                                        this.layout[10])) {
                            handleMainAction();
                        } else if (!activePlayer.isStunned(false)
                                && !isPanelOpen()
                                && !MapView.getInstance().pickAt(
                                        MapView.getInstance().pixelX + pointerX,
                                        MapView.getInstance().pixelY + pointerY)
                                && !UiHelper.isInsideRect(pointerX, pointerY,
                                        0, GameView.screenWidth,
                                        MapView.viewHeight,
                                        GameView.screenHeight)
                                && activePlayer.canSwitch(false)) {
                            // Walk or turn towards the tapped tile
                            BattleController.tryStartSkill(activePlayer, GameStrings.keyBytes[2]);
                            final TilePoint e = MapView.getInstance().screenToTile(pointerX, pointerY);
                            // Status flag 4 blocks the move, and flag 512 only turns the player to
                            // face the tile. Otherwise the player walks there with manualMove set.
                            // The cursor moves to the tile in every case.
                            if (!activePlayer.hasStatusFlag(4)) {
                                if (activePlayer.hasStatusFlag(512)) {
                                    activePlayer.setState(activePlayer.state,
                                            MapActor.facingFromDelta(activePlayer.pixelX, activePlayer.pixelY, e.x, e.y));
                                } else {
                                    AutoWalker.manualMove = true;
                                    activePlayer.walkTo(e.x, e.y, false, null);
                                }
                            }
                            MapView.getInstance().moveCursor(e.x, e.y);
                        }
                    }
                    this.updatePosition(false);

                    // Periodic garbage collection and bubble refresh
                    if (System.currentTimeMillis() - this.lastAutoSave > 30000L) {
                        this.lastAutoSave = System.currentTimeMillis();
                        System.gc();
                        this.showBubble("", true);
                        return;
                    }
                }
                return;
            } catch (final Exception ex) {
            }
        }
    }

    /**
     * Queues a floating pickup entry that onInput moves from (x, y) to (targetX, targetY). Its
     * widget id follows the last entry's and restarts at 3100 once the last reaches 3999, so 3105
     * gives 3106. upAction and rightAction carry the target, downAction the item id, and
     * leftAction amount * 10000.
     */
    public final void addEntry(final int itemId, final int amount, int x, int y,
            final int targetX, final int targetY) {
        final ItemSlot slot = new ItemSlot("", 0, 0);
        if (this.messages.size() > 0 && (slot.itemId = ((ItemSlot) this.messages.lastElement()).getItemId()) < 3999) {
            slot.itemId++;
        } else {
            slot.itemId = 3100;
        }
        slot.downAction = itemId;
        slot.leftAction = amount * 10000;
        slot.upAction = targetX;
        slot.rightAction = targetY;
        // Offset entries that would start on top of an existing one
        for (int i = 0, size = this.messages.size(); i <= size - 1; ++i) {
            final ItemSlot slot3 = (ItemSlot) this.messages
                    .elementAt(i);
            if (slot3.x == x
                    && slot3.y == y) {
                x += (size - i) * 10;
                y -= (size - i) * 10;
                if (x > GameView.screenWidth) {
                    x = GameView.screenWidth;
                }
                if (y < 0) {
                    y = 0;
                }
                break;
            }
        }
        slot.x = (short) x;
        slot.y = (short) y;
        slot.setStyle(16, true);
        slot.setOverlay(ItemTags.cardFromIndex(itemId));
        slot.setCount(amount);

        this.messages.addElement(slot);
    }

    /**
     * Takes popup choices (n 1789450000) and dialog results (n in the 3000s). A choice is read
     * back as text from loadBannerText(0) and tested group by group. A match either opens a
     * submenu through showScrollMenu or closes the panels; unmatched text falls through to the
     * next group. Results switch on n % 1000, and several send SessionState.pendingTarget and then
     * clear it. If nothing consumed the event, a walking player outside state 3 stops, unless the
     * widget is 3001.
     */
    @Override
    public final void configure(final int n, final Widget widget) {
        final int o = widget.getItemId();
        boolean consumed = true;
        if (n == 1789450000) {
            final String a = ServerConnection.loadBannerText(0);
            // An empty choice is not consumed, so the walk-stop rule at the end applies to it.
            if (!a.equals("")) {
                String[] options = null;
                boolean handled = true;
                if (a.equals(GameStrings.menuText[106])) {
                    ActionHandler.getInstance().openBag();
                } else if (a.equals(GameStrings.menuText[63])) {
                    options = new String[] { GameStrings.menuLabels[107], GameStrings.menuTexts[48], GameStrings.menuTexts[60], GameStrings.menuTexts[66], GameStrings.menuLabels[17], GameStrings.menuTexts[12] };
                } else if (a.equals(GameStrings.actionText[52])) {
                    SceneController.getInstance().createScene();
                } else if (a.equals(GameStrings.actionText[73])) {
                    handleMainAction();
                } else if (a.equals(GameStrings.actionText[92])) {
                    if (SessionState.activePlayer.getGuildId() == 0) {
                        GameHud.openGuildCreate((GameScene) null, 12);
                    } else {
                        GameHud.openGuild();
                    }
                } else if (a.equals(GameStrings.menuText[115])) {
                    options = new String[] { GameStrings.actionText[79], GameStrings.actionText[53], GameStrings.actionText[86] };
                } else if (a.equals(GameStrings.menuText[31])) {
                    options = new String[] { GameStrings.actionText[67], GameStrings.actionText[103], GameStrings.actionText[69] };
                } else if (a.equals(GameStrings.menuText[58])) {
                    ActionHandler.getInstance().createChatWindow((ActionHandler.getInstance().unreadCount() > 0) ? GameStrings.menuLabels[12] : null);
                } else {
                    handled = false;
                }
                if (handled) {
                    if (options != null) {
                        ServerConnection.getInstance();
                        ServerConnection.showScrollMenu(options, this);
                    } else {
                        ServerConnection.clearPanels();
                    }
                }
                if (!handled) {
                    handled = true;
                    if (a.equals(GameStrings.menuText[107])) {
                        Dialogs.showInfo(null, 0, new IntValue(SessionState.activePlayer.getActorId()));
                    } else if (a.equals(GameStrings.actionText[48])) {
                        ActionHandler.getInstance();
                        ActionHandler.openSkills();
                    } else if (a.equals(GameStrings.actionText[60])) {
                        ActionHandler.getInstance();
                        ActionHandler.openQuests();
                    } else if (a.equals(GameStrings.actionText[66])) {
                        ActionHandler.getInstance();
                        ActionHandler.openWindow(null, 0);
                    } else if (a.equals(GameStrings.menuText[17])) {
                        GameHud.setupInventoryPage(null, 1, 0);
                    } else if (a.equals(GameStrings.actionText[12]) || a.equals(GameStrings.actionText[12].substring(0, 2))) {
                        GameHud.trade(a.equals(GameStrings.menuTexts[12].substring(0, 2)) ? SessionState.selectedPlayer.getActorId() : SessionState.activePlayer.getActorId());
                    } else if (a.equals(GameStrings.actionText[79])) {
                        Dialogs.makeEntryFor(null, 0);
                    } else if (a.equals(GameStrings.actionText[53])) {
                        GameHud.openRelations();
                    } else if (a.equals(GameStrings.actionText[86])) {
                        ActionHandler.setOptionLabels(ScreenManager.create(38), 0, 38002);
                        ParamList.getInstance();
                        ParamList.send(1132, new NumberValue((short) 28));
                    } else if (a.equals(GameStrings.actionText[103])) {
                        GameHud.setupInventoryPage(null, 22, 0);
                    } else if (a.equals(GameStrings.actionText[69])) {
                        Dialogs.openModeScreen(null, 0, 0);
                    } else if (a.equals(GameStrings.actionText[67])) {
                        ParamList.getInstance();
                        ParamList.send(2032, new NumberValue((short) 0), new NumberValue((short) 0), new IntValue(150002), new NumberValue((short) 0), new ByteMessage((byte) 0), new ByteMessage((byte) 102), new StringValue(""));
                    } else {
                        handled = false;
                    }
                    if (handled) {
                        ServerConnection.clearPanels();
                    }
                }
                if (!handled) {
                    String[] subOptions = null;
                    handled = true;
                    if (GameStrings.actionText[17].equals(a)) {
                        chatHelper.openStore(0);
                    } else if (a.equals(GameStrings.menuText[81])) {
                        subOptions = new String[] { GameStrings.menuLabels[79], GameStrings.menuTexts[39] };
                    } else {
                        handled = false;
                    }
                    if (handled) {
                        if (subOptions != null) {
                            ServerConnection.getInstance();
                            ServerConnection.showScrollMenu(subOptions, this);
                        } else {
                            ServerConnection.clearPanels();
                        }
                    }
                }
                if (!handled) {
                    handled = true;
                    if (a.equals(GameStrings.menuText[79])) {
                        chatHelper.openStore(1);
                    } else if (a.equals(GameStrings.actionText[39])) {
                        chatHelper.openMailbox(null);
                    } else if (a.endsWith(GameStrings.actionText[89])) {
                        if (SessionState.activePlayer.getOptionInt(41) == 1) {
                            Dialogs.openChannel(0);
                        } else {
                            Dialogs.openChannel(1);
                        }
                    } else {
                        handled = false;
                    }
                    if (handled) {
                        ServerConnection.clearPanels();
                    }
                }
                if (!handled) {
                    handled = true;
                    if (a.equals(GameStrings.menuText[2])) {
                        Dialogs.showInfo(null, 10, new IntValue(SessionState.selectedPlayer.getActorId()));
                    } else if (a.equals(GameStrings.menuText[23])) {
                        ServerConnection.showErrorDialog(SessionState.selectedPlayer.getActorId(), SessionState.selectedPlayer.getLabel());
                    } else if (a.equals(GameStrings.menuText[12])) {
                        ActionHandler.getInstance().openChatWith(SessionState.selectedPlayer.getLabel(), "");
                    } else if (GameStrings.menuText[22].equals(a)) {
                        // Several player actions check selectedPlayer for null, because popups 1
                        // and 2 clear it.
                        if (SessionState.selectedPlayer != null) {
                            Dialogs.sendSummonRequest(new IntValue(SessionState.selectedPlayer.getActorId()));
                        }
                    } else if (a.equals(GameStrings.actionText[153])) {
                        if (SessionState.selectedPlayer != null) {
                            ActionHandler.checkAction(SessionState.selectedPlayer.getActorId(), 2);
                        } else {
                            ActionHandler.getInstance().openItemWindow(null, 5, 2);
                        }
                    } else if (a.equals(GameStrings.menuText[20])) {
                        if (SessionState.selectedPlayer != null) {
                            ParamList.getInstance();
                            ParamList.send(1056, new NumberValue((short) 1), new IntValue(SessionState.selectedPlayer.getActorId()));
                        } else {
                            ActionHandler.getInstance().openItemWindow(null, 5, 1);
                        }
                    } else if (a.equals(GameStrings.menuText[72])) {
                        // Stores the target and asks for confirmation. The answer comes back as
                        // offset 21, which sends it with 1132 sub 26.
                        if (SessionState.selectedPlayer != null) {
                            this.showMessage("", "" + GameStrings.notices[272] + SessionState.selectedPlayer.getLabel(), (byte) 21, (byte) 22);
                            SessionState.pendingTarget = new IntValue(SessionState.selectedPlayer.getActorId());
                        }
                    } else if (a.equals(GameStrings.actionText[55])) {
                        ParamList.getInstance();
                        ParamList.send(1132, new NumberValue((short) 4), new IntValue(SessionState.selectedPlayer.getActorId()));
                    } else if (a.equals(GameStrings.actionText[56])) {
                        ParamList.getInstance();
                        ParamList.send(1132, new NumberValue((short) 1), new IntValue(SessionState.selectedPlayer.getActorId()));
                    } else {
                        handled = false;
                    }
                    if (handled) {
                        ServerConnection.clearPanels();
                    }
                }
            } else {
                consumed = false;
            }
        } else if (n / 1000 == 3) {
            // Offsets are the ones that dialogs built on this scene's itemId report, such as 7
            // from onRescue and 8 from the stunned choice.
            switch (n % 1000) {
                case 7: {
                    ParamList.getInstance();
                    ParamList.send(1049, new NumberValue((short) 1), new ByteMessage((byte) 0), new IntValue(MapActor.getCurrentActorId()));
                    GameView.setBusy(true, false);
                    break;
                }
                case 8: {
                    ParamList.getInstance();
                    ParamList.send(1049, new NumberValue((short) 1), new ByteMessage((byte) 1), new IntValue(SessionState.activePlayer.getActorId()));
                    GameView.setBusy(true, false);
                    break;
                }
                case 10: {
                    ParamList.getInstance();
                    ParamList.send(1023, new NumberValue((short) 9));
                    ParamList.getInstance();
                    ParamList.send(1023, new NumberValue((short) 11), new IntValue(SessionState.activePlayer.getActorId()));
                    ScreenManager.closeType(43);
                    break;
                }
                case 12: {
                    Dialogs.leaveTeam();
                    break;
                }
                case 47:
                case 56: {
                    SessionState.pendingTarget = null;
                    break;
                }
                case 14: {
                    Dialogs.markDone(SessionState.activePlayer.getActorId());
                    break;
                }
                case 46: {
                    ParamList.getInstance();
                    ParamList.send(1403,
                            new NumberValue((short) 18),
                            new IntValue(ActionHandler.getInstance().items2[1].getValue()),
                            (IntValue) SessionState.pendingTarget, new IntValue(0),
                            new IntValue(ActionHandler.getInstance().items2[4].getValue()),
                            new ByteMessage(
                                    (byte) (ActionHandler.getInstance().items2[5].getValue())),
                            new IntValue(ActionHandler.getInstance().items2[6].getValue()),
                            new ByteMessage(
                                    (byte) (ActionHandler.getInstance().items2[7].getValue())),
                            new ByteMessage(
                                    (byte) (ActionHandler.getInstance().items2[8].getValue())));
                    ActionHandler.getInstance().items2 = null;
                    SessionState.pendingTarget = null;
                    break;
                }
                case 26: {
                    ParamList.getInstance();
                    ParamList.send(1107, new NumberValue((short) 25),
                            (IntValue) SessionState.pendingTarget);
                    SessionState.pendingTarget = null;
                    break;
                }
                case 30: {
                    Dialogs.confirmed = true;
                    break;
                }
                case 31: {
                    ParamList.getInstance();
                    ParamList.send(1158, new ByteMessage((byte) 6),
                            new IntValue(SessionState.activePlayer.getActorId()),
                            SessionState.pendingTarget);
                    SessionState.pendingTarget = null;
                    break;
                }
                case 21: {
                    ParamList.getInstance();
                    ParamList.send(1132, new NumberValue((short) 26),
                            SessionState.pendingTarget);
                    SessionState.pendingTarget = null;
                    break;
                }
                // Offsets 52 and 53 send the same request, with a flag of 0 or 1 taken from the
                // offset.
                case 52:
                case 53: {
                    ParamList.getInstance();
                    ParamList.send(1170, new NumberValue((short) 0),
                            SessionState.pendingTarget,
                            new ByteMessage((byte) (n % 1000 - 52)));
                    SessionState.pendingTarget = null;
                    break;
                }
                case 25: {
                    ParamList.getInstance();
                    ParamList.send(1107, new NumberValue((short) 30),
                            (IntValue) SessionState.pendingTarget);
                    SessionState.pendingTarget = null;
                    break;
                }
                case 29: {
                    ParamList.getInstance();
                    ParamList.send(1157, new NumberValue((short) 3),
                            new IntValue(SessionState.activePlayer.getActorId()),
                            SessionState.pendingTarget);
                    SessionState.pendingTarget = null;
                    break;
                }
                case 50: {
                    Dialogs.reply(1);
                    break;
                }
                case 55: {
                    ParamList.getInstance();
                    ParamList.send(1176, new ByteMessage((byte) 4), SessionState.pendingTarget);
                    SessionState.pendingTarget = null;
                    break;
                }
                case 6: {
                    // Result 6 sends scene 1's stored row. Its [2] is zeroed, its last element
                    // takes field 1003's text when that field is shown, and the row is sent as it
                    // is. A 1023/55 request also records the send time under id [3] in uiCache.
                    final GameScene d = ScreenManager.findByType(1);
                    final Item[] e = (Item[]) d.getAttached(2);
                    e[2].setValue(0);
                    if (d.getEntity(1003).isEnabled()) {
                        ((StringValue) e[e.length - 1]).setValue(d.getEntity(1003).getText());
                    }
                    ParamList.getInstance();
                    ParamList.sendFrom(e, 0);
                    if (e[0].getValue() == 1023 && e[1].getValue() == 55) {
                        SessionState.uiCache.put(new Integer(e[3].getValue()), new Long(System.currentTimeMillis()));
                    }
                    break;
                }
                default: {
                    consumed = false;
                    break;
                }
            }
        }
        // Stops a walking player for any event nothing consumed, except widget 3001 or while the
        // player is in state 3.
        if (!consumed && o != 3001 && SessionState.activePlayer.path != null && SessionState.activePlayer.state != 3) {
            SessionState.activePlayer.stopWith(true, -1);
        }
    }

    /**
     * Value 1 shows badge sprite 40003, which paintBody draws on the portrait while 3007 is
     * visible. Any other value removes it.
     */
    public final void setAuxIcon2(byte b) {
        if (b == 1) {
            this.badgeSprite = new Sprite(40003);
        } else {
            this.badgeSprite = null;
        }
    }

    /**
     * Selecting a shortcut slot whose row type is 14..17 first sets the pressed and held key to
     * keyBytes[type - 12], so type 16 gives keyBytes[4], one of the direction keys onInput checks.
     * Every selection then dispatches a confirm.
     */
    @Override
    public final void handleSelect(final Widget widget) {

        if (widget.getItemId() >= 3028) {
            final Item[] e = SessionState.findRowBySlot(widget.getItemId()
                    % 1000, SessionState.getShortcuts());
            if (e != null) {
                // Cases 14, 16 and 17 fall through to 15, so all four types share the key mapping.
                switch (e[0].getValue()) {
                    case 16: {
                    }
                    case 17: {
                    }
                    case 14: {
                    }
                    case 15: {
                        GameView.keyPressed = GameView.keyDown = GameStrings.keyBytes[e[0]
                                .getValue() - 14 + 2];
                        break;
                    }
                }
            }
        }
        this.dispatchCommand(GameStrings.keyCodes[6], GameStrings.keyCodes[6]);
    }

    /**
     * A tap outside the open HUD menu closes it first. While 3022 is visible and the joystick
     * takes the point, its direction goes to onInput as both key and action (0 when
     * joystickState[6] is 0), and the tap counts as a hit. Otherwise the widgets are hit-tested.
     */
    @Override
    public final boolean checkHit(final int n, final int n2) {
        final Widget menu = this.getEntity(3019);
        if (menu != null && menu.isEnabled()
                && !UiHelper.isInsideRect(n, n2, menu.x, menu.x + menu.width,
                        menu.y, menu.y + menu.height)) {
            this.hideMenus();
        }
        boolean hit = false;
        if (this.isVisible(3022)
                && UiHelper.updateJoystick(n, n2)) {
            if (UiHelper.joystickState[6] > 0) {
                this.onInput(GameStrings.keyBytes[UiHelper.joystickState[6]],
                        GameStrings.keyBytes[UiHelper.joystickState[6]], -1, -1);
            } else {
                this.onInput(0, 0, -1, -1);
            }
            hit = true;
        } else {
            hit = this.pointerHit(n, n2);
        }
        return hit;
    }

    private boolean isVisible(int n) {
        return this.getEntity(n).isEnabled();
    }

    /**
     * Sets the count on every item slot bound to item n, capped at 99, checking slots 3035 down to
     * 3028. A count of 0 always greys the icon. A positive count re-checks usability only when b
     * is false.
     */
    public final void updateItemState(final int n, final boolean b) {
        int h = SessionState.countItem(n);
        if (h > 99) {
            h = 99;
        }
        for (int i = 7; i >= 0; --i) {
            final ItemSlot slot = (ItemSlot) this.getEntity(i + 3028);
            if (slot != null
                    && slot.upAction == 32 && slot.downAction == n) {
                slot.progress = h;
                if (h == 0) {
                    final Sprite sprite = slot.getOverlay();
                    setSpriteIdIfChanged(sprite, sprite.spriteId %
                            10000000 + 90000000);
                } else if (!b) {
                    updateSlotState(slot);
                }
            }
        }
    }

    /**
     * Shows navigation bar 3013 while the path still has steps, with a label cell, a progress cell
     * and a cancel cell. With b false or an empty path, the bar is hidden. Progress is the walked
     * share of moveCount in tenths of a percent: 15 of 20 steps gives 15 * 100 / 20 * 10 = 750. If
     * moveCount is below the remaining steps, the bar is left as it was.
     */
    public final void setAutoWalk(boolean b) {
        if (b && SessionState.activePlayer.path != null &&
                SessionState.activePlayer.path.size() > 0) {
            ItemGrid h = (ItemGrid) this.getEntity(3013);
            int len = SessionState.activePlayer.path.size();
            int total = SessionState.activePlayer.moveCount;
            if (total - len >= 0) {
                this.showEntityById(3013);
                h.setCell(new ItemSlot("导航中", GameStrings.colors[6], 0), 0);
                ItemSlot indicator = new ItemSlot("", h.getColumnWidth(0), 12, (byte) 0);
                indicator.count = (total - len) * 100 / total * 10;
                h.setCell(indicator, 1);
                h.setCell(new ItemSlot("点击取消", GameStrings.colors[6], 0), 2);
            }
        } else {
            this.hideEntity(3013);
        }
    }

    /**
     * True while the navigation bar from setAutoWalk is shown. onInput then refuses tap-to-walk,
     * and a primary key no longer stops the path.
     */
    public final boolean isPanelOpen() {
        final Widget panel = this.getEntity(3013);
        return panel != null && panel.isEnabled();
    }

    /**
     * When forced or when the player has moved, refreshes the x and y labels from the player's
     * pixel position. It also rewrites [1] and [2] of the first marker with the player's tile,
     * converted to pixels and then to a map point; paint's marker panel shows these.
     */
    public final void updatePosition(final boolean b) {
        if (SessionState.activePlayer != null) {
            if (SessionState.activePlayer.hasMovedSince(false) || b) {
                MainScene.posXBar.setValue((int) SessionState.activePlayer.pixelX);
                MainScene.posYBar.setValue((int) SessionState.activePlayer.pixelY);
                final Vector u = SessionState.markers;
                if (u != null && u.size() > 0) {
                    final Item[] array = (Item[]) u.elementAt(0);
                    MapView.getInstance();
                    final TilePoint b2 = MapView.tileToPixel(
                            SessionState.activePlayer.tileX, SessionState
                                    .activePlayer.tileY);
                    final TilePoint a = chatHelper.toMapPoint(b2);
                    array[1] = new IntValue(a.x);
                    array[2] = new IntValue(a.y);
                }
            }
        }
    }

    /**
     * Origin flags 0x80000 or 0x200000 block the action with notice 599. Otherwise a team member
     * gets the storage window and a solo player gets the list panel.
     */
    private static void handleMainAction() {
        if ((MapView.getInstance().originY & 0x80000) != 0x0
                || (MapView.getInstance().originY & 0x200000) != 0x0) {
            ScreenManager.showMessage(GameStrings.notices[599]);
        } else if (Dialogs.teamSize() > 0) {
            GameHud.createStorageWindow(null, -1, 0, 2);
        } else {
            Dialogs.createListPanel();
        }
    }

    @Override
    public final void onMenuKey(final int n) {
        ActionHandler.getInstance().openPanel(n);
    }

    /**
     * The job sprite id is 70999 plus the job, so job 3 gives 71002. The sprite is reused once
     * created.
     */
    public final void refreshHud() {
        if (SessionState.activePlayer != null) {
            final int n = 70999 + SessionState.activePlayer.getJob();
            if (this.levelSprite == null) {
                this.levelSprite = new Sprite(n);
            } else {
                this.levelSprite.setSpriteId(n);
            }
        }
    }

    /**
     * Starts cooldowns for shortcut slots bound to a skill in queuedNodes or to a tag that passes
     * the 219 check. A row restarts when it has no start time, or when its length minus the time
     * from its start to lastActionTime is below cooldownWindow. It is added to listQ only once and
     * stamped with lastActionTime and cooldownWindow, which onInput then counts down.
     */
    public final void checkTimers() {
        Item[] array = null;
        for (int i = 3028; i <= 3035; ++i) {
            final ItemSlot slot = (ItemSlot) this.getEntity(i);
            if (slot != null) {
                array = null;
                if (slot.upAction == 131072) {
                    array = SessionState.findSkill(
                            slot.downAction, SessionState.queuedNodes);
                } else {
                    if (slot.upAction != 32) {
                        continue;
                    }
                    final ItemTags a = SessionState.findTag(
                            slot.downAction, SessionState.effects, false);
                    if (a != null && ItemTags.isValidNumber(219, a.index)) {
                        array = a.gems;
                    }
                }
                if (array != null) {
                    final long a2 = ((LongValue) array[22]).value;
                    if (a2 == 0L
                            || Math.abs(array[13].getValue())
                                    - (int) (BattleController.lastActionTime - a2) < BattleController.cooldownWindow) {
                        if (!SessionState.listQ.contains(array)) {
                            SessionState.listQ.addElement(array);
                        }
                        ((LongValue) array[22]).value = BattleController.lastActionTime;
                        array[13].setValue(BattleController.cooldownWindow);
                    }
                }
            }
        }
    }

    /**
     * Re-runs the greying check for every skill or item slot, 3028..3035; other slots are skipped.
     */
    public final void refreshSlots() {
        for (int i = 3028; i <= 3035; ++i) {
            final ItemSlot slot = (ItemSlot) this.getEntity(i);
            if (slot != null && (slot.upAction == 131072 || slot.upAction == 32)) {
                updateSlotState(slot);
            }
        }
    }

    /**
     * Sets the icon on button 3008 to match the target: 40006 with no target or a kind 1 target,
     * 40005 when dirCode is positive, and 40002 otherwise. onRescue treats the same kinds in the
     * same way on confirm.
     */
    public final void refreshStatus() {
        final ItemSlot slot = (ItemSlot) this.getEntity(3008);
        if (slot != null) {
            Sprite sprite = slot.getOverlay();
            if (sprite == null) {
                sprite = new Sprite(40006);
                slot.setOverlay(sprite);
            }
            final MapActor r = MapActor.getCurrentActor();
            if (null == r || r.kind == 1) {
                sprite.setSpriteId(40006);
                return;
            }
            if (r.getDirCode() > 0) {
                sprite.setSpriteId(40005);
            } else {
                sprite.setSpriteId(40002);
            }
        }
    }

    /**
     * Menus 1 and 2 clear selectedPlayer, since their entries act on the player. Menus 3..5 keep
     * it for entries aimed at another player. Every choice comes back through configure.
     */
    public final void showPopupMenu(final int n) {
        if (n == 1) {
            SessionState.selectedPlayer = null;
            ServerConnection.buildMenuPanel(-2, -2, 1, 0, new String[] {
                    GameStrings.menuText[106],
                    GameStrings.menuText[63],
                    GameStrings.menuText[31],
                    GameStrings.actionText[73],
                    GameStrings.menuText[115],
                    GameStrings.actionText[92],
                    GameStrings.menuText[58]
            }, this);
        } else if (n == 2) {
            SessionState.selectedPlayer = null;
            ServerConnection.buildMenuPanel(-2, -2, 1, 0, new String[] {
                            GameStrings.actionText[89],
                            GameStrings.actionText[17],
                            GameStrings.menuText[81]
                    }
                    , this);
        } else if (n == 3) {
            final String[] items = { GameStrings.menuText[2],
                            GameStrings.menuText[23],
                            GameStrings.menuText[12],
                            GameStrings.menuText[22],
                            GameStrings.actionText[153],
                            GameStrings.menuText[20],
                            GameStrings.menuText[72],
                            GameStrings.actionText[12].substring(0, 2),
                            ""
                    };
            // The ninth entry depends on teamRule: its last four digits are a level threshold and
            // the fifth digit from the right is a switch. With 10030, actionText[56] appears from
            // level 30 and the entry stays empty below it. With 30, entry [55] appears below level
            // 30.
            if (SessionState.activePlayer.getLevel() >= AutoWalker.teamRule % 10000) {
                items[8] = GameStrings.actionText[56];
            } else if ((AutoWalker.teamRule / 10000) % 10 == 0) {
                items[8] = GameStrings.actionText[55];
            }
            ServerConnection.buildMenuPanel(-2, -2, 2, 0, items, this);
        } else if (n == 4) {
            ServerConnection.buildMenuPanel(-2, -2, 2, 0, new String[] {
                    GameStrings.menuText[2],
                    GameStrings.menuText[12],
                    GameStrings.menuText[20],
                    }, this);
        } else if (n == 5) {
            ServerConnection.buildMenuPanel(-2, -2, 2, 0, new String[] {
                    GameStrings.menuText[2], GameStrings.menuText[12],
                    GameStrings.actionText[153],
                    GameStrings.menuText[20] }, this);
        }
    }

    /**
     * Acts on the current target. Kinds 2 and 8 show notice 11 if dirCode is 0 and they are
     * stunned, otherwise they are tapped. Kind 64 asks for a rescue confirmation (offset 7) when
     * stunned with a positive dirCode, shows the notice when stunned otherwise, and is tapped when
     * not stunned. Other kinds do nothing. With no target or a kind 1 target, Dialogs page 0
     * opens.
     */
    public final void onRescue() {
        final MapActor r = MapActor.getCurrentActor();
        if (r != null && r.kind != 1) {
            switch (r.kind) {
                case 2:
                case 8: {
                    if (r.getDirCode() == 0 && r.isStunned(false)) {
                        BattleController.showStatusMessage(GameStrings.notices[11]);
                        return;
                    }
                    break;
                }
                case 64: {
                    if (r.isStunned(false)) {
                        if (r.getDirCode() > 0) {
                            ScreenManager
                                    .showDialog("您是否要救援【*6" + r.getLabel()
                                            + "】*0？", "", this.itemId
                                            + 7, -1, false, this, null);
                            return;
                        }
                        BattleController.showStatusMessage(GameStrings.notices[11]);
                        return;
                    }
                    break;
                }
                default:
                    return;
            }
            MapView.handleTap(r, null);
        } else {
            this.chatHelper.page = 0;
            this.chatHelper.showPage(0);
        }
    }

    /**
     * Rebuilds the shortcut slots from SessionState.getShortcuts(). In each row, [1] is the slot
     * number 28..35, the millions digit of [0] is the kind (8 item, 9 skill), and [3] is the bound
     * id; 8012345 / 1000000 = 8. Each slot is reset and shown only when itemFor gives an icon
     * other than 4323838 or 70014. The shown slots are then packed into slotPositions.
     */
    public final void loadPartyEntries() {
        final Vector c = SessionState.getShortcuts();
        for (int i = 0; i < c.size(); ++i) {
            final Item[] array = (Item[]) c.elementAt(i);
            if (array[1].getValue() >= 28 && array[1].getValue() <= 35) {
                final Widget widget = this.getEntity(array[1]
                        .getValue() + 3000);
                if (widget != null && widget.kind == 2) {
                    final ItemSlot slot = (ItemSlot) widget;
                    slot.upAction = -1;
                    slot.downAction = -1;
                    slot.leftAction = -1;
                    slot.progress = 0;
                    slot.setStyle(128, true);
                    Sprite sprite = ActionHandler
                            .itemFor(array[0].getValue(), true);
                    if (sprite != null
                            && (sprite.getSpriteId() == 4323838 || sprite
                                    .getSpriteId() == 70014)) {
                        sprite = null;
                    }
                    if (sprite != null) {
                        this.showEntityById(slot.getItemId());
                    } else {
                        this.hideEntity(slot.getItemId());
                    }
                    // Pack the visible slots into the stored positions
                    final int[] array2 = new int[9];
                    int n3 = 0;
                    for (int j = 0; j < 9; ++j) {
                        if (this.getEntity(j + 3028).isEnabled()) {
                            array2[n3] = j + 3028;
                            n3++;
                        }
                    }
                    // Packing runs again for every row, so the layout reflects all rows handled so
                    // far. The ninth slot, 3036, is included.
                    for (int k = 0; k < n3 && n3 != 0; ++k) {
                        this.getEntity(array2[k]).setPosition(
                                this.slotPositions[k],
                                this.slotPositions[k + 9]);
                    }
                    slot.setOverlay(sprite);
                    // Item slots also get a count capped at 99, set only when above 1. A skill not
                    // found in queuedNodes keeps upAction -1 and skips updateSlotState.
                    final int n4 = array[0].getValue() / 1000000;
                    if (n4 == 8) {
                        slot.upAction = 32;
                        int h = SessionState.countItem(array[3]
                                .getValue());
                        if (h > 99) {
                            h = 99;
                        }
                        if (h > 1) {
                            slot.progress = h;
                        }
                    } else {
                        if (n4 != 9
                                || SessionState.findSkill(
                                        array[3].getValue(),
                                        SessionState.queuedNodes) == null) {
                            continue;
                        }
                        slot.upAction = 131072;
                    }
                    slot.downAction = array[3].getValue();
                    updateSlotState(slot);
                }
            }
        }
    }

    /**
     * Closes the choice panel that showMenu opened and clears its text, but only once widget 3011
     * exists.
     */
    public final void hideOptions() {
        final ScrollMenu menu = (ScrollMenu) this.getEntity(3011);
        if (menu != null) {
            this.hideEntity(3010);
            this.hideEntity(3011);
            menu.clear();
            this.hideEntity(3012);
        }
    }

}
