package work.mainmy;

import app.item.Sprite;
import app.model.ByteMessage;
import app.model.Flag;
import app.model.Header;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;
import app.zip.TileCoord;

import java.util.Vector;

import work.actor.AutoWalker;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.data.Icon;
import work.highwnd.InputForm;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.Widget;

public final class Dialogs
{
  public static boolean enabled = true;
  private long startTime;
  public String title;
  public String title2;
  public Vector entryList;
  public Vector enchantSlots;
  public Vector effects;
  public ServerConnection connection;
  public ActionHandler owner;
  public GameHud panel;
  public long[] timers = new long[2];
  private int layoutWidth = 1;
  private int columnCount = 1;
  int counter2 = 0;
  /**
   * One entry per slot index 0..11 (icon id minus 90000), read by shiftSlotIndex; it must keep the
   * same length as the twelve-row tables set up for window type 10.
   */
  private final int[] costTable = { 111000, 211000, 131000, 231000, 222000, 242000, 113000, 123000, 134000, 234000, 
    144000, 244000 };

  public final void useItem(GameScene paramGameScene)
  {
    ItemTags localItemTags = this.owner.selectItem(true);
    // Integer division takes the thousands as the scene type, so 8000..8999 (for example 8005)
    // qualify; other scenes send nothing.
    if (paramGameScene.pendingRemovals / 1000 == 8)
    {
      ParamList.getInstance(); ParamList.send(1009, new NumberValue((short)5), new IntValue(localItemTags.code), 
        new ByteMessage((byte)GameScene.findEntity(paramGameScene, 7010, 1000).leftAction), new NumberValue((short)0), 
        new IntValue(1));
    }
  }

  /**
   * timers[0] holds the start time and timers[1] the wait in milliseconds; a start of 0 means
   * disarmed.
   */
  public final void updateCooldown(int paramInt, GameScene paramGameScene)
  {
    if (((paramGameScene.flags & 0x10) != 0) && (this.timers[0] != 0L))
    {
      // Each expired check lowers the pulse of every scrollable menu among 50001..50003 by 2.
      // timers[0] is not reset here, so this repeats on every later call until the window closes.
      if (System.currentTimeMillis() - this.timers[0] >= this.timers[1])
      {
        ScrollMenu localScrollMenu = null;
        for (int i = 0; i < 3; i++)
        {
          ScrollMenu localObject = (ScrollMenu)paramGameScene.getEntity(50001 + i);
          if ((localObject != null) && (localObject.isScrollable()))
          {
            localObject.pulse -= 2;
            localScrollMenu = localObject;
          }
        }
        // the last scrollable menu still pulsing keeps the window open
        if ((localScrollMenu != null) && (localScrollMenu.pulse >= 0))
          return;
        ScreenManager.closeType(50);
        this.timers[0] = 0L;
      }
    }
    // Arming stores 1 rather than the current time, so the elapsed time is roughly the whole clock
    // value and the wait has already passed on the next call.
    if (((paramGameScene.flags & 0x20) != 0) && (paramInt != 0))
    {
      paramGameScene.flags |= 16;
      this.timers[0] = 1L;
    }
  }

  public final void handleButtonCommand(GameScene paramGameScene)
  {
    String str = ServerConnection.loadBannerText(10);
    Widget localObject = GameScene.findEntity(paramGameScene, paramGameScene.overlayBuffer, -1);
    if (str.equals(GameStrings.menuLabels[2]))
    {
      // Widget 20024 skips the widget actions and falls through to the owner's generic command
      // handling.
      if (paramGameScene.overlayBuffer != 20024)
      {
        runWidgetActions(localObject.upAction, localObject.leftAction);
        return;
      }
    }
    else if (str.equals(GameStrings.menuLabels[19]))
    {
      // Attachment 0 is the lock state; only 0 lets the slot be cleared, anything else shows the
      // "cannot change after locking" message.
      if (paramGameScene.getAttachment(0).value() == 0)
      {
        GameHud.addSlotItem((ItemGrid)paramGameScene.getEntity(20004), null, null);
        setStatus(paramGameScene);
        return;
      }
      ScreenManager.showMessage("锁定后无法更改!");
      return;
    }
    this.owner.handleCommandAt(paramGameScene, str, 20024);
  }

