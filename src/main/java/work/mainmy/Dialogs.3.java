package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.Option;
import engine.core.Prefs;
import engine.core.SettingsForm;
import app.model.StringValue;
import app.model.UiHelper;
import app.model.ZipReader;
import platform.gfx.canvas.Graphics;
import java.util.Vector;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;
import work.tables.GameStrings;
import work.tables.Sprite;
import work.highwnd.InputForm;

public final class Dialogs {
  public static boolean enabled = true;
  public static Vector emptyList = new Vector<>();
  public String primaryText;
  public String secondaryText;
  public ActionHandler actionHandler;
  public GameHud hud;

  public static GameScene makeAction(GameScene d, int actionIndex, int cmd) {
    if(d == null) {
      d = ScreenManager.create(56);
    }
    d.getAttachment(0).setValue(actionIndex);
    int t = 5;
    switch(actionIndex) {
      case 2803:
      case 2815:
        t = 4;
        break;
      case 2856:
        t = 20;
        break;
      case 2905:
        t = 21;
        break;
    }
    // Only the default type 5 sends the extra 1521 request. Action indexes 2803, 2815, 2856 and
    // 2905 map to other types and skip it.
    if(t == 5) {
      ParamList.getInstance();
      ParamList.send(1521, new NumberValue((short) 25), new IntValue(cmd));
    }
    d.setStatsArray(56003, 1521, t, d.getAttachment(1).getValue(), new Item[] { new IntValue(cmd) });
    d.consumeStat(0);
    return d;
  }

  public static void setupTeamMenu(int team) {
    GameScene d = ScreenManager.create(16);
    for (int i = 16017; i <= 16022; i++) {
      d.hideEntity(i);
    }
    applyThemeColors(d);
    d.hideEntity(16014);
    d.setCurrent(16006);
    if (team == 0) {
      ((ItemSlot) d.getEntity(16012)).
        setName(GameStrings.menuTexts[57]);
      ((ItemSlot) d.getEntity(16001)).
        setName(GameStrings.notices[85]);
      d.setEntityText(16006,
                      SessionState.activePlayer.getLabel() + "的队伍");
      d.setEntityText(16002, "1");
      d.setEntityText(16004, "100");
    }
    else if (team == 1) {
      ((ItemSlot) d.getEntity(16012)).
        setName(GameStrings.menuTexts[57]);
      ((ItemSlot) d.getEntity(16001)).
        setName(GameStrings.notices[85]);
    }
    // With more than 5 queued rows, 16010 and 16015 are hidden.
    if (SessionState.queuedRows.size() > 5) {
      d.hideEntity(16010);
      d.hideEntity(16015);
    }
  }

  private static void notifyOutcome(int actionIndex, int cmd) {
    // Only indexes 2 and 32 send a request and set the busy state. Any other index returns without
    // doing either.
    if (actionIndex == 2) {
      ParamList.getInstance();
      ParamList.send(1127, new ByteMessage( (byte) 29), new IntValue(cmd));
    }
    else if (actionIndex == 32) {
      ParamList.getInstance();
      ParamList.send(1032, new ByteMessage( (byte) 1), new IntValue(cmd),
                     new IntValue(0));
    }
    else {
      return;
    }
    GameView.setBusy(true, false);
  }

