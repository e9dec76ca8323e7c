/*
 * Client-side state and behaviour of the player's own unit, built on Unit, with static state
 * shared across the client (floating messages, move flags, an id-to-handler store, settings).
 * Walks start in walkTo, requestTravel or updateSlots and all reach Unit.moveTo through tryMove.
 * Travel to another map area is instead sent to the server as message 1145. Queued waypoints in
 * pendingMoves are taken one per updateSlots call; stopMove checks arrival against savedEntry, and
 * cancelPath and advancePath clear the queue. Most getters and on-change hooks read or write fixed
 * indexes of the player's record entries and then refresh MainScene's slots or HUD.
 */
package work.actor;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.UiHelper;
import app.zip.FrameHeader;
import app.zip.PathFinder;
import app.zip.TilePoint;
import app.item.Sprite;
import compat.midp.lcdui.Graphics;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ScreenManager;
import work.tables.GameStrings;
import work.tables.ItemStore;
import work.tables.Startup;
import work.mainmy.BattleController;
import work.mainmy.GameView;
import work.mainmy.MainScene;
import work.mainmy.ParamList;
import work.mainmy.ServerConnection;

import java.util.Vector;

public final class AutoWalker extends Unit {
   /**
    * Queue of waypoints, each an Item[] with [0] map id, [1] tile x, [2] tile y and [3] equal to 1
    * when arrival should send 1145 sub-code 3. It is null when no queued walk exists, and an
    * emptied queue is also set back to null by updateSlots.
    */
   public Vector pendingMoves;
   public short shopItems = 0;
   public static int[] buildings;
   /**
    * Bit set kept by setFlag2: each call sets or clears only the bits of its mask.
    */
   public static int moveFlags = 0;
   public static boolean cells = false;
   public static short overlayBuffer = 0;
   public static volatile boolean isOpen = false;
   public static boolean dropItems = false;
   public static boolean rowArray = true;
   public int moveCount = 0;
   private static boolean initFlag = true;
   public static boolean listQ = true;
   public static volatile boolean isWaiting = false;
   public static short rowOps = -1;
   public static int spawnQueue = 0;
   public static int reserved = 1;
   public static int flags = 1;
   /**
    * Id-to-handler store filled by putHandler, where the first registration for an id wins.
    */
   public static ItemStore luckyItems = new ItemStore();
   public static MapActor reserveList = null;
   /**
    * The player's mount (MainScene keeps the mode-7 team overlay until its getState() is not 0): the mount
    * ridden, set by the answer to 1130/10 (PacketDispatcher.handleEntryChange case 10), null on standby.
    */
   public static Creature mount = null;
   public static int hiddenList = 0;
   public static int playerName = 0;
   /**
    * Parallel to messageTimes: the text at index i scrolls by the IntValue at the same index, so
    * both vectors must always be added to and removed from together.
    */
   private static Vector messageTexts = new Vector();
   private static Vector messageTimes = new Vector();
   /**
    * Companion id that stopMove acts on once a walk with a non-null queue ends with no waypoints
    * left.
    */
   public int targetId = 0;
   /**
    * With coinTemplate, the tile recorded by the last hasMovedSince(true) call.
    */
   public byte tertiaryItem;
   public byte coinTemplate;
   public short dateCode;
   /**
    * Client settings and server-sent values read or written by other classes under these names.
    */
   public static boolean manualMove = false;
   public static boolean autoFight = false;
   public static boolean optionA = false;
   public static boolean optionB = false;
   public static boolean autoRun = false;
   public static boolean blockedDuel = false;
   public static boolean blockedTrade = false;
   public static boolean blockedRecruit = false;
   public static boolean flagActive = false;
   public static int teamRule = 0;
   public static int costCode = 0;
   public static int leftCode = 0;
   public static int rightCode = 0;
   public static int attribute141 = 0;
   public static int attribute142 = 0;
   public static int attribute143 = 0;
   public static int attribute148 = 0;
   public static int attribute149 = 0;
   public static int attribute150 = 0;
   public static short pathId = 0;
   public static short displayMode = 0;
   public static int idleKind = 0;
   public boolean autoFlag = false;
   /**
    * Waypoint most recently started by updateSlots; stopMove compares the player's tile with it to
    * tell arrival from an interrupted walk.
    */
   static Item[] savedEntry = null;