  public final void applyPageChange(GameScene paramGameScene, int paramInt)
  {
    int j = paramGameScene.overlayBuffer;
    int k;
    String str = paramGameScene.getEntity(6005).text();
    ListBox localListBox = (ListBox)paramGameScene.getEntity(6006);
    int m = localListBox.getSelectedIndex();
    // The confirm key, or focus on 6008, skips the per-widget branches and takes the slot value
    // from the end of enchantSlots.
    if ((paramInt != GameStrings.keyBytes[0]) && (j != 6008))
    {
      if (j == 6005)
      {
        InputForm.showByItem(GameStrings.notices[375], -1, 0, 6005, paramGameScene);
        return;
      }
      if ((j == 6006) || (j == 6007))
      {
        // Rows beyond the stored values count as 0. A non-numeric stored value throws
        // NumberFormatException.
        if (this.enchantSlots.size() > m)
          k = Integer.parseInt((String)this.enchantSlots.elementAt(m));
        else
          k = 0;
        if (k > 0)
          GameView.setBusy(true, false);
      }
      else
      {
        // Widgets 6009 and 6010 act as paging buttons that forward a key to the list instead of
        // sending anything.
        if (j == 6009)
        {
          paramGameScene.setCurrent(6006);
          localListBox.onInput(GameStrings.keyBytes[4], GameStrings.keyBytes[4], -1, -1);
          return;
        }
        if (j == 6010)
        {
          paramGameScene.setCurrent(6006);
          localListBox.onInput(GameStrings.keyBytes[5], GameStrings.keyBytes[5], -1, -1);
          return;
        }
        k = 0;
      }
    }
    else if (this.enchantSlots.size() > 0)
      k = Integer.parseInt((String)this.enchantSlots.elementAt(create().enchantSlots.size() - 1));
    else
      k = 0;
    // Only a positive slot value is sent; zero or an empty list closes window type 6 without a
    // request.
    if (k > 0)
    {
      ParamList.getInstance();
      ParamList.send(2032, new NumberValue((short)0), new NumberValue((short)0), new IntValue(0), new NumberValue((short)0), 
        new ByteMessage((byte)k), new ByteMessage((byte)101), new StringValue(str));
    }
    ScreenManager.closeType(6);
  }

  public final void setStatus(GameScene paramGameScene)
  {
    int i = paramGameScene.overlayBuffer;
    if ((i == 20004) || (i == 20005))
    {
      ItemGrid localItemGrid = (ItemGrid)paramGameScene.getEntity(i);
      Widget localObject = localItemGrid.getCell(localItemGrid.getSelectedIndex());
      // A leftAction of -1 marks an empty cell, which gets the fallback tooltip instead.
      if ((localObject != null) && (localObject.leftAction != -1))
      {
        // The tooltip text holds the tooltip lines joined by "_".
        String[] arrayOfString = UiHelper.splitString(((ItemSlot)localObject).tooltip, "_");
        this.panel.showTooltip(i, localItemGrid.getCellX(localItemGrid.getSelectedIndex(), true), 
          localItemGrid.getCellY(localItemGrid.getSelectedIndex(), true), arrayOfString);
        this.panel.showTooltip(i);
        return;
      }
    }
    this.panel.showTooltip(0);
  }