  public static void drawArena(Graphics g, GameScene d) {
    // Attachment 0 is the background sprite. Without it nothing is drawn, not even the fill.
    if (d.getAttached(0) == null)
      return;
    UiHelper.drawFillRect(g, 0, 0, GameView.screenWidth, GameView.screenHeight,
                GameStrings.highlightColor);
    Item[] selected = (Item[]) d.getAttached(1);
    int x = d.getAttachment(3).getValue();
    int y = d.getAttachment(4).getValue();
    Sprite sprite = (Sprite) d.getAttached(0);
    sprite.paint(g, x, y, 0);
    sprite = (Sprite) d.getAttached(2);
    UiHelper.iconSprites[23].paint(g,
                     GameView.screenWidth -
                     UiHelper.iconSprites[23].getWidth() - 20,
                     20, 0);
    // An entry is selected only when both its coordinates equal those in attachment 1. Every entry
    // is drawn offset from the origin in attachments 3 and 4.
    for (int i = SessionState.pairs.size() - 1; i >= 0; i--) {
      Item[] entry = (Item[])SessionState.pairs.elementAt(i);
      if ((entry[0].getValue() == selected[0].getValue()) &&
        (entry[1].getValue() == selected[1].getValue())) {
        long now = System.currentTimeMillis();
        // The phase is the time since the start stored in attachment 5, wrapped to 0..999 ms, so
        // the highlight frame shows for the later half of each second. For example, 1250 ms
        // elapsed gives phase 250 (frame 0) and 1750 ms gives 750 (frame 1).
        int phase = (int) ( (now - ( ( LongValue) d.getAttachment(5)).value) % (1000));

        // the selected entry blinks every half second
        if (phase > 500) {
          sprite.setFrame(1);
        }

        sprite.paint(g, x + entry[0].getValue(), y + entry[1].getValue(), 0);
        // Reset to frame 0 right after painting, because this one sprite is also used to paint the
        // entries that are not selected.
        sprite.setFrame(0);
        GameHud.getInstance().drawHoverTooltip(g, d);
      }
      else {
        sprite.paint(g, x + entry[0].getValue(), y + entry[1].getValue(), 0);
      }
    }
  }

  public static void updateTab(GameScene d, boolean init) {
    // The tab is chosen by its label text, so renaming a label silently disables its branch.
    // Entity ids are offsets from cursorPos.
    String l = GameScene.getLabel(d, d.cursorPos + 3);
    if (l.equals("基础")) {
      int tabIndex = d.getAttachment(0).getValue();
      if (tabIndex == 0) {
        if (init) {
          ( (ItemGrid) d.getEntity(d.cursorPos + 8)).onResize(0);
          d.getEntity(d.cursorPos + 3).downAction = d.cursorPos + 7;
          hideUnusedSlots(d, new int[] {5,6,7,8,28,52,53,54,55,56,57,58,59,60,61,62,63,64,65,66,67,68,69,70,71,72,73,74,75,76});
          d.setCurrent(d.cursorPos + 7);
          // Overlay frames run from 9 upward in array order, 9 to 19 here, and 7079 takes frame 8.
          // Reordering ids changes which icon each slot shows.
          final int[] ids = new int[] {55,56,57,58,60,61,62, 64,65,66,67};
          for(int i=0;i<ids.length;i++) {
            ((ItemSlot) d.getEntity(ids[i] + 7000)).setOverlay(new Sprite(4974524, 9+i));
          }

          d.showEntityById(7079);
          ((ItemSlot) d.getEntity(7079)).setOverlay(new Sprite(4974524, 8));
          d.showEntityById(7090);
        }
        ItemGrid win = (ItemGrid) d.getEntity(7008);
        ItemSlot l2 = new ItemSlot("", 0, 0);
        ItemSlot r = new ItemSlot("", 0, 0);
        l2.setOverlay(new Sprite(4502828, 2));
        r.setOverlay(new Sprite(4502828, 0));
        // The same two slot objects go into every row, at columns 0 and 2. With 3 columns, row 1
        // uses cells 3 and 5.
        for (int i = 0; i < win.getRowCount(); i++) {
          win.addTextItem(l2, win.getColumns() * i);
          win.addTextItem(r, win.getColumns() * i + 2);
        }
        d.layoutFrom(d.cursorPos + 7);
        return;
      }
      if (init) {
        hideUnusedSlots(d, new int[] {32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51});
        d.setCurrent(d.cursorPos + 46);
      }
      d.showEntityById(7091);

      Widget first = ( ( ItemGrid) d.getEntity(7032)).getCell(0);
      if (tabIndex == 11 || first != null && first.upAction == 0) {
        d.hideEntity(7049);
        d.hideEntity(7050);
        d.hideEntity(7051);
      }
      // contentHeight reads 7051's y, so it must come after layoutFrom has positioned the
      // entities.
      d.layoutFrom(d.cursorPos + 32);
      d.contentHeight = d.getEntity(7051).y +
          d.getEntity(7051).height;
    }
    else if (l.equals("战斗")) {
      ItemGrid g = ( (ItemGrid) d.getEntity(d.cursorPos + 9));
      g.onResize(0);
      if (g.getCell(0) == null) {
        // The thousands digit of cursorPos picks the request: 7xxx sends 1006 and 8xxx sends 1127.
        // For example, cursorPos 8000 / 1000 is 8. An empty grid triggers the fetch and marks the
        // view busy.
        if (d.cursorPos / 1000 == 7) {
          ParamList.getInstance();
          ParamList.send(1006, new ByteMessage((byte) 12), d.getAttachment(1));
          GameView.setBusy(true, false);
        }
        else if (d.cursorPos / 1000 == 8) {
          ParamList.getInstance();
          ParamList.send(1127, new ByteMessage( (byte) 33), d.getAttachment(1));
          GameView.setBusy(true, false);
        }
      }
      if (init) {
        hideUnusedSlots(d, new int[] {9,78});
        d.setCurrent(d.cursorPos + 9);
      }
      d.contentHeight = d.getEntity(d.cursorPos + 9).y +
          d.getEntity(d.cursorPos + 9).height + 20;
    }
    else if (l.equals(GameStrings.menuTexts[38])) {
      if (d.cursorPos / 1000 == 7) {
        if (init) {
          hideUnusedSlots(d, new int[] {12,13});
          d.setCurrent(d.cursorPos + 12);
          if ( ( ( ItemGrid) d.getEntity(d.cursorPos + 12)).getCell(0) == null) {
            ParamList.getInstance();
            ParamList.send(1006, new ByteMessage((byte) 9), d.getAttachment(1));
            GameView.setBusy(true, false);
          }
        }
        updateInfoText(d);
        d.contentHeight = d.getEntity(7013).y +
            d.getEntity(7013).height;
      }
      else if (d.cursorPos / 1000 == 8) {
        if (init) {
          hideUnusedSlots(d, new int[] {14});
          d.setCurrent(d.cursorPos + 14);
        }
        ItemGrid g = ( (ItemGrid) d.getEntity(d.cursorPos + 14));
        if (g.getCell(0) == null) {
          ParamList.getInstance();
          ParamList.send(1127, new ByteMessage( (byte) 32), d.getAttachment(1));
          GameView.setBusy(true, false);
          // Until data arrives the grid is hidden and a fixed height of 100 is used.
          d.hideEntity(d.cursorPos + 14);
          d.contentHeight = 100;
        }
        else {
          d.setVisible(d.cursorPos + 14, true);
          d.contentHeight = g.y + g.height;
        }
      }
    }
  }