   public AutoWalker(int x, int y, int type, int id, String name) {
      super(x, y, type, id, name);
      Startup.init();
      // Kind 1, matching what getKind returns.
      this.kind = 1;
      this.textColor = GameStrings.colorPalette[3];
   }

   public final short getStamina() {
      return this.getOptionShort(14);
   }

   public static void putHandler(int id, Unit handler) {
      // Id 0 is ignored and an id that already has a handler is left unchanged. A null handler
      // registers the active player in its place.
      if (id != 0 && luckyItems.get(id) == null) {
         if (handler != null) {
            luckyItems.put(id, handler);
         } else {
            luckyItems.put(id, SessionState.activePlayer);
         }
      }

   }

   public static void addMessage(String text, boolean allowDuplicate) {
      // Without allowDuplicate, a text equal to one still on screen is dropped. Each new message
      // starts at offset 0, which draw places at the base line.
      if (!allowDuplicate) {
         for(int index = 0; index < messageTexts.size(); ++index) {
            if (((String)messageTexts.elementAt(index)).equals(text)) {
               return;
            }
         }
      }

      messageTexts.addElement(text);
      messageTimes.addElement(new IntValue(0));
   }

   public static void setFlag2(int flag, boolean enabled) {
      if (enabled) {
         moveFlags |= flag;
      } else {
         moveFlags &= ~flag;
      }

   }

   /**
    * Returns true only when moveTo produced steps or a path request is still pending. A stunned
    * player gets isStunned's own notice and false, another map area gets notice 369, and no route
    * gets notice 76.
    */
   private boolean tryMove(int targetMap, int x, int y, boolean queued) {
      int currentMap = MapView.getInstance().originX;
      boolean moved = false;
      if (!this.isStunned(true)) {
         // Map ids are compared by their hundreds, so 1203 and 1299 count as the same area but
         // 1203 and 1302 do not.
         if (currentMap / 100 == targetMap / 100) {
            // An ongoing type 3 action is ended before the new walk starts.
            if (this.actionType == 3) {
               this.endAction(3);
            }

            // The step count of the new path is kept so advancePath can show progress against it.
            this.moveCount = super.moveTo((byte)x, (byte)y, (byte)-1, null, queued);
            if (this.moveCount <= 0 && !this.isPathPending()) {
               ScreenManager.showMessage(GameStrings.notices[76]);
            } else {
               moved = true;
            }
         } else {
            ScreenManager.showMessage(GameStrings.notices[369]);
         }
      }

      return moved;
   }

   /**
    * The player's status flags (bit 0x20 dead, as Unit's getFlags for other units) are its attribute
    * 33: a 1015 attribute 33 is stored at entry 33 and handed to handleStunChange with the value it
    * replaces. Entry 2 is the role id; the player's gold is attribute 15.
    */
   @Override
   public final int getFlags() {
      return this.getOptionInt(33);
   }

   /**
    * The player's record holds its status and another int at 33 and 34, where Unit reads the short
    * regeneration amounts of other players; the server sends the player's HP and MP itself (1015).
    * Without these, MapActor.tick's once-a-second regeneration throws on the player, and the
    * player's tick (path steps included) never runs again.
    */
   @Override
   public final int getHealAmount() {
      return 0;
   }

   @Override
   public final int getDamageAmount() {
      return 0;
   }

   @Override
   protected final void stopIfBlocked() {
      // Goes through this class's advancePath, so a stunned player also loses its path and
      // waypoint queue here.
      this.advancePath(-1);
   }

   @Override
   public final boolean isRegistered() {
      return true;
   }

   @Override
   protected final void announce() {
      ScreenManager.closeType(20);
      MainScene.getInstance().refreshSlots();
      MainScene.getInstance().showMenu(null, null);
      // A mirrored sprite is reset to unmirrored by reapplying frame action 70.
      if (this.mirrored) {
         this.mirrored = false;
         this.applySpriteFrame(70, 0, 0);
      }

   }

