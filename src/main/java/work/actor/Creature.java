/*
 * Represents a map creature whose attributes are read from numbered option slots, with four
 * setters writing entries 14 to 17. Each frame, draw places it on screen through MapView and
 * chooses between full sprites and a HUD view according to canMove. tryMove and moveToward pick a
 * destination near a target unit, then either animate the creature there or jump it there. canMove
 * and name-tag visibility both depend on MainScene.flagBits and on whether the creature's state
 * value matches the active player's actor id. tick runs the parent tick first, then either drops
 * the creature from the view or advances its current action.
 */
package work.actor;

import app.model.Item;
import compat.midp.lcdui.Graphics;
import work.tables.GameStrings;
import work.tables.Sprite;
import work.mainmy.MainScene;

public final class Creature extends MapActor {
   public static short MAX_COUNT = 10000; //数量
   /**
    * When set, getDirCode reports this unit's direction instead of the creature's own.
    */
   public Unit proxy = null;
   /**
    * Always true for the creature whose state value equals the active player's actor id; for any
    * other creature it holds only while MainScene.flagBits is below 2.
    */
   @Override
   protected final boolean canMove() {return this.getState() == SessionState.activePlayer.getActorId() ? true : MainScene.flagBits < 2;}

   /**
    * Starts at the origin with the given type, then overrides the actor id, sets kind 2 and takes
    * the first palette color for text.
    */
   public Creature(int actorId, int typeId) {
      super(0, 0, (byte)0, typeId);
      this.actorId = actorId;
      this.kind = 2;
      this.textColor = GameStrings.colorPalette[0];
   }

   //按编号的十位取种类名称
   public static String isAttackFrame(int code) {
      // Picks a name by the tens digit: code 23 gives index 23/10-1 = 1, the second name. The code
      // must lie from 10 to 99, or the index falls outside the nine names.
      return (new String[]{"灵长类", "四足兽", "精怪类", "肉食兽", "飞虫类", "走禽类", "人型类", "四蹄类", "漂浮幽灵"})[code / 10 - 1];
   }

   public static Sprite findDefinition(Creature creature, int fallbackId) {
      // Looks up by the creature's option 9, or by fallbackId when no creature is given.
      return ItemTags.cardFromIndex(creature != null ? creature.getOptionInt(9) : fallbackId);
   }

   //显示-----------------------------------------------
   @Override
   public final void draw(Graphics g) {
      int x = MapView.getInstance().toScreenX(this.pixelX);
      // Lifts the sprite by the value MapView returns for the creature's current tile.
      int y = MapView.getInstance().toScreenY(this.pixelY) - MapView.getInstance().getTileId(this.tileX, this.tileY);
      // The name sits above the sprite by its height plus GameStrings.defaultWidth.
      int nameY = y - this.spriteHeight - GameStrings.defaultWidth;

      // drawFull brackets the rest: it is called with true before, and with false after, the
      // sprite, HUD, animation and name.
      this.drawFull(g, x, y, true);
      if (this.canMove()) {
         this.paintSprites(g, x, y);
      } else {
         this.drawHud(g, x, y);
         // Image bank frame 0 is drawn at a fixed offset to the left of and above the anchor.
         this.imageBank.paint(g, x - 18, y - 8, 0);
      }
      this.drawAnimation(g, x - 26, y - this.spriteHeight, 50, 4);
      //显示姓名
      if ((MainScene.flagBits & 1) == 0 || this.getState() == SessionState.activePlayer.getActorId()) {
         // Shown unless bit 0 of flagBits is set, and always for the active player's creature.
         this.drawNameTag(g, x, nameY);
      }

      this.drawFull(g, x, y, false);
   }

