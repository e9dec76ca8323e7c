/*
 * Draws the shared meter animation at this marker's tile while it is playing, advancing it one
 * frame per draw.
 */
package work.actor;

import app.item.Sprite;
import app.zip.TilePoint;
import compat.midp.lcdui.Graphics;

public final class Mount extends Marker {
    public static Sprite meter;

    public Mount() {
        // Each construction replaces the static meter, so every Mount draws the most recently
        // created sprite.
        meter = Sprite.create(2020000, 6);
    }

    @Override
    public final void draw(Graphics g) {
        if (meter.isPlaying()) {
            MapView.getInstance();
            TilePoint position = MapView.tileToPixel(this.tileX, this.tileY);
            int screenX = MapView.getInstance().toScreenX(position.x);
            int screenY = MapView.getInstance().toScreenY(position.y) - MapView.getInstance().getTileId(this.tileX, this.tileY);
            meter.renderFrame(screenX, screenY, g);
            meter.tick();
        }

    }
}