   @Override
   public final void updateTeamGroup() {
   }

   @Override
   protected final void clearPath() {
      super.clearPath();
      ScreenManager.showMessage(GameStrings.notices[117]);
   }

   /**
    * Starts the next queued waypoint. If tryMove leaves neither a path nor a pending request, the
    * whole queue is dropped with notice 77 and auto-walk is switched off. Otherwise the waypoint
    * is remembered in savedEntry for stopMove and removed from the queue.
    */
   public final void updateSlots() {
      if (this.pendingMoves != null) {
         if (this.pendingMoves.size() == 0) {
            this.pendingMoves = null;
         } else {
            Item[] entry = (Item[])this.pendingMoves.elementAt(0);
            this.tryMove(entry[0].getValue(), entry[1].getValue(), entry[2].getValue(), true);
            if (this.path == null && !this.isPathPending()) {
               ScreenManager.showMessage(GameStrings.notices[77]);
               this.pendingMoves = null;
               MainScene.getInstance().setAutoWalk(false);
            } else {
               savedEntry = entry;
               this.pendingMoves.removeElementAt(0);
               MainScene.getInstance().setAutoWalk(true);
            }
         }
      }

   }

   @Override
   public final void stopMove() {
      // Runs when a walk stops. With no waypoints left, auto-walk is switched off and a waiting
      // companion target is handled. With waypoints left, arriving at savedEntry (same map area
      // and same tile) keeps the queue, and any other stop drops it.
      super.stopMove();
      this.moveCount = 0;
      int remaining = 0;
      if (this.pendingMoves != null) {
         remaining = this.pendingMoves.size();
      }

      if (remaining == 0) {
         if (MainScene.getInstance().isPanelOpen()) {
            ScreenManager.showMessage(GameStrings.notices[76]);
         }

         MainScene.getInstance().setAutoWalk(false);
      }

      isWaiting = false;
      if (remaining > 0) {
         // Arrival needs all three checks: the map id by hundreds and both tile coordinates. For
         // example, being one tile short of savedEntry's x drops the queue.
         if (savedEntry != null && MapView.getInstance().originX / 100 == savedEntry[0].getValue() / 100 && this.tileX == savedEntry[1].getValue() && this.tileY == savedEntry[2].getValue()) {
            if (savedEntry[3].getValue() == 1) {
               Item[] next = (Item[])this.pendingMoves.elementAt(0);
               ParamList.getInstance();
               // Sub-code 3 carries the next waypoint's map id, and the view is marked busy while
               // the server answers.
               ParamList.send(1145, new ByteMessage((byte)3), (IntValue)next[0]);
               GameView.setBusy(true, false);
            }
         } else {
            savedEntry = null;
            this.pendingMoves = null;
         }
      } else if (this.pendingMoves != null && this.targetId != 0) {
         // If the companion is not found, targetId and the queue are kept for a later stop.
         Companion companion = SessionState.findCompanion(this.targetId);
         if (companion != null) {
            // Companions with a positive kind get action 1 from the active player; others are
            // handled as a tap on the map.
            if (companion.getKind() > 0) {
               SessionState.activePlayer.setAction(1, (MapActor)companion, (Item[])null);
            } else {
               MapView.handleTap(companion, null);
            }

            this.targetId = 0;
            this.pendingMoves = null;
         }
      }

   }

   @Override
   public final boolean canAct() {
      return true;
   }

   @Override
   protected final MapActor popNext() {
      MapActor chosen;
      // During a type 5 action the action target is used and pendingMode becomes 1. Otherwise the
      // parent's choice is kept only when pendingMode is 2, and currentActor is used instead.
      if (this.actionType == 5) {
         pendingMode = 1;
         chosen = this.actionTarget;
      } else {
         chosen = super.popNext();
         if (pendingMode != 2) {
            chosen = MapActor.currentActor;
         }
      }

      return chosen;
   }

   @Override
   public final Sprite getPendingSprite() {
      return this.actionType == 5 ? BattleController.pendingEffect : super.getPendingSprite();
   }