  public static int countEntries() {
    int ret = 0;
    try {
      ZipReader dis = new ZipReader("packageid.o");
      if (!dis.isEmpty()) {
        int count = 0;
        while (dis.next()) {
          // Record 1 is read as the int result. Record 2 fills exitUrl only while it is still
          // empty. Any exception ends reading and keeps whatever ret already holds.
          count++;
          if (count == 1) {
            ret = dis.readInt();
          }
          if (count == 2) {
            if (MyMidlet.instance.exitUrl.equals(""))
              MyMidlet.instance.exitUrl = "" + dis.readValue();
          }
        }
        return ret;
      }
      ret = 0;
    } catch (Exception e) {
    }
    return ret;
  }

  public static GameScene buildListDialog(GameScene d, int mode, int arg) {
    if (d == null) {
      d = ScreenManager.create(88);
      // 1527 is sent only when the dialog is first created. 1314 is sent on every call in mode 1.
      if (mode == 1) {
        ParamList.getInstance();
        ParamList.send(1527, new NumberValue((short) 1));
        GameView.setBusy(true, false);
      }
    }
    d.getAttachment(0).setValue(mode);
    if (mode == 1) {
      ParamList.getInstance();
      ParamList.send(1314, new NumberValue((short) 4));
      GameView.setBusy(true, false);
    }
    if (mode == 0 || mode == 5 || mode == 6) {
      d.hideEntity(88010);
      d.hideEntity(88011);
      d.hideEntity(88012);
      d.showEntityById(88014);
      if (mode == 5) {
        d.setStatsArray(88013, 2402, 5, d.getAttachment(1).getValue(), new Item[] { new IntValue(arg) });
        d.consumeStat(0);
      }
      else if (mode == 6) {
        d.title = GameStrings.menuTexts[168];
        ItemGrid grid = (ItemGrid) d.getEntity(88013);
        // The second column width stays 0, so only the first column gets the grid width.
        int[] widths = new int[2];
        widths[0] = grid.width;
        grid.columnWidths = widths;
        d.hideEntity(88014);
        int height = d.getEntity(88013).height;
        d.contentHeight = d.getEntity(88013).y + height;
      }
      else {
        d.setStatsArray(88013, 2402, 7, d.getAttachment(1).getValue(), null);
        d.consumeStat(0);
      }
    }
    applyLayout(d);
    return d;
  }