  public final void saveAccountSettings(GameScene scene, int action)
  {
    if (action == 1)
    {
      if (selectedServer() != -1)
      {
        connect(false, null);
        // The random value is stored before the packet is built because it is written as the last
        // field; the field order must match what the server reads.
        MyMidlet.state = UiHelper.nextRandom(1999999999);
        Header v5_1 = new Header();
        v5_1.writeShort(0x429);
        v5_1.writeInt(GameStrings.protocolVersion);
        v5_1.writeString(ServerConnection.loadStartupConfig());
        v5_1.writeByte(ServerConnection.connectionType);
        v5_1.writeInt(countEntries());
        v5_1.writeInt(nextId());
        v5_1.writeInt(10);
        v5_1.writeString("");
        v5_1.writeString("");
        v5_1.writeInt(MyMidlet.state);
        this.connection.sendToPrimary(v5_1.build());
        this.connection.primaryLink.flush();
        GameView.setBusy(false, true);
      }
    }
    else if ((action == 3) || (action == 2))
    {
      String v3 = scene.getEntity(2003).text();
      String v1 = scene.getEntity(2004).text();
      // Checks run in order and stop at the first failure, moving focus to the offending field; an
      // empty account opens a dialog instead of a message.
      if (v3.trim().equals(""))
      {
        String[] v0 = new String[] { GameStrings.notices[337], GameStrings.notices[332] };
        ScreenManager.showDialog(GameStrings.notices[338], "", scene.pendingRemovals + 6, -1, false, scene, v0);
      }
      else if (!UiHelper.isAlphanumeric(v3.trim()))
      {
        ScreenManager.showMessage(GameStrings.notices[377]);
        scene.setCurrent(2003);
      }
      else if (v1.trim().equals(""))
      {
        ScreenManager.showMessage(GameStrings.notices[378]);
        scene.setCurrent(2004);
      }
      else if (!UiHelper.isAlphanumeric(v1.trim()))
      {
        ScreenManager.showMessage(GameStrings.notices[379]);
        scene.setCurrent(2004);
      }
      else if (selectedServer() != -1)
      {
        // The untrimmed text is stored even though the checks used the trimmed text.
        title = v3;
        title2 = v1;
        // Action 2 connects and continues into settings handling; action 3 connects with the flag
        // set.
        if (action == 2)
        {
          connect(false, null);
          handleSettingsAction(null);
        }
        else
        {
          connect(true, null);
        }
        ActionHandler.entries2 = v1;
      }
    }
  }