   @Override
   protected final String buildLabel(Unit unit, Graphics graphics, int x, int y) {
      // Draws the buffer count against a fixed 9, such as "4/9", right-aligned so the text ends at
      // x.
      StringBuffer label = (StringBuffer)null;
      label = UiHelper.appendLong(label, (long)SessionState.bufferList.size());
      UiHelper.appendString(label, "/");
      UiHelper.appendLong(label, 9L);
      UiHelper.drawColoredText(graphics, label.toString(), x - GameStrings.settings.stringWidth(label.toString()), y, this.textColor);
      return label.toString();
   }

   @Override
   public final void setPosition(int x, int y) {
      super.setPosition(x, y);
      // Keeps the map view centred on the player after every position change.
      MapView.getInstance().centerOnItem(this);
   }

   @Override
   public final void applySpriteFrame(int action, int frame, int loop) {
      super.applySpriteFrame(action, frame, loop);
      // Only action 0 triggers a HUD refresh.
      if (action == 0) {
         MainScene.getInstance().refreshHud();
      }

   }

   /**
    * Walks to a tile on the current map. A blocked target first triggers a path request, and a
    * later call that brings the route backs off to the nearest free step of it. With snapToSpawn,
    * a target near a queued spawn point is moved onto that point.
    */
   public final void walkTo(int x, int y, boolean snapToSpawn, FrameHeader route) {
      byte layer = this.areaId;
      TilePoint point = new TilePoint(x, y);
      if (MapView.getInstance().isBlocked(layer, (int)x, (int)y)) {
         if (!this.isPathPending()) {
            // The request is made only once while pending; this call returns without moving and
            // leaves the pending flag set.
            PathFinder.getInstance().requestPath((byte)99, this.tileX, this.tileY, x, y, this.getOptionInt(2), this.kind, 4, (byte)0, snapToSpawn);
            this.setPathPending(true);
            return;
         }

         // A pending request with no route yet does nothing, and the pending flag stays set.
         if (route == null) {
            return;
         }

         Vector steps = ((FrameHeader)route).entries;
         if (steps != null) {
            // Drop steps from the end of the route until a free cell is reached.
            while(steps.size() > 0 && MapView.getInstance().isBlocked(layer, (int)point.x, point.y)) {
               point = (TilePoint)steps.lastElement();
               steps.removeElement(point);
            }
         }

         this.setPathPending(false);
      }

      // Only the first queued entry with [7] equal to 0 whose spawn lies within 2 tiles on both
      // axes is used, because the loop breaks after it.
      if (snapToSpawn && SessionState.spawnQueue != null && SessionState.spawnQueue.size() > 0) {
         int count = SessionState.spawnQueue.size();

         for(int index = 0; index < count; ++index) {
            Item[] entry = (Item[])SessionState.spawnQueue.elementAt(index);
            if (entry[7].getValue() == 0) {
               ByteMessage spawnX = (ByteMessage)entry[3];
               ByteMessage spawnY = (ByteMessage)entry[4];
               // For example, target (10,10) and spawn (12,8) differ by 2 and 2, both under 3, so
               // the walk goes to (12,8).
               if (Math.abs(spawnX.value - point.x) < 3 && Math.abs(spawnY.value - point.y) < 3) {
                  point.x = (int)spawnX.value;
                  point.y = (int)spawnY.value;
                  // When [5] is 0, the companion with id [0] also becomes the target of action 1.
                  if (entry[5].getValue() == 0) {
                     Companion companion = SessionState.findCompanion(entry[0].getValue());
                     if (companion != null) {
                        this.setAction(1, (MapActor)companion, (Item[])null);
                     }
                  }
                  break;
               }
            }
         }
      }

      // The current map origin is passed as the target map, so tryMove's area check always passes
      // here and only stun or a missing route can stop the walk.
      this.tryMove((int)MapView.getInstance().originX, point.x, point.y, false);
   }

