/*
 * A list of sprites that starts with a BoolValue(false) placeholder at index 0. createWindow
 * creates a sprite at the given frame, sets its flag 1 and inserts it at the front for passive
 * kinds or appends it otherwise, so front insertions push the placeholder back.
 */
package work.actor;

import app.model.BoolValue;
import app.item.Sprite;

import java.util.Vector;

public final class WindowList {
   public Vector windows = null;

   public WindowList() {
      this.windows = new Vector();
      this.windows.addElement(new BoolValue(false));
   }

   public final Sprite createWindow(int kind, int frame) {
      Sprite sprite = Sprite.create(kind, 0);
      // A failed Sprite.create returns null and nothing is added to the list.
      if (this.windows != null && sprite != null) {
         sprite.setFrame(frame, 0);
         sprite.setFlag(1, true);
         // Passive kinds are looked up by (kind-1600000)*1000+frame, e.g. kind 1600012 frame 5
         // gives 12005, and are put first.
         if (MapActor.isPassiveKind((kind - 1600000) * 1000 + frame)) {
            this.windows.insertElementAt(sprite, 0);
         } else {
            this.windows.addElement(sprite);
         }
      }

      return sprite;
   }
}