  public final void initPanelState(int paramInt, GameScene paramGameScene)
  {
    switch (paramInt)
    {
    // Each window type presets the attachment slots its handlers later read by index; a type not
    // listed here gets none.
    case 1:
      paramGameScene.setAttachment(0, new Flag(false));
      paramGameScene.setAttachment(1, new LongValue(0L));
      paramGameScene.setAttachment(2, null);
      paramGameScene.setAttachment(3, new IntValue(0));
      paramGameScene.setAttachment(4, new LongValue(0L));
      paramGameScene.setAttachment(5, new IntValue(0));
      paramGameScene.setAttachment(6, new IntValue(0));
      paramGameScene.setAttachment(7, null);
      paramGameScene.setAttachment(8, new LongValue(0L));
      paramGameScene.setAttachment(9, new IntValue(0));
      paramGameScene.setAttachment(10, new StringValue(""));
      break;
    case 6:
      this.entryList = new Vector(5);
      this.enchantSlots = new Vector();
      break;
    case 7:
    case 8:
      paramGameScene.setAttachment(0, new IntValue(0));
      paramGameScene.setAttachment(1, new IntValue(0));
      paramGameScene.setAttachment(2, new StringValue(""));
      break;
    case 48:
      paramGameScene.setAttachment(0, null);
      paramGameScene.setAttachment(1, new IntValue(0));
      paramGameScene.setAttachment(2, null);
      paramGameScene.setAttachment(3, null);
      paramGameScene.setAttachment(4, new ByteMessage((byte)0));
      paramGameScene.setAttachment(5, new int[4]);
      paramGameScene.setAttachment(6, new Icon(5010010));
      paramGameScene.setAttachment(7, Sprite.createAt(2100000, 6));
      paramGameScene.setAttachment(8, new StringValue(""));
      break;
    case 10:
      paramGameScene.setAttachment(0, new Icon(5210000));
      paramGameScene.setAttachment(1, new Icon(80006));
      paramGameScene.setAttachment(2, new Icon(80005));
      // Attachments 3..14 hold twelve empty strings, one per slot index.
      for (int i = 0; i < 12; i++)
      {
        paramGameScene.setAttachment(i + 3, new StringValue(""));
      }
      // Attachments 15..17 each have twelve rows indexed by slot offset 0..11 in shiftSlotIndex.
      // All-zero rows in 16 stand for unset entries.
      paramGameScene.setAttachment(15, new int[][] { { 900000, 19900006, 19800000 }, { 900000, 19900006, 19800000 }, 
        { 900060, 19903006, 19803000 }, { 900060, 19903006, 19803000 }, 
        { 900020, 19905006, 19805000 }, { 900030, 19906006, 19806000 }, 
        { 900000, 19910006, 19803000 }, { 900050, 19904006, 19804000 }, 
        { 900060, 19903006, 19803000 }, { 900060, 19903006, 19803000 }, 
        { 900070, 19907006, 19807000 }, { 900070, 19907006, 19807000 } });
      paramGameScene.setAttachment(16, new int[][] { { 900000, 19900006, 19800000 }, { 900000, 19900006, 19800000 }, 
        new int[3], new int[3], { 900020, 19905006, 19805000 }, new int[3], 
        new int[3], { 900050, 19904006, 19804000 }, new int[3], 
        new int[3], { 900070, 19907006, 19807000 }, { 900070, 19907006, 19807000 } });
      paramGameScene.setAttachment(17, new byte[][] { { 20, 20, 20, 21, 23, 35, 27 }, { 20, 20, 20, 21, 23, 35, 27 }, 
        { 0, 60, 65, 61, 63 }, { 0, 60, 65, 61, 63 }, 
        { 20, 20, 20, 21, 23, 25, 27 }, { 40, 40, 40, 41, 43, 44, 45 }, 
        { 20, 20, 20, 21, 23, 25, 31 }, { 20, 20, 20, 21, 23, 33, 29 }, 
        { 0, 61, 63, 60, 65 }, { 0, 61, 63, 60, 65 }, 
        { 40, 40, 41, 43, 47, 44, 45 }, { 40, 40, 41, 43, 47, 44, 45 } });
      paramGameScene.setAttachment(18, new IntValue(0));
      break;
    case 32:
      paramGameScene.setAttachment(0, new ByteMessage((byte)0));
      break;
    case 36:
      // Twice the row count is stored as a byte, so it only fits while the grid has at most 63
      // rows.
      paramGameScene.setAttachment(0, new ByteMessage((byte)(((ItemGrid)paramGameScene.getEntity(36007)).getRowCount() * 2)));
      break;
    case 51:
      paramGameScene.setAttachment(0, new ByteMessage((byte)(((ItemGrid)paramGameScene.getEntity(51006)).getRowCount() * 2)));
      break;
    case 56:
      paramGameScene.setAttachment(0, new NumberValue((short)2803));
      paramGameScene.setAttachment(1, new ByteMessage((byte)((ItemGrid)paramGameScene.getEntity(56003)).getRowCount()));
      paramGameScene.setAttachment(2, new ByteMessage((byte)1));
      break;
    case 57:
      paramGameScene.setAttachment(0, new NumberValue((short)2803));
      paramGameScene.setAttachment(1, new ByteMessage((byte)0));
      paramGameScene.setAttachment(2, new ByteMessage((byte)0));
      break;
    case 52:
      paramGameScene.setAttachment(0, new int[4]);
      paramGameScene.setAttachment(1, Sprite.createAt(1600013, 0));
      paramGameScene.setAttachment(2, Sprite.createAt(1600089, 0));
      break;
    case 88:
      paramGameScene.setAttachment(0, new IntValue(0));
      paramGameScene.setAttachment(1, new IntValue(((ItemGrid)paramGameScene.getEntity(88013)).getRowCount()));
      paramGameScene.setAttachment(2, new StringValue(""));
      break;
    case 43:
      paramGameScene.setAttachment(0, new IntValue(0));
      paramGameScene.setAttachment(1, new StringValue(""));
      break;
    case 114:
      paramGameScene.setAttachment(0, new ByteMessage((byte)0));
      break;
    case 20:
      paramGameScene.setAttachment(0, new ByteMessage((byte)0));
      paramGameScene.setAttachment(1, new IntValue(0));
      break;
    case 89:
      this.effects = new Vector();
    }
    this.owner.initListByType(paramInt, paramGameScene);
    GameHud.initWindowArgs(paramInt, paramGameScene);
  }

  public final void handleTabCommand(GameScene paramGameScene)
  {
    String str = ServerConnection.loadBannerText(10);
    Widget localObject2 = GameScene.findEntity(paramGameScene, 15004, 1001);
    if (str.equals(GameStrings.menuLabels[12]))
      this.owner.openChatWith(((ItemSlot)localObject2).tooltip, "");
    else if (str.equals(GameStrings.menuLabels[2]))
      GameHud.createStorageWindow(null, localObject2.upAction, 1, 2);
    else if (str.equals(GameStrings.menuTexts[11]))
    {
      Widget localObject1 = localObject2;
      ParamList.getInstance();
      ParamList.send(1023, new NumberValue((short)6), new IntValue(localObject1.upAction));
    }
  }