   @Override
   public final void draw(Graphics graphics) {
      // Messages rise in a 320 by 120 box that runs from 180 to 60 pixels above the player's
      // screen position. A message advances only when it is the first, or when the one above it
      // has already climbed past twice defaultWidth. A message that has not started yet (offset 0)
      // stops the loop, which keeps messages spaced apart.
      int count = messageTexts.size();
      if (count > 0) {
         int centerX = MapView.getInstance().toScreenX(this.pixelX);
         int baseY = MapView.getInstance().toScreenY(this.pixelY);
         UiHelper.clipToScreen(graphics);
         graphics.setClip(centerX - 160, baseY - 60 - 120, 320, 120);
         int previousOffset = 0;

         for(int index = 0; index < count; ++index) {
            String text = (String)messageTexts.elementAt(index);
            IntValue offset = (IntValue)messageTimes.elementAt(index);
            int colorIndex = 3;

            // The first character of a message selects its colour.
            try {
               // A non-digit first character keeps colour 3, and the digit stays part of the drawn
               // text.
               colorIndex = Integer.parseInt(text.substring(0, 1));
            } catch (Exception e) {
            }

            int current = offset.value;
            // The step is the remaining distance to 2×defaultWidth+120 divided by 11, plus 1 if
            // that distance is odd. For example, with defaultWidth 20, offset 0 and 3 messages,
            // the step is 160/11+0 = 14.
            int distance = GameStrings.defaultWidth * 2 + 120 - current;
            if (previousOffset != 0 && previousOffset <= GameStrings.defaultWidth * 2) {
               if (current == 0) {
                  break;
               }
            } else {
               int visible = count;
               if (count > 14) {
                  visible = 14;
               }

               int slowdown = 0;
               // More than 5 messages shrink the divisor to 15 minus the visible count (capped at
               // 14). For example, 8 messages give 11-4 = 7, and 14 or more give 1, so a crowded
               // stack clears faster.
               if (visible > 5) {
                  slowdown = visible - 4;
               }

               offset.value += distance / (11 - slowdown) + distance % 2;
            }

            previousOffset = offset.value;
            UiHelper.drawShadowedText(graphics, text, centerX - (GameStrings.settings.stringWidth(text) >> 1), baseY - previousOffset - 60, GameStrings.colorPalette[colorIndex], 0);
            // A message is removed once above defaultWidth+120. Count and index step back so the
            // element that slides into this index is not skipped.
            if (previousOffset > GameStrings.defaultWidth + 120) {
               messageTexts.removeElement(text);
               messageTimes.removeElement(offset);
               --count;
               --index;
            }
         }

         UiHelper.resetClip(graphics);
      }

      // The unit is drawn after the messages, with the clip already reset.
      super.draw(graphics);
   }

   @Override
   protected final void drawLabelText(Graphics graphics, String text, int x, int y) {
      // A nonzero gemIndex selects a tint cyclically, so gemIndex 1 uses tintColors[0] and the
      // value wraps at the table's length.
      if (MapActor.gemIndex == 0) {
         UiHelper.drawShadowedText(graphics, text, x, y, this.textColor, 0);
      } else {
         UiHelper.drawShadowedText(graphics, text, x, y, this.textColor, GameStrings.tintColors[(MapActor.gemIndex - 1) % GameStrings.tintColors.length]);
      }

   }

   /**
    * Returns true when the trip went to the server, or when the player cannot move at all (stunned
    * or status flag 516). A walk started within the same area returns false. On that blocked path
    * the screens are left open.
    */
   public final boolean requestTravel(int targetMap, int x, int y, int closeDelay) {
      boolean handled = false;
      if (!this.isStunned(true) && !this.hasStatusFlag(516)) {
         if (targetMap / 100 != MapView.getInstance().originX / 100) {
            GameView.setBusy(true, false);
            ParamList.getInstance();
            // Travel to another area is sent as 1145 sub-code 0 with the map id and the target x
            // and y as bytes, and the view waits busy.
            ParamList.send(1145, new ByteMessage((byte)0), new IntValue(targetMap), new ByteMessage((byte)x), new ByteMessage((byte)y));
            handled = true;
         } else if (this.tryMove(targetMap, x, y, true)) {
            MainScene.getInstance().setAutoWalk(true);
            BattleController.tryStartSkill(this, GameStrings.keyBytes[2]);
         }

         // A closeDelay of 0 clears transient screens, a positive value closes that screen type,
         // and a negative value leaves screens open.
         if (closeDelay == 0) {
            ScreenManager.clearTransient();
         } else if (closeDelay > 0) {
            ScreenManager.closeType(closeDelay);
         }
      } else {
         handled = true;
      }

      return handled;
   }