   //允许加入地图显示-----------------------------------
   @Override
   public final boolean isRegistered() {
      // Only creatures whose state value resolves to a unit in SessionState may register;
      // otherwise false is returned without asking the parent.
      return SessionState.findUnit(this.getState()) == null ? false : super.isRegistered();
   }
   //功能-----------------------------------------------
   public final String updateHealthState() {return this.getOptionText(10);}
   //移动算法
   public final void tryMove(Unit target) {
      // Does nothing while an action is running or while status flag 2 is set.
      if (this.actionType == 0 && !this.hasStatusFlag(2)) {
         byte targetTileX = target.tileX;
         byte targetTileY = target.tileY;
         int destX;
         int destY;
         // findOpenTile reports success by its return value and leaves the tile in the static
         // Unit.lastX and Unit.lastY, so they must be read right after this call; 3 is passed for
         // a mirrored target, 2 otherwise.
         if (Unit.findOpenTile(this.areaId, targetTileX, targetTileY, target.moveStyle, target.mirrored ? 3 : 2)) {
            destX = Unit.lastX;
            destY = Unit.lastY;
         } else {
            // No open tile was found, so the creature aims at the target's own tile.
            destX = targetTileX;
            destY = targetTileY;
         }

         if (destX == this.tileX && destY == this.tileY) {
            // Already at the destination: a creature in state 1 is set idle, and others are left
            // alone.
            if (this.state == 1) {
               this.idle();
            }
         } else {
            // A creature not in the visible list jumps instead of walking when the destination is
            // off screen or it cannot act or move; a visible creature jumps only when it cannot
            // move.
            if (!MapView.getInstance().visibleItems.contains(this)) {
               if (!MapView.getInstance().isOnScreen(destX, destY, 0, 0) || !this.canAct() || !this.canMove()) {
                  this.setPosition(destX, destY);
                  return;
               }
            } else if (!this.canMove()) {
               this.setPosition(destX, destY);
               return;
            }

            // In every other case the creature walks there with an animated move.
            this.startMove(destX, destY, false, -1);
         }
      }
   }
   public final void moveToward(Unit target) {
      // Same destination choice as tryMove, but it always jumps, with no animation and no action
      // checks.
      if (Unit.findOpenTile(this.areaId, target.tileX, target.tileY, target.moveStyle, target.mirrored ? 3 : 2)) {
         this.setPosition(Unit.lastX, Unit.lastY);
      } else {
         this.setPosition(target.tileX, target.tileY);
      }

   }
   @Override
   public final void onFocus(boolean visible) {
      // Hiding always clears flag 1; showing sets it only when idleTicks is non-zero or the
      // creature is stunned, and otherwise the flag keeps its value.
      if (!visible || this.idleTicks != 0 || this.isStunned(false)) {
         this.setFlag(1, visible);
      }
   }

   public final byte advanceQueue() {return this.getOptionByte(5);}
   /**
    * Empty override, so this creature registers no position.
    */
   @Override
   public final void registerPosition() {}
   //常规循环
   @Override
   public final void tick() {
      super.tick();
      boolean handled = false;
      // In state 4, with its sprite still running and status flag 1 set, the creature is taken off
      // the view and its action is not updated this tick.
      if (this.state == 4 && !this.isSpriteFinished() && this.hasStatusFlag(1)) {
         MapView.getInstance().removeFromView(this, true);
         handled = true;
      }

      if (!handled && this.actionType != 0) {
         this.updateAction();
      }

   }

   //读属性--------------------------------------
   @Override
   public final void onHpChanged(int value) {((Item)this.entries.elementAt(14)).setValue(value);}
   /**
    * These four setters cast entries 14 to 17 to Item, so entries must hold Items at those slots;
    * the getters below read options 14 to 17.
    */
   @Override
   public final void onMoved(int value) {((Item)this.entries.elementAt(15)).setValue(value);}
   @Override
   public final void onStateSet(int value) {((Item)this.entries.elementAt(16)).setValue(value);}
   @Override
   public final void onMaxChanged(int value) {((Item)this.entries.elementAt(17)).setValue(value);}
   @Override
   public final int getActorId() {return this.getOptionInt(0);}
   @Override
   public final String getLabel() {return this.getOptionText(3);}
   @Override
   public final int getAttack() {return this.getOptionShort(4);}
   @Override
   public final int getArmor() {return this.getOptionInt(1);}
   public final int getState() {return this.getOptionInt(2);}
   public final short getLevel() {return this.getOptionShort(8);}
   @Override
   public final int getHealth() {
      int value = this.getOptionInt(14);
      return value;
   }
   @Override
   public final int getMaxHealth() {
      int value = this.getOptionInt(15);
      return value;
   }
   @Override
   public final int getEnergy() {
      return this.getOptionInt(16);
   }

   @Override
   public final int getMaxEnergy() {
      return this.getOptionInt(17);
   }
   @Override
   public final int getHealAmount() {
      int value = this.getOptionShort(11);
      return value;
   }

   @Override
   public final int getDamageAmount() {
      int value = this.getOptionShort(12);
      return value;
   }
   @Override
   public final byte getDirCode() {
      return this.proxy != null ? this.proxy.getDirCode() : super.getDirCode();
   }

}