  /**
   * Slot ids run from 90000 to 90011. Stepping past either end jumps to the other end, not by
   * modulo: 90010 + 3 gives 90000. An empty tooltip counts as 90000.
   */
  public final void shiftSlotIndex(GameScene paramGameScene, int paramInt)
  {
    ItemSlot localItemSlot = (ItemSlot)paramGameScene.getEntity(10005);
    int i = 90000;
    if (!localItemSlot.tooltip.equals(""))
      i = Integer.parseInt(localItemSlot.tooltip);
    int j = i + paramInt;
    if (j < 90000)
      j = 90011;
    else if (j > 90011)
      j = 90000;
    localItemSlot.setOverlay(new Icon(j));
    localItemSlot.tooltip = Integer.toString(j);
    paramGameScene.setAttachment(1, new Icon(90060 + j - 90000));
    paramGameScene.setAttachment(2, new Icon(90080 + j - 90000));
    Object localObject;
    // crossing into the other group of six mirrors the side widgets horizontally
    if ((i - 90000) / 6 != (j - 90000) / 6)
    {
      // The mirror is x = screenWidth - x - width; for example, a screen width of 240, x 10 and
      // width 50 give x 180.
      int[] k = { 10001, 10002, 10011, 10012 };
      for (int m = k.length - 1; m >= 0; m--)
      {
        localObject = paramGameScene.getEntity(k[m]);
        ((Widget)localObject).x = ((short)(GameView.screenWidth - ((Widget)localObject).x - ((Widget)localObject).width));
      }
      // Widgets 10017 and 10018 follow 10001, so they must be placed after the mirroring.
      Widget localWidget = paramGameScene.getEntity(10001);
      paramGameScene.getEntity(10017).x = ((short)(localWidget.x - 10));
      paramGameScene.getEntity(10018).x = ((short)(localWidget.x + 45));
    }
    // k and m are the previous and next slot ids with the same wrap, shown in the flanking slots
    // 10004 and 10006.
    int k = j - 1;
    if (k < 90000)
      k = 90011;
    ((ItemSlot)paramGameScene.getEntity(10004)).setOverlay(new Icon(90000000 + k));
    int m = j + 1;
    if (m > 90011)
      m = 90000;
    int[][] arrayOfInt1 = (int[][])paramGameScene.getAttached(15);
    int[][] arrayOfInt2 = (int[][])paramGameScene.getAttached(16);
    byte[][] arrayOfByte = (byte[][])paramGameScene.getAttached(17);
    int n = j - 90000;
    ((ItemSlot)paramGameScene.getEntity(10006)).setOverlay(new Icon(90000000 + m));
    localObject = ((ItemSlot)paramGameScene.getEntity(10011)).createAt(this.costTable[n], 0);
    Sprite[] trait4 = ((ItemSlot)paramGameScene.getEntity(10011)).extraIcons;
    MapActor.applyFrameToSprites(ServerConnection.readConfigValue(arrayOfByte[n][0], 0, (Sprite)localObject, trait4), true, (Sprite)localObject, 
      trait4);
    paramGameScene.getAttachment(18).setValue(0);
    MapActor.setSpriteFrameSet((Sprite)localObject, trait4, 40, arrayOfInt1[n][1], arrayOfInt1[n][0]);
    MapActor.setSpriteFrameSet((Sprite)localObject, trait4, 41, arrayOfInt1[n][2], arrayOfInt1[n][0]);
    MapActor.setSpriteFrameSet((Sprite)localObject, trait4, 50, arrayOfInt2[n][1], arrayOfInt2[n][0]);
    MapActor.setSpriteFrameSet((Sprite)localObject, trait4, 51, arrayOfInt2[n][2], arrayOfInt2[n][0]);
    if (n == 2)
    {
      MapActor.setSpriteFrameSet((Sprite)localObject, trait4, 1, 10300100, 0);
      MapActor.setSpriteFrameSet((Sprite)localObject, trait4, 2, 10200100, 0);
      MapActor.setSpriteFrameSet((Sprite)localObject, trait4, 3, 10400100, 0);
      MapActor.setSpriteFrameSet((Sprite)localObject, trait4, 4, 10600100, 0);
      MapActor.setSpriteFrameSet((Sprite)localObject, trait4, 5, 10700100, 0);
    }
  }

  public final void setFilterLevel(int paramInt)
  {
    GameScene localGameScene = ScreenManager.create(45);
    if (localGameScene != null)
    {
      localGameScene.title = GameStrings.menuTexts[18];
      ((ListBox)localGameScene.getEntity(45004)).onResize(paramInt);
      localGameScene.setStatsArray(45003, 2, 0, ((ItemGrid)localGameScene.getEntity(45003)).getRowCount(), null);
      updateTitleState(localGameScene);
    }
  }