   @Override
   public final boolean drawAnimation(Graphics graphics, int x, int y, int width, int height) {
      return false;
   }

   @Override
   protected final boolean canInteract(MapActor target) {
      boolean approaching = false;
      // Only during a type 3 action against an off-screen target does the player jump next to it
      // (or onto its tile if no open tile is found) and reconnect. In that case true is returned.
      if (this.actionType == 3 && !MapView.getInstance().isOnScreen(target.tileX, target.tileY, 0, 0)) {
         if (Unit.findOpenTile(this.areaId, target.tileX, target.tileY, target.moveStyle, this.getMoveRange())) {
            this.setPosition(Unit.lastX, Unit.lastY);
         } else {
            this.setPosition(target.tileX, target.tileY);
         }

         ServerConnection.connectToServer(this);
         approaching = true;
      }

      return approaching;
   }

   @Override
   public final boolean queueOrder(MapActor target, int skillId, int x, int y, Item[] skill) {
      // A missing skill is looked up by id among the queued nodes, and an unknown id refuses the
      // order.
      if (skill == null) {
         skill = SessionState.findSkill(skillId, SessionState.queuedNodes);
         if (skill == null) {
            return false;
         }
      }

      return super.queueOrder(target, skillId, x, y, skill);
   }

   public final boolean canStepOn(Item[] skill) {
      // Passes only if the player is not stunned, checkItemRequirement returns false,
      // checkCooldown and checkStatRequirement return true, and checkRequirement on shopItems
      // returns true; the checks stop at the first failure.
      return this.isStunned(false) ? false : (BattleController.checkItemRequirement(this, skill, false) ? false : (!BattleController.checkCooldown(skill, false) ? false : (!BattleController.checkStatRequirement(this, skill, false) ? false : BattleController.checkRequirement(this.shopItems, skill, false))));
   }

   @Override
   public final void registerPosition() {
      MapActor.cacheEffect(this.getOptionInt(2), -2, this.tileX, this.tileY);
   }

   @Override
   public final void onHit(int code, int value) {
      // Only negative codes act, setting the flag given by value.
      if (code < 0) {
         this.setFlag(value, true);
      }

   }

   /**
    * Reports whether the tile differs from the stored one. With update true the new tile is
    * stored, so a second call at the same tile returns false; with false the stored tile is never
    * changed.
    */
   public final boolean hasMovedSince(boolean update) {
      boolean moved = true;
      if (this.tertiaryItem == this.tileX && this.coinTemplate == this.tileY) {
         moved = false;
      } else if (update) {
         this.tertiaryItem = this.tileX;
         this.coinTemplate = this.tileY;
      }

      return moved;
   }

   public final boolean canUseItem(Item[] skill) {
      boolean usable = false;
      if (!this.canStepOn(skill)) {
         usable = false;
      } else if (BattleController.getActionGroup(skill) == 5 || MapActor.currentActor == null || BattleController.checkTargetValid(skill, MapActor.currentActor, false) && MapView.isNear(MapActor.currentActor, SessionState.activePlayer, BattleController.getClampedPriority(skill))) {
         usable = true;
      }

      return usable;
   }

   /**
    * Writes entry 10, the value getHealth reads.
    */
   @Override
   public final void onHpChanged(int value) {
      ((Item)this.entries.elementAt(10)).setValue(value);
      MainScene.getInstance().refreshSlots();
      // The auto-potion check (BattleController.handleSkillInput) runs on the next frame.
      this.setFlag(16, true);
   }

   @Override
   public final boolean isStunned(boolean notify) {
      boolean stunned = false;
      // Adds notice 12 when notify is set to whatever the parent class reports.
      if (!super.isStunned(notify)) {
         stunned = false;
      } else {
         if (notify) {
            ScreenManager.showMessage(GameStrings.notices[12]);
         }

         stunned = true;
      }

      return stunned;
   }

