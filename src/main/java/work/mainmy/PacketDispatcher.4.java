package work.mainmy;

import engine.cache.Sprite;
import app.model.ByteMessage;
import engine.core.IntMessage;
import app.model.Item;
import engine.core.LocalStore;
import engine.core.ShortMessage;
import app.model.UiHelper;
import engine.geom.ScreenPoint;

import java.util.Vector;

import work.tables.GameStrings;
import work.data.Images;
import work.game.Actor;
import work.actor.AutoWalker;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.widget.GameScene;
import work.ui.ListWidget;
import work.widget.ScreenManager;

public final class PacketDispatcher
{
  public static ServerConnection connection;
  private static Dialogs bundleCache = Dialogs.getInstance();
  private static ActionHandler eventActions = ActionHandler.getInstance();
  private static MainScene config = MainScene.getInstance();
  public static byte mode = 0;
  /**
   * Parallel queues of resource names and their types still to be fetched; index 0 in both is
   * always the request in flight, so the two must be added to and removed from together.
   */
  private static Vector pendingItems = new Vector();
  private static Vector pendingTypes = new Vector();

  private static void handleWidgetPacket(ParamList paramList)
  {
    int i = 2;
    GameView.setBusy(false, false);
    short num = paramList.getShort(0);
    Actor object = SessionState.findActor(paramList.getInt(1));
    if (object != null)
      switch (num)
      {
      default:
        break;
      case 2:
        SessionState.removeActor(paramList.getInt(1));
        break;
      case 4:
      case 7:
        // Order 4 always uses speed 4; order 7 takes its speed from index 2. Both take the last
        // three values as arguments.
        object.speed = (short)(num == 4 ? (byte)4 : paramList.getByte(2));
        object.setorder(num == 4 ? 4 : 7, null, UiHelper.sliceItemsFrom(paramList.values.size() - 3, 3, paramList));
        break;
      case 8:
        object.updateState(paramList.getByte(4));
        // A target id of 0 clears flag 3 instead of setting an order. A target that cannot be
        // found leaves the order unchanged.
        if (paramList.getInt(2) == 0)
        {
          object.clearFlag(3);
          break;
        }
        MapActor localMob = SessionState.findTarget(paramList.getInt(2), paramList.getShort(3));
        if (localMob == null)
          break;
        object.setorder(3, localMob, new Item[] { (ByteMessage)paramList.values.elementAt(5) });
        break;
      case 9:
        object.setFlag(2, true);
        break;
      case 10:
        object.resetAction();
        object.setFlag(2, false);
        object.clearFlag(3);
        object.clearFlag(7);
        break;
      case 11:
        // Counts the non-negative values from index 2 up to the first negative one. For 5, 6, -1
        // that gives n = 2 and waypoints {1, 5, 6}. With none, null is passed.
        int n = 0;
        for (; (i < paramList.values.size()) && (((Item)paramList.values.elementAt(i)).getValue() >= 0); n++)
          i++;
        int[] arrayOfInt = null;
        if (n > 0)
        {
          arrayOfInt = new int[n + 1];
          arrayOfInt[0] = 1;
          for (i = 0; i < n; i++)
            arrayOfInt[(i + 1)] = ((Item)paramList.values.elementAt(i + 2)).getValue();
        }
        object.setWaypoints(arrayOfInt);
      }
  }