  public static void clearPending(int actionIndex) {
    GameScene d = ScreenManager.create(32);
    if (actionIndex == 2) {
      for (int i = 32001; i <= 32012; i++) {
        d.hideEntity(i);
      }
      d.title = GameStrings.menuTexts[126];
      d.setCurrent(32013);
    }
    else {
      for (int i = 32013; i <= 32017; i++) {
        d.hideEntity(i);
      }
      d.title = GameStrings.menuTexts[89];
      d.setCurrent(32001);
      ( (ItemSlot) d.getEntity(32002)).
          setName(actionIndex == 0 ? GameStrings.menuLabels[133] :
                  GameStrings.menuLabels[132]);
      // The mode is stored only on this branch. Index 2 leaves attachment 0 unchanged.
      d.getAttachment(0).setValue(actionIndex);
    }
  }

  public static void alignByFlags(int y,GameScene d) {
    d.y = (short) y;
    // Only the first matching flag is used, checked as 0x40, then 0x80, then 0x100. Subtraction
    // binds before the shift, so width 240 and item width 100 give x + 70.
    if ((d.styleFlags & 0x40) != 0) {
      ScrollMenu s = (ScrollMenu) d.getEntity(50001);
      s.setPosition( (d.width - s.getMaxItemWidth() >> 1) + d.x, y + 5);
    }
    else if ((d.styleFlags & 0x80) != 0) {
      ScrollMenu s = (ScrollMenu) d.getEntity(50002);
      s.setPosition( (d.width - s.getMaxItemWidth() >> 1) + d.x, y + 5);
      ScrollMenu s2 = (ScrollMenu) d.getEntity(50003);
      // The second menu sits directly below the first.
      s2.setPosition( (d.width - s2.getMaxItemWidth() >> 1) + d.x, s.y + s.height);
    }
    else if ((d.styleFlags & 0x100) != 0) {
      d.getEntity(50004).setPosition(0, y + 5);
    }
  }

  public static byte loadLevel() {
    String s = Prefs.get(GameStrings.netSetPrefKey, 1);
    if (s == null) {
      SettingsForm.show(
          MyMidlet.instance, true);
      Option.checked = false;
      return -1;
    }
    // A missing preference opens the settings form and returns -1. A stored value outside the byte
    // range wraps when cast, so 300 becomes 44.
    byte lev = (byte) Integer.parseInt(s);
    ServerConnection.connectionType = lev;
    return lev;
  }

  public static void setStatus(int status) {
    ScreenManager.create(114).getAttachment(0).setValue(status);
  }

  private static void showSelectPrompt(GameScene d, int slotId, int prefixId) {
    // A slotId of 0 means the focus is not moved.
    if (slotId != 0) {
      d.setCurrent(slotId);
    }
    ScreenManager.showMessage("请先选择" + (prefixId == 2878 ||
                                       prefixId == 2846 ?
                                       GameStrings.menuLabels[69] : GameStrings.notices[169]));
  }

  public static GameScene buildSettingsPanel(GameScene d, int type) {
    if (d == null) {
      d = ScreenManager.create(48);
      // A fresh dialog gets a map actor placed at the player's current position.
      MapActor m = new MapActor(0, 0, SessionState.activePlayer.moveStyle, 0);
      m.areaId = 2;
      m.setPosition(SessionState.activePlayer.posX, SessionState.activePlayer.posY);
      d.setAttachment(0, m);
      showCoordinates(d, m);
    }
    if (type == 0) {
      MapView.locked = true;
    }
    else if (type == 2 || type == 3) {
      MapView.locked = true;
      // The upper bound is exclusive, so 48007..48014 are hidden. 48015 is then pinned to the
      // bottom of the screen.
      for (int i = 48007; i < 48015; i++) {
        d.hideEntity(i);
      }
      d.showEntityById(48016);
      d.getEntity(48016).colour = GameStrings.colorPalette[6];
      Widget c = d.getEntity(48015);
      d.showEntity(c, false);
      c.y = (short) (GameView.screenHeight - c.height);
    }
    d.setAttachment(1, new IntValue(type));
    // Redraw is requested whenever the map is locked, including a lock left from an earlier call.
    if (MapView.locked) {
      GameView.needsRedraw = true;
    }
    return d;
  }