   /**
    * Writes entry 11, which getMaxHealth reads.
    */
   @Override
   public final void onMoved(int value) {
      ((Item)this.entries.elementAt(11)).setValue(value);
      MainScene.getInstance().refreshSlots();
   }

   @Override
   public final boolean cancelPath(boolean clearQueue) {
      boolean cancelled = false;
      if (!super.cancelPath(clearQueue)) {
         cancelled = false;
      } else {
         this.moveCount = 0;
         savedEntry = null;
         if (clearQueue) {
            if (MainScene.getInstance().isPanelOpen()) {
               ScreenManager.showMessage(GameStrings.notices[77]);
            }

            this.pendingMoves = null;
         }

         MainScene.getInstance().setAutoWalk(false);
         isWaiting = false;
         cancelled = true;
      }

      return cancelled;
   }

   /**
    * Writes entry 12, which getEnergy reads.
    */
   @Override
   public final void onStateSet(int value) {
      ((Item)this.entries.elementAt(12)).setValue(value);
      MainScene.getInstance().refreshSlots();
      // The auto-potion check (BattleController.handleSkillInput) runs on the next frame.
      this.setFlag(32, true);
   }

   @Override
   protected final boolean canMove() {
      return true;
   }

   /**
    * Always false during a type 6 action. With checkAutoWalk and the panel open the result is
    * true. Otherwise it is true with no path, during a type 3 action, or while waiting.
    */
   public final boolean canSwitch(boolean checkAutoWalk) {
      if (this.actionType == 6) {
         return false;
      } else {
         return checkAutoWalk && MainScene.getInstance().isPanelOpen() ? true : this.path == null || this.actionType == 3 || isWaiting;
      }
   }

   /**
    * Writes entry 13, which getMaxEnergy reads.
    */
   @Override
   public final void onMaxChanged(int value) {
      ((Item)this.entries.elementAt(13)).setValue(value);
      MainScene.getInstance().refreshSlots();
   }

   @Override
   public final void onFocus(boolean active) {
      super.onFocus(active);
      if (active) {
         this.updateTeamGroup();
         BattleController.clearUnitState(this);
      }

   }

   @Override
   protected final boolean isVisible() {
      return true;
   }

   @Override
   protected final boolean canSkipTurn() {
      return false;
   }

   @Override
   public final int getActorId() {
      return this.getOptionInt(2);
   }

   @Override
   public final String getLabel() {
      return this.getOptionText(4);
   }

   /**
    * Writes entry 33, the same entry getFlags reads.
    */
   @Override
   protected final void onAction(int value) {
      ((Item)this.entries.elementAt(33)).setValue(value);
   }

   @Override
   public final String getTitle() {
      return this.getOptionText(38);
   }

   @Override
   public final short getLevel() {
      return this.getOptionByte(5);
   }

   @Override
   public final short getRank() {
      // Entry 6 divided by 10, so a stored 57 gives rank 5.
      return (byte)(this.getOptionByte(6) / 10);
   }

   @Override
   public final String getLabel2() {
      return this.getOptionText(42);
   }

   /**
    * Writes entry 14, which getStamina reads.
    */
   public final void setStamina(int value) {
      ((Item)this.entries.elementAt(14)).setValue(value);
      MainScene.getInstance().refreshSlots();
   }

   @Override
   public final byte getStance() {
      return this.getOptionByte(22);
   }

   /**
    * Id 0 does nothing. For primary icons, stun or status flag 4 blocks the step, and status flag
    * 512 only turns the player to face that way. Otherwise tryPath runs with the player's speed
    * for both limits.
    */
   public final boolean handleKey(int skillId) {
      boolean started = false;
      if (skillId == 0) {
         started = false;
      } else {
         if (UiHelper.isPrimaryIcon(skillId)) {
            if (this.isStunned(true) || this.hasStatusFlag(4)) {
               return false;
            }

            if (this.hasStatusFlag(512)) {
               this.setState(this.state, MapActor.mapFacingFromId(skillId));
               return false;
            }
         }

         short target = this.getSpeed();
         started = this.tryPath((int)skillId, true, (int)target, (int)target);
      }

      return started;
   }

   /**
    * Entry 3 is also the model id that getJob takes its job digit from.
    */
   @Override
   public final int getArmor() {
      return this.getOptionInt(3);
   }

