package app.model;

/**
 * Start-up data loading, called once from the GameView constructor before the singletons are
 * wired. Nothing in the client reads a result of it: the image index tables and packs
 * (work.tables.Sprite.loadImage) and the animation data (app.item.Sprite.load) load on first use,
 * so there is nothing left to load here.
 */
public final class ModelLoader {
    public static void loadAll() {
    }
}