  public static void applyExitChoice() {
    GameScene d = ScreenManager.findByType(1);
    if (d != null) {
      // Selection 0 exits to homeUrl and selection 1 to notices[0]. Other selections do nothing.
      switch (((ListBox) d.getEntity(1006)).getSelectedIndex()) {
        case 0:
          MyMidlet.instance.exitUrl = MyMidlet.instance.homeUrl;
          MyMidlet.instance.openExitUrl();
          break;
        case 1:
          try {
            MyMidlet.instance.exitUrl = GameStrings.notices[0];
            MyMidlet.instance.openExitUrl();
          }
          catch (Exception e) {}
          break;
        default:
          break;
      }
    }
  }

  public static void saveLevel(int lev) {
    try {
      Prefs.put(GameStrings.netSetPrefKey,
                                    1, Integer.toString(lev));
      // The title is refreshed only when the level actually changes. Storage errors are ignored.
      if (lev != ServerConnection.connectionType) {
        ServerConnection.connectionType = (byte) lev;
        showTitle(ScreenManager.findByType(2));
      }
    }
    catch (Exception e) {}
  }

  public static void handleCommand2(GameScene d) {
    int action = d.upAction;
    if (action == 15004) {
      GameHud.createStorageWindow(null,GameScene.findEntity(d,15004,1001).upAction,-1,2);
    }
    else if (action == 15002) {
      setupTeamMenu(0);
    }
    else if (action == 15001) {
      GameScene d2 = ScreenManager.create(16);
      d2.hideEntity(16001);
      // The new form starts with bounds 1 and 100, matching the 1..100 check applied on submit.
      d2.setEntityText(16021, "1");
      d2.setEntityText(16022, "100");
      applyThemeColors(d2);
      for (int i = 16002; i <= 16011; i++) {
        d2.hideEntity(i);
      }
      d2.setCurrent(16021);
      d2.hideEntity(16015);
      d2.hideEntity(16016);
      d2.showEntityById(16014);
      ((ItemSlot) d2.getEntity(16012)).setName(GameStrings.menuLabels[6]);
      ((ItemSlot) d2.getEntity(16013)).setName( GameStrings.menuLabels[1]);
      return;
    }
  }

  public static GameScene showOptionFlags() {
    GameScene d = ScreenManager.openDialog("", "", 124, 124, false, null, null);
    if (d != null) {
      d.hideEntity(1004);
      d.getEntity(1005).y = (short) (GameView.screenHeight + 20);
      d.setVisible(1011, true);
      ListBox list = (ListBox) d.getEntity(1011);
      Sprite[] icons = new Sprite[6];
      // one icon per bit of the option flags
      int mask = 1;
      // Icon i reflects bit i, since mask runs 1, 2, 4 … 32. A clear bit gives 70018 and a set bit
      // gives 70017.
      for (int i = 0; i < icons.length; i++) {
        icons[i] = new Sprite((ActionHandler.optionFlags & mask) == 0 ? 70018 : 70017);
        mask *= 2;
      }
      list.setIcons(icons);
      // The dialog is sized as the list plus one icon height above and below, then centred
      // vertically. (screenHeight - height) >> 1 halves the free space.
      d.height = list.height + (UiHelper.iconSprites[2].getHeight() << 1);
      d.y = (short) (GameView.screenHeight - d.height >> 1);
      list.y = (short) (d.y + UiHelper.iconSprites[2].getHeight());
      return d;
    }
    return d;
  }