  /**
   * Returns true whenever the queue is non-empty and the key passes isPrimaryIcon, even if no
   * target is found.
   */
  public final boolean tryAutoAssign(GameScene paramGameScene, int paramInt)
  {
    if ((SessionState.queuedNodes.size() == 0) || (!UiHelper.isPrimaryIcon(paramInt)))
    {
      return false;
    }
    // m gives the direction sign, j the axis across the move and i the axis along it. For example,
    // -1 gives m=-1, j=0, i=1 and 1 gives m=3, j=1, i=0. j is used as an array index, so it must
    // come out as 0 or 1.
    int m = 2 * (paramInt % 2) + 1;
    int j = Math.abs((1 + paramInt) / 2);
    int i = (j + 1) % 2;
    Vector localVector1 = new Vector();
    Vector localVector2 = new Vector();
    Item[] current = (Item[])paramGameScene.getAttached(1);
    for (int k = 0; k < SessionState.queuedNodes.size(); k++)
    {
      Item[] v2 = (Item[])SessionState.queuedNodes.elementAt(k);
      int n = (v2[i].value() - current[i].value()) * m;
      if (n > 0)
      {
        // Nodes whose forward distance is at least their sideways distance are preferred; the rest
        // are only used if none qualify.
        if (n >= Math.abs(v2[j].value() - current[j].value()))
        {
          // Array equals compares references, so this skips only the current node's own array.
          if (current.equals(v2))
            continue;
          localVector1.addElement(v2);
        }
        else
        {
          localVector2.addElement(v2);
        }
      }
    }
    Item[] v1 = findNearest(localVector1, current);
    if (v1 == null)
      v1 = findNearest(localVector2, current);
    if (v1 != null)
      layoutPopup(paramGameScene, v1);
    return true;
  }

  public final void refreshGroups()
  {
    // Integer division by 124: a tile width of 16 over 40 columns gives 640/124 = 5, and products
    // below 124 give 0.
    this.layoutWidth = (MapView.tileWidth2 * MapView.getInstance().cols / 124);
    this.columnCount = (MapView.tileHeight2 * MapView.getInstance().rows / 124);
  }

  public final void applyGroup(GameScene paramGameScene)
  {
    int paramInt = paramGameScene.overlayBuffer;
    if (paramInt == 43015)
    {
      Widget localObject1 = GameScene.findEntity(paramGameScene, paramInt, 1000);
      if (localObject1 != null)
        if (paramGameScene.getAttachment(0).value() == 0)
        {
          paramGameScene.showEntity(43017);
          Object localObject2 = (ScrollMenu)paramGameScene.getEntity(43017);
          ((ScrollMenu)localObject2).clear();
          Widget localObject3 = GameScene.findEntity(paramGameScene, paramGameScene.overlayBuffer, 1000);
          if (localObject3 != null)
            ((ScrollMenu)localObject2).setContent(((ItemSlot)localObject3).tooltip);
        }
        else if (paramGameScene.getAttachment(0).value() == 2)
        {
          if (localObject1.upAction != -1)
          {
            ItemGrid localItemGrid = (ItemGrid)paramGameScene.focus;
            String[] arrayOfString = { "体力：" + localObject1.upAction, "战力：" + localObject1.rightAction, "网速：" + localObject1.leftAction };
            this.panel.showTooltip(43015, localItemGrid.getCellX(localItemGrid.getSelectedIndex(), true), 
              localItemGrid.getCellY(localItemGrid.getSelectedIndex(), true), arrayOfString);
            this.panel.showTooltip(43015);
          }
          else
          {
            this.panel.showTooltip(0);
          }
        }
    }
  }