   /**
    * A stunned player loses both the path and the waypoint queue. After a normal step the progress
    * cell of grid 3013 is updated.
    */
   @Override
   public final boolean advancePath(int step) {
      boolean advanced = false;
      if (this.isStunned(false)) {
         this.cancelPath(false);
         this.pendingMoves = null;
         advanced = false;
      } else if (super.advancePath(step)) {
         ItemGrid grid = (ItemGrid)MainScene.getInstance().getEntity(3013);
         if (grid != null && grid.isEnabled() && this.moveCount > 0) {
            ItemSlot slot = (ItemSlot)grid.getCell(1);
            // Progress is in tenths of a percent. For example, moveCount 20 with 5 steps left
            // gives 15*100/20*10 = 750.
            slot.count = (this.moveCount - this.path.size()) * 100 / this.moveCount * 10;
         }

         advanced = true;
      }

      return advanced;
   }

   @Override
   public final int getHealth() {
      return this.getOptionInt(10);
   }

   /**
    * Returns 3 while moving and -1 otherwise. While moving, the frames left in the current step
    * plus each queued entry's remaining delay give a budget, and the skill is queued only when
    * that budget is below the skill's own frame delay and the player is not stunned.
    */
   @Override
   public final int getTurnDelay(int skillId) {
      if (this.isMoving()) {
         int budget = this.getTurnCostFrames() - this.sprite.getFrameTick() - 1;

         // Each queued entry packs a budget above 10000 and the skill id in the lower four digits.
         for(int index = this.moveQueue.size() - 1; index >= 0; --index) {
            int queued = ((IntValue)this.moveQueue.elementAt(index)).value;
            budget = this.sprite.getFrameDelay(this.spriteKeyFor(queued % 10000)) - queued / 10000 + budget;
         }

         if (budget < this.sprite.getFrameDelay(this.spriteKeyFor(skillId)) && !this.isStunned(false)) {
            // For example, a budget of 3 and skill 25 are stored as 30025.
            this.moveQueue.addElement(new IntValue(budget * 10000 + skillId));
         }

         return 3;
      } else {
         return -1;
      }
   }

   @Override
   public final int getMaxHealth() {
      return this.getOptionInt(11);
   }

   @Override
   public final Sprite isAttackFrame(int value) {
      // Refreshes the HUD after every call, whatever sprite the parent returns.
      Sprite image = super.isAttackFrame(value);
      MainScene.getInstance().refreshHud();
      return image;
   }

   @Override
   public final int getEnergy() {
      return this.getOptionInt(12);
   }

   @Override
   public final int getMaxEnergy() {
      return this.getOptionInt(13);
   }

   @Override
   public final int getAttack() {
      return this.getOptionShort(45);
   }

   public final int getDefense() {
      return this.getOptionShort(46);
   }

   public final int getExperience() {
      return this.getOptionInt(44);
   }

   @Override
   public final int getKind() {
      return 1;
   }

   @Override
   public final void onAfterAction() {
      // Restores palette colour 3, the colour the constructor set.
      this.setTextColor(GameStrings.colorPalette[3]);
   }

   @Override
   public final int getOrderCode() {
      // Entry 39, read as a byte.
      return this.getOptionByte(39);
   }

   /**
    * Guild id, 0 without a guild: attribute 41, the int next to the guild name (42). It is set
    * to 0 by the PacketDispatcher branch that closes screen 114.
    */
   public final int getGuildId() {
      return this.getOptionInt(41);
   }

   /**
    * The player's rank in the guild, 1 = leader (handleGuildGrant lets only 1 grant a claim). No
    * reader in the tree names its attribute; this reads value 40, between the order code (39) and
    * the guild id (41), which nothing else reads; the stand-in server sends it with the guild.
    */
   public final int getRole() {
      return this.getOptionInt(40);
   }

   /**
    * Job 1 to 4: the thousands digit of the model id (e.g. 131000 gives 1, 222000 gives 2), the
    * digit createSprite reads as the body group.
    */
   public final int getJob() {
      return this.getArmor() / 1000 % 10;
   }
}