  public static void handleTeamForm(GameScene d) {
    int action = d.upAction;
    if (action == 16020) {
      // Clicking flips the checkbox between value "1" with overlay 70018 and value "" with overlay
      // 70017. A value of "1" is sent as checked = 1.
      if (((ItemSlot) d.getEntity(16020)).value == "") {
        ((ItemSlot) d.getEntity(16020)).setOverlay(new Sprite(70018));
        ((ItemSlot) d.getEntity(16020)).value = "1";
      }
      else {
        ((ItemSlot) d.getEntity(16020)).setOverlay(new Sprite(70017));
        ((ItemSlot) d.getEntity(16020)).value = "";
      }
    }
    else if (action == 16016) {
      ((ItemSlot) d.getEntity(16015)).setOverlay(new Sprite(70017));
      ((ItemSlot) d.getEntity(16016)).setOverlay(new Sprite(70018));
    }
    else if (action == 16015) {
      ((ItemSlot) d.getEntity(16015)).setOverlay(new Sprite(70018));
      ((ItemSlot) d.getEntity(16016)).setOverlay(new Sprite(70017));
    }
    else if (action == 16006) {
      InputForm.show(GameStrings.notices[375], 8, 0, action, d);
    }
    else if (action != 16005 && action != 16007 && action != 16021 && action != 16022) {
      if (action == 16008) {
        InputForm.show(GameStrings.notices[372], 4, 32, action, d);
      }
      else if (action == 16012) {
        if (!((ItemSlot) d.getEntity(16012)).getText().equals(GameStrings.menuTexts[57])
            && !((ItemSlot) d.getEntity(16012)).getText().equals(GameStrings.menuLabels[95])) {
          if (((ItemSlot) d.getEntity(16012)).getText().equals(GameStrings.menuLabels[6])) {
            int checked = 0;
            int lowValue = ((TextField) d.getEntity(16021)).getIntValue();
            int highValue = ((TextField) d.getEntity(16022)).getIntValue();
            if (((ItemSlot) d.getEntity(16020)).value != "") {
              checked = 1;
            }
            // Search bounds must both be 1..100 with low <= high. Out-of-range input shows a
            // message, and the form still closes.
            if (lowValue <= highValue && lowValue > 0 && lowValue < 101 && highValue > 0 && highValue < 101) {
              ParamList.getInstance();
              ParamList.send(1023, new NumberValue((short) 50), new IntValue(lowValue), new IntValue(highValue),
                             new ByteMessage((byte) checked));
            }
            else {
              ScreenManager.showMessage(GameStrings.notices[374]);
            }
            ScreenManager.close(16);
          }
        }
        else {
          int countValue = ((TextField) d.getEntity(16008)).getIntValue();
          int lowValue = ((TextField) d.getEntity(16002)).getIntValue();
          int highValue = ((TextField) d.getEntity(16004)).getIntValue();
          // Here 0 is accepted and sent as 1. For example, 0..50 is sent as 1..50.
          if (lowValue <= highValue && highValue < 101 && highValue >= 0 && lowValue < 101 && lowValue >= 0) {
            int low = lowValue == 0 ? 1 : lowValue;
            int high = highValue == 0 ? 1 : highValue;
            // 16015 and 16016 act as a radio pair: the chosen one carries 70018. 16015 showing
            // 70017 means 16016 is chosen, giving mode 9, otherwise 5.
            int mode = ((ItemSlot) d.getEntity(16015)).getOverlay().imageId == 70017 ? 9 : 5;
            ParamList.getInstance();
            ParamList.send(1023, new NumberValue((short) 0), new IntValue(SessionState.activePlayer.getId()),
                           new StringValue(d.getEntity(16006).getText()),
                           new IntValue(countValue), new IntValue(low), new IntValue(high), new IntValue(mode));
            ScreenManager.close(16);
            ScreenManager.close(15);
          }
          else {
            ScreenManager.showMessage(GameStrings.notices[374]);
          }
        }
      }
      else if (action == 16013) {
        ScreenManager.close(16);
      }
      else if (action == 16002 || action == 16004) {
        InputForm.show("", 3, 32, action, d);
      }
    }
    else {
      InputForm.show(GameStrings.notices[375], 3, 32, action, d);
    }
  }

  public static void markDone(int questId) {
    ParamList.getInstance();
    // The two requests go out in this order before the list in dialog type 43 is reloaded.
    ParamList.send(1023, new NumberValue((short) 9));
    ParamList.getInstance();
    ParamList.send(1023, new NumberValue((short) 1), new IntValue(questId));
    ActionHandler.reloadList(ScreenManager.findByType(43), 0);
  }
}