  private static void handleSlotTable(ParamList paramList)
  {
    GameView.setBusy(false, false);
    GameScene scene = ScreenManager.findScreen(44);
    if (scene != null)
    {
      scene.setParam(1, new IntMessage(paramList.getInt(1)));
      scene.setParam(2, new IntMessage(paramList.getInt(3)));
      short count = paramList.getShort(4);
      int size;
      // New entries are numbered after the ones already held, so with 3 held and count 2 they get
      // indices 3 and 4.
      if (Dialogs.slotItems != null)
        size = Dialogs.slotItems.size();
      else
        size = 0;
      // every entry takes seven values, starting at index 5
      int k = 0;
      for (int i = size; i < count + size; i++)
      {
        int id = paramList.getInt(k * 7 + 5);
        int points = paramList.getInt(k * 7 + 6);
        String name = paramList.getString(k * 7 + 7);
        short kind = paramList.getShort(k * 7 + 8);
        short amount = paramList.getShort(k * 7 + 9);
        short cost = paramList.getShort(k * 7 + 10);
        String label = paramList.getString(k * 7 + 11);
        k++;
        ItemTags tags = new ItemTags(i, id, name);
        tags.index = (short)i;
        tags.points = points;
        tags.count = amount;
        tags.maxCount = amount;
        tags.kind = (byte)kind;
        tags.cost = cost;
        tags.label = label;
        Dialogs.slotItems.addElement(tags);
      }
      eventActions.refreshList(scene, 44003, 44001, 2);
    }
  }