  public final Vector buildRecordTable()
  {
    Vector localVector1 = SessionState.spawnQueue;
    Vector localVector2 = new Vector();
    Item[] arrayOfItem = new Item[4];
    AutoWalker localAutoWalker = SessionState.activePlayer;
    MapView.getInstance();
    TileCoord localTileCoord = toPoint(MapView.tileToPixel(localAutoWalker.pendingRemovals, localAutoWalker.queuedNodes));
    // Row 0 is always the player, marked -2; each row is id, x, y, marker.
    arrayOfItem[0] = new IntValue(localAutoWalker.getActorId());
    arrayOfItem[1] = new IntValue(localTileCoord.x);
    arrayOfItem[2] = new IntValue(localTileCoord.y);
    arrayOfItem[3] = new IntValue(-2);
    localVector2.addElement(arrayOfItem);
    int i = 0;
    for (int j = 0; j < localVector1.size(); j++)
    {
      Item[] arrayOfItem1 = (Item[])localVector1.elementAt(j);
      // Only queue entries whose field 7 is 0 are listed.
      if (arrayOfItem1[7].value() != 0)
        continue;
      MapView.getInstance();
      TileCoord localTileCoord2 = toPoint(MapView.tileToPixel(arrayOfItem1[3].value(), arrayOfItem1[4].value()));
      Item[] localObject2 = new Item[4];
      localObject2[0] = new IntValue(arrayOfItem1[0].value());
      localObject2[1] = new IntValue(localTileCoord2.x);
      localObject2[2] = new IntValue(localTileCoord2.y);
      // Entries with id 0 are marked -1 and cached with a running index that starts at 1.
      if (arrayOfItem1[0].value() == 0)
      {
        localObject2[3] = new IntValue(-1);
        i++;
        MapActor.cacheEffect(i, -1, arrayOfItem1[3].value(), arrayOfItem1[4].value());
      }
      else
      {
        localObject2[3] = new IntValue(arrayOfItem1[6].value());
      }
      localVector2.addElement(localObject2);
    }
    return localVector2;
  }

  public final void loadEntryList(GameScene paramGameScene)
  {
    ListBox localListBox = (ListBox)paramGameScene.getEntity(6006);
    localListBox.clearItems();
    // entryList is read in triples, so a trailing partial triple is ignored.
    int i = this.entryList.size() / 3;
    int j = 0;
    for (int k = 0; k < i; k++)
      if ((Integer.parseInt((String)this.entryList.elementAt(k * 3)) == 3) || 
        (Integer.parseInt((String)this.entryList.elementAt(k * 3)) == 1))
      {
        j++;
      }
    // Sized as the type-1 count plus the type-3 count minus one, which fits the type-3 texts
    // exactly when there is a single type-1 entry.
    String[] arrayOfString1 = new String[j - 1];
    String str = "";
    int k = -1;
    boolean bool = false;
    int m = 0;
    // entries come in triples: type, value, text
    for (int n = 0; n < i; n++)
    {
      int i1 = Integer.parseInt((String)this.entryList.elementAt(n * 3));
      int i2 = Integer.parseInt((String)this.entryList.elementAt(n * 3 + 1));
      String str2 = (String)this.entryList.elementAt(n * 3 + 2);
      if (i1 == 0)
      {
        // A later type-0 entry replaces the earlier text.
        str = str2;
        continue;
      }
      if (i1 == 1)
      {
        if (k == -1)
        {
          k = n;
        }
      }
      else if (i1 == 2)
      {
        bool = true;
      }
      else if (i1 == 3)
      {
        arrayOfString1[m++] = str2;
        // enchantSlots is appended in list-row order, so row m maps to element m. It is not
        // cleared here; window type 6 creates it fresh.
        this.enchantSlots.addElement(Integer.toString(i2));
      }
    }
    // Only the first type-1 value is kept, appended after all row values.
    if (k != -1)
    {
      String str1 = (String)this.entryList.elementAt(k * 3 + 1);
      this.enchantSlots.addElement(str1);
    }
    if (bool)
      paramGameScene.setVisible(6005, true);
    ScrollMenu localScrollMenu = (ScrollMenu)paramGameScene.getEntity(6004);
    localScrollMenu.clear();
    if (!str.equals(""))
    {
      localScrollMenu.loadItems(str);
      localScrollMenu.init();
    }
    localScrollMenu.setSize(0, localScrollMenu.getTotalHeight());
    localListBox = (ListBox)paramGameScene.getEntity(6006);
    String[] arrayOfString2 = arrayOfString1;
    // The list is at most 4 rows tall; longer lists scroll.
    localListBox.setSize(0, (arrayOfString2.length > 4 ? 4 : arrayOfString2.length) * localListBox.rowHeight);
    localListBox.setItems(arrayOfString2);
    ListBox.syncLayout(localListBox);
    paramGameScene.focusEntity(6004);
  }
}
