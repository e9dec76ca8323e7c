package work.tables;

/**
 * Called from the AutoWalker constructor (each player built). Nothing in the tree shows what it
 * prepared, and no code reads anything it could set, so it keeps nothing.
 */
public final class Startup {
    public static void init() {
    }
}