  private static void handleResourceData(ParamList paramList)
  {
    byte num1 = paramList.getByte(0);
    try
    {
      int i = 0;
      int j = 1;
      // Types 30 to 43 carry an id at index 1, which moves the chunk bytes from index 2 to index
      // 3; j + 1 and ++j give the same index.
      if ((num1 >= 30) && (num1 <= 43))
      {
        i = paramList.getInt(1);
        j = 2;
      }
      switch (num1)
      {
      case 9:
      case 10:
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(j + 1), 0);
        break;
      case 11:
      case 12:
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(j + 1), 3);
        break;
      case 13:
      case 14:
        MapView.getInstance();
        MapView.loadImageChunk(paramList.getBytes(j + 1), 1);
        break;
      case 15:
      case 16:
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(++j), 4);
        if (16 != num1)
          break;
        MapView.getInstance().finishLoad();
        break;
      case 30:
      case 31:
      case 38:
      case 39:
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(++j), 2);
        if ((39 != num1) && (31 != num1))
          break;
        // The odd final chunk of each pair caches the assembled buffer under a prefix plus the id,
        // e.g. "png7" for id 7, then drops the buffer so the next load starts empty.
        Sprite.cache.put(new StringBuilder().append("png").append(i).toString(), Sprite.pngData);
        Sprite.pngData = null;
        break;
      case 32:
      case 33:
      case 40:
      case 41:
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(++j), 1);
        if ((41 != num1) && (33 != num1))
          break;
        Sprite.cache.put(new StringBuilder().append("dat").append(i).toString(), Sprite.datData);
        Sprite.datData = null;
        break;
      case 34:
      case 35:
      case 42:
      case 43:
        MapView.getInstance();
        MapView.loadImageChunk(paramList.getBytes(++j), 2);
        if ((43 != num1) && (35 != num1))
          break;
        Sprite.cache.put(new StringBuilder().append("img").append(i).toString(), Sprite.imgData);
        Sprite.imgData = null;
        break;
      case 44:
      {
        byte num2 = paramList.getByte(1);
        String str = "";

        // Names and types come in pairs from index 2, so name k is at 2 + 2k and its type at 3 +
        // 2k. Every name goes into the record, e.g. "a|b", but only names with no stored copy are
        // queued.
        for (int k = 0; k < num2; k++)
        {
          String str1 = paramList.getString(2 + k * 2);
          str = new StringBuilder().append(str).append(str1).append("|").toString();
          byte[] c = LocalStore.load(str1, 1);
          if (c != null)
            continue;
          byte num3 = paramList.getByte(k * 2 + 3);
          pendingItems.addElement(str1);
          pendingTypes.addElement(new Integer(num3));
          // Only the first queued entry sends a request here; later ones wait until case 47
          // finishes the one before and requests the next.
          if (pendingTypes.size() != 1)
            continue;
          ParamList.begin();
          ParamList.send(1311, new ByteMessage((byte)5), new ShortMessage(num3));
        }

        // The trailing separator is cut, and with no names nothing is saved.
        if (str.length() > 0)
          str = str.substring(0, str.length() - 1);

        if (str.length() == 0)
          break;
        LocalStore.save(GameStrings.resourceRecordKey, 1, str);
        break;
      }
      case 45:
      {
        byte num2 = paramList.getByte(1);
        for (int k = 0; k < num2; k++) {
          // Unlike case 44, names here take one value each, from index 2.
          LocalStore.delete(paramList.getString(2 + k));
        }
        break;
      }
      case 46:
      case 47:
      {
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(++j), 1);
        if (47 != num1)
          break;
        // A final chunk completes the head of the queue, so it is saved under that name before
        // being removed and the next type requested, one request at a time.
        String str = (String)pendingItems.elementAt(0);
        pendingItems.removeElementAt(0);
        pendingTypes.removeElementAt(0);
        LocalStore.save(str, 1, Sprite.datData);
        Sprite.datData = null;
        if (pendingTypes.size() <= 0)
          break;
        byte num2 = ((Integer)pendingTypes.elementAt(0)).byteValue();
        ParamList.begin();
        ParamList.send(1311, new ByteMessage((byte)5), new ShortMessage(num2));

        break;
      }
      case 50:
      case 51:
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(++j), 5);
        // After type 51 is handled it falls into default, which then breaks because the type is
        // not 55.
        if (51 != num1)
          break;
        LocalStore.save(GameStrings.stateRecordKey, 1, MapView.chunkF);
        BattleController.loadPacketState(false, MapView.chunkF);
        MapView.chunkF = null;
      default:
        // Type 55 loads a pattern image; an id of 0 leaves the current pattern in place.
        if (num1 != 55)
          break;
        if (paramList.getInt(1) == 0)
          break;
        UiHelper.patternImage = Images.loadImage(paramList.getInt(1));
        UiHelper.createPattern();
      }
    }
    catch (Exception exception)
    {
    }
  }

  private static void handleSessionState(ParamList paramList)
  {
    byte num = paramList.getByte(0);
    if (2 == num)
    {
      ServerConnection.onEnterGame();
      ParamList.begin();
      // Tells the server the quality choice: 0 below level 2, otherwise 1.
      ParamList.send(1040, new ByteMessage((byte)18), new IntMessage(MainScene.quality < 2 ? 0 : 1));

      int i = paramList.getInt(3);
      Object j = AutoWalker.trackedIds;

      short slot = paramList.getShort(35);

      short count = paramList.getShort(36);
      int sp = paramList.getShort(1);
      int p3 = paramList.getInt(34);
      int p4 = paramList.getInt(2);
      String php = paramList.getString(4);
      AutoWalker p6 = null;
      p6 = new AutoWalker(slot, count, i, p4, php);
      UiHelper.copyRange(paramList.values.size(), 0, paramList.values, p6.entries);
      SessionState.activePlayer = null;
      // The new player must be active before its id is sent below.
      SessionState.activePlayer = p6;
      sendItemAction((short)137, SessionState.activePlayer.getId(), (short)0, (short)0, 0);

      GameView.setBusy(true, true);

      ActionHandler.show(6, MainScene.worldInfo);

      ActionHandler.refresh();

      p6.init();
      p6.updateState(p6.getAttribute(47));
      // Stored battle state is loaded only if none was loaded earlier.
      if (!BattleController.loaded)
        BattleController.loadPacketState(true, LocalStore.load(GameStrings.stateRecordKey, 1));
      config.start();
    } else if (5 == num) {
      // The slot arrives 1-based; 0 becomes -1, meaning no slot, and leaves lastSlot as it was.
      MainScene.selectedSlot = (paramList.getByte(1) - 1);
      ServerConnection.onSlotChanged();
      if (MainScene.selectedSlot == -1) {}
      else {
        MainScene.lastSlot = MainScene.selectedSlot;
      }
    }
    else if (num == 10)
    {
      int n = paramList.getShort(1);

      AutoWalker.trackedIds = new int[n];
      for (int i = 0; i < n; i++) {
        AutoWalker.trackedIds[i] = paramList.getShort(i + 2);
      }
      SessionState.refresh();
    }
    else if (num == 14)
    {
      AutoWalker.displayMode = paramList.getShort(1);

      for (int i = SessionState.actors.size() - 1; i >= 0; i--)
        ((Actor)SessionState.actors.elementAt(i)).refreshAppearance();
    }


    // Kept outside the chain above; type 15 matches none of those tests, so it behaves the same.
    if (num == 15)
      MainScene.getInstance().setMode(paramList.getByte(1));
  }

  private static void handleObjectUpdate2(ParamList paramList)
  {
    GameView.setBusy(false, false);
    GameScene scene = ActionHandler.currentScene();

    int i = paramList.getInt(1);
    int j = paramList.getInt(2);
    int n = 0;

    // Updates arrive as (attribute, value) pairs from index 3, j pairs in all. Anyone but the
    // active player takes this branch.
    if ((SessionState.activePlayer == null) || (i != SessionState.activePlayer.getId()))
    {
      Unit mob = SessionState.findUnit(i);
      if (mob == null)
        return;
      Item[] arrayOfItem1 = Dialogs.getItemSlots(i);

      for (int k = 0; k < j; k++) {
        int m = paramList.getInt(3 + k * 2);
        int i1 = paramList.getInt(4 + k * 2);

        if (m == 3) {
          ((Item)mob.entries.elementAt(1)).setValue(i1);
          mob.setHealth(i1);
        }
        else if (m == 139) {
          // Colour indexes above 10 are ignored, and the old colour stays.
          if (i1 <= 10)
            mob.textColor = GameStrings.nameColors[i1];
        }
        else if (m == 144) {
          mob.teamId = (byte)i1;
          mob.refreshAppearance();
        }
        else if (m == 44) {
          ((Item)mob.entries.elementAt(28)).setValue(i1);
          mob.refreshAppearance();
        } else if (m == 5) {
          ((Item)mob.entries.elementAt(5)).setValue(i1);
          // Attributes 5 and 10 to 13 also update the open slot view when one exists. n records
          // this so screen 43 is redrawn once, after all pairs.
          if (arrayOfItem1 == null)
            continue;
          arrayOfItem1[2].setValue(i1);
          n = 1;
        } else if (m == 10) {
          ((Item)mob.entries.elementAt(29)).setValue(i1);
          if (arrayOfItem1 == null)
            continue;
          arrayOfItem1[4].setValue(i1);
          n = 1;
        } else if (m == 11) {
          ((Item)mob.entries.elementAt(30)).setValue(i1);
          if (arrayOfItem1 == null)
            continue;
          arrayOfItem1[3].setValue(i1);
          n = 1;
        } else if (m == 12) {
          ((Item)mob.entries.elementAt(31)).setValue(i1);
          if (arrayOfItem1 == null)
            continue;
          arrayOfItem1[6].setValue(i1);
          n = 1;
        } else if (m == 13) {
          ((Item)mob.entries.elementAt(32)).setValue(i1);
          if (arrayOfItem1 == null)
            continue;
          arrayOfItem1[7].setValue(i1);
          n = 1;
        } else if (m == 8) {
          ((Item)mob.entries.elementAt(16)).setValue(i1);
        } else if (m == 39) {
          ((Item)mob.entries.elementAt(25)).setValue(i1);
        } else if (m == 33)
        {
          int oldStatus = mob.getStatus();
          ((Item)mob.entries.elementAt(2)).setValue(i1);
          // When bit 0x80 is clear, a busy unit is released before it is told of the status
          // change.
          if (((i1 & 0x80) == 0) && (mob.isBusy()))
            mob.cancelBusy();

          mob.onStatusChanged(oldStatus, i1);

          mob.setStatus(i1);
        } else if (m == 47) {
          ((Item)mob.entries.elementAt(35)).setValue(i1);
          mob.updateState(i1);
        }
        else if (m == 41)
          ((Item)mob.entries.elementAt(26)).setValue(i1);
        else if (m == 34)
          ((Item)mob.entries.elementAt(3)).setValue(i1);
        else if ((m == 45) || (m == 46))
          ((Item)mob.entries.elementAt(m + 33 - 45)).setValue(i1);
        else if (m < mob.entries.size()) {
          ((Item)mob.entries.elementAt(m)).setValue(i1);
        }

        if ((m == 21) || (m == 22))
          mob.refreshAppearance();
      }
    }
    else
    {
      Unit p = SessionState.activePlayer;

      Item[] arrayOfItem2 = Dialogs.getItemSlots(i);
      int i2 = 0;
      for (int i1 = 0; i1 < j; i1++) {
        int m = paramList.getInt(3 + i1 * 2);
        int i5 = paramList.getInt(4 + i1 * 2);
        // The old value is kept in i2 before being overwritten, so the status change below sees
        // both the previous and the new status.
        if ((p.entries != null) && (m < p.entries.size())) {
          i2 = ((Item)p.entries.elementAt(m)).getValue();
          ((Item)p.entries.elementAt(m)).setValue(i5);
        }
        if ((m >= 10) && (m <= 14)) {
          MainScene.getInstance().updateStats();
        }
        // Attribute 8 is only stored; none of the handling below applies to it.
        if (m == 8) {
          continue;
        }
        if (m == 3) {
          p.setHealth(i5);
        }
        else if (m == 144) {
          p.teamId = (byte)i5;
          SessionState.refresh();
        } else if (m == 44) {
          SessionState.refresh();
        } else if (m != 139) {
          if (m == 139) {
            if (i5 > 10) {
              Unit.customColor = 0;
              AutoWalker.setOption(4, false);
              p.resetNameColor();
              SessionState.refresh();
            }
            else {
              AutoWalker.setOption(4, true);
              p.textColor = GameStrings.nameColors[i5];
              Unit.customColor = 1;
            }
          } else if ((m == 5) && (arrayOfItem2 != null)) {
            arrayOfItem2[2].setValue(i5);
            n = 1;
          } else if ((m == 10) && (arrayOfItem2 != null)) {
            arrayOfItem2[4].setValue(i5);
            n = 1;
          } else if ((m == 11) && (arrayOfItem2 != null)) {
            arrayOfItem2[3].setValue(i5);
            n = 1;
          } else if ((m == 12) && (arrayOfItem2 != null)) {
            arrayOfItem2[6].setValue(i5);
            n = 1;
          } else if ((m == 13) && (arrayOfItem2 != null)) {
            arrayOfItem2[7].setValue(i5);
            n = 1;
          } else if (m == 33) {
            scene = ScreenManager.findScreen(23);

            if (((i5 & 0x80) == 0) && (p.isBusy())) {
              p.cancelBusy();
            }

            // Bit 0x400000 of the status drives the walker flag directly.
            if ((i5 & 0x400000) != 0)
              AutoWalker.flagActive = true;
            else {
              AutoWalker.flagActive = false;
            }
            p.onStatusChanged(i2, i5);

            p.setStatus(i5);
          }
          else if (m == 47) {
            p.updateState(i5);
          } else if (m == 9) {
            // Attribute 9 closes whichever scene is current at the start of this packet.
            if (scene != null) {
              ActionHandler.closeScreen(scene);
              eventActions.refreshScreen(scene);
            }
          }
          else if (m == 74) {
            scene = ScreenManager.findScreen(19);
            if (scene != null) {
              // Only the last two decimal digits are shown, e.g. 1234 gives 34.
              scene.getParam(0).setValue(i5 % 100);
              eventActions.refreshScreen(scene);
              ActionHandler.closeScreen(scene);
            }
          } else if (m == 129)
            GameStrings.statusFlags = (short)i5;
          else if ((m == 15) || (m == 16) || (m == 17))
          {
            if (scene != null)
              ActionHandler.closeScreen(scene);
            if (m == 15) {
              ActionHandler.dismiss(ScreenManager.findScreen(25));
            }
            ActionHandler.updateWidget(ScreenManager.findScreen(73), 73013, 0, false);
          }
          else if (m == 141) {
            AutoWalker.attribute141 = i5;
          } else if (m == 142) {
            AutoWalker.attribute142 = i5;
          } else if (m == 143) {
            AutoWalker.attribute143 = i5;
          } else if (m == 148) {
            AutoWalker.attribute148 = i5;
          } else if (m == 149) {
            AutoWalker.attribute149 = i5;
          } else if (m == 150) {
            AutoWalker.attribute150 = i5;
          }
        }
      }
    }

    if (n != 0)
      ActionHandler.redrawSection(ScreenManager.findScreen(43), 1);
  }

  private static void handleInventoryUpdate(ParamList paramList)
  {
    byte num1 = paramList.getByte(0);
    GameView.setBusy(false, false);

    switch (num1)
    {
    case 1:
      GameScene scene = ScreenManager.findScreen(44);
      if ((scene == null) || (bundleCache.itemTable == null))
        break;
      byte num2 = paramList.getByte(1);
      for (int k = 0; k < num2; k = (short)(k + 1))
      {
        // Each entry spans six values from index 2. Its category byte is 1-based, so category 1
        // goes into table 0.
        int i1 = paramList.getByte(3 + k * 6);
        Vector vector = bundleCache.itemTable[(i1 - 1)];
        ItemTags c = new ItemTags(vector.size(), paramList.getInt(2 + k * 6), paramList.getString(5 + k * 6));
        c.points = paramList.getInt(4 + k * 6);
        c.label = paramList.getString(6 + k * 6);
        c.cost = paramList.getShort(7 + k * 6);
        vector.addElement(c);
      }
      eventActions.refreshList(scene, 44003, 44001, 2);

      eventActions.repaint(scene);
      break;
    case 5:
      scene = ScreenManager.findScreen(44);
      if (scene == null) {
        scene = ScreenManager.findScreen(19);
      }
      if (scene == null)
        break;
      // The id is kept as selected while the pending id is reset to -1.
      MainScene.selectedItemId = (MainScene.pendingItemId = paramList.getInt(1));
      MainScene.pendingItemId = -1;
    }
  }

  private static void handleAttributeUpdate(ParamList paramList)
  {
    byte num = paramList.getByte(0);
    int i = paramList.getInt(1);
    if (num == 3) {
      GameScene scene = ScreenManager.findScreen(7);
      if (scene != null) {
        ListWidget list = (ListWidget)scene.findWidget(7033);
        // Effects come in (code, value) pairs from index 3.
        for (int n = 3; n < paramList.values.size(); n += 2)
        {
          // the decoded value is split into its high and low parts
          long l = ItemTags.decode(paramList.getInt(n));
          // For example, 30000012 gives 3 and 12.
          int i1 = (int)(l / 10000000L);
          int i2 = (int)(l % 10000000L);
          int i3 = paramList.getInt(n + 1);
          MapActor.addEffectTo(list.getTargetId(), list.slots, i1, i3, i2);
        }
        // Type 3 ends here, whether or not the list screen was found.
        return;
      }
    }
    else if (num == 5) {
      MapActor m = null;
      m = SessionState.findMapActor(i);
      for (int n = 3; n < paramList.values.size(); n += 2)
      {
        long l = ItemTags.decode(paramList.getInt(n));
        int i1 = (int)(l / 10000000L);
        int i2 = (int)(l % 10000000L);
        int i3 = paramList.getInt(n + 1);
        if (m != null)
          m.addEffect(i1, i3, i2);
      }
    } else {
      Unit p = null;

      // Any other type looks up the active player first, so the player must already be set.
      if (i == SessionState.activePlayer.getId())
        p = SessionState.activePlayer;
      else
        p = SessionState.findUnit(i);
      if (p != null)
      {
        for (int n = 3; n < paramList.values.size(); n += 2) {
          long l = ItemTags.decode(paramList.getInt(n));
          int i1 = (int)(l / 10000000L);
          int i2 = (int)(l % 10000000L);
          int i3 = paramList.getInt(n + 1);
          p.addEffect(i1, i3, i2);
        }
      }
    }
  }

  private static void handleVectorList(ParamList paramList)
  {
    short s1 = paramList.getShort(1);
    Vector vector = new Vector();
    int n = 2;
    for (int i = 0; i < s1; i++) {
      // The length of each entry comes from the seventh decimal digit of its second value, plus 2.
      // For 23000000 that digit is 3, so the entry takes 5 values and the next one starts 5
      // further on.
      int m = paramList.getInt(n + 1) / 1000000 % 10; m += 2;
      vector.addElement(UiHelper.sliceItems(m, n, paramList.values));
      n += m;
    }
    BattleController.queueSlotEntries(paramList.getShort(0), vector);
  }

  private static void handleDialogPacket(ParamList paramList)
  {
    switch (paramList.getShort(0)) { case 1:
      String[] c = new String[paramList.values.size() - 2];
      for (int k = 0; k < c.length; k++)
        c[k] = paramList.getString(k + 2);
      MainScene.getInstance().showChoice(paramList.getString(1), c);
      break;
    case 9:
      int i = paramList.getInt(1);

      int k = paramList.getInt(2);
      byte byte1 = paramList.getByte(3);
      short num1 = paramList.getShort(4);
      short num2 = paramList.getShort(5);
      short num3 = paramList.getShort(6);
      int n = 120;
      int i1 = 5;

      boolean bool = false;
      if (SessionState.activePlayer.getId() != i) {
        // bubbles of other party members stack below each other, at most five
        int size = SessionState.party.size();
        int shown = 0;
        int index = 0;
        while ((index < size) && (shown < 5)) {
          Item[] arrayOfItem = (Item[])SessionState.party.elementAt(index);
          // The active player is skipped and not counted. A speaker who is not among the first
          // five others shows no bubble.
          if (arrayOfItem[0].getValue() == SessionState.activePlayer.getId()) {
            index++;
          }
          else if (arrayOfItem[0].getValue() == i) {
            // Each member shown before the speaker moves the bubble 26 further, e.g. the third
            // gives 120 + 2 * 26 = 172.
            n = 120 + shown * 26;
            bool = true;
            break;
          } else {
            shown++;
            index++;
          }
        }
        if (!bool) {
          return;
        }
      }
      else {
        // The player's own bubble is centred horizontally, 20 above the panel.
        n = GameView.screenWidth >> 1;
        i1 = config.panelTop - 20;
      }
      MapView.getInstance();
      ScreenPoint point = MapView.tileToPixel(num1, num2);
      int i11 = MapView.getInstance().toScreenX(point.entryX);
      int i12 = MapView.getInstance().toScreenY(point.entryY) - MapView.getInstance().getTileId((int)num1, (int)num2);

      // A flag of 1 puts the bubble at the screen centre instead of over the tile.
      if (num3 == 1) {
        i11 = GameView.screenWidth / 2;
        i12 = GameView.screenHeight / 2;
      }

      // A bubble whose point falls off screen is not shown.
      if ((i11 < 0) || (i11 > GameView.screenWidth) || (i12 > GameView.screenHeight) || (i12 < 0)) break;
      MainScene.getInstance().showBubble(k, byte1, i11, i12, n, i1);
    }
  }
}
