package work.actor;

import app.item.Animation;
import app.zip.Position;
import engine.ui.canvas.Graphics;

/**
 * All Mount instances share one static meter animation.
 */
public final class Mount extends Marker {
    public static Animation meter;

    public Mount() {
        // Each construction replaces the shared meter.
        meter = Animation.create(2020000, 6);
    }

    @Override
    public final void draw(Graphics g) {
        // Each draw ticks the shared meter, so several mounts advance it faster.
        if (meter.isPlaying()) {
            GameController.getInstance();
            Position position = GameController.locate(this.tileX, this.tileY);
            int screenX = GameController.getInstance().toScreenX(position.pixelX);
            int screenY = GameController.getInstance().toScreenY(position.pixelY) - GameController.getInstance().tileToPixel(this.tileX, this.tileY);
            meter.renderFrame(screenX, screenY, g);
            meter.tick();
        }

    }
}
