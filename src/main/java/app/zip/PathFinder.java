package app.zip;

import work.actor.MapView;

import java.util.Vector;

/**
 * Finds a tile path on the loaded map and posts the answer to FrameQueue. The answer is a
 * FrameHeader: originX kind, hotspotY actor id, height/hotspotX target x/y, flags facing,
 * paletteIndex mode, looping snap flag, entries the TilePoints from the actor's tile to the
 * target. An unreachable target gets an empty entries list, which the actor treats as no path.
 */
public final class PathFinder {
    private static PathFinder instance;
    /**
     * (dx, dy) pairs: the four straight steps first, so straight paths are preferred, then the
     * diagonals.
     */
    private static final int[] STEPS = {0, -1, 1, 0, 0, 1, -1, 0, 1, -1, 1, 1, -1, 1, -1, -1};

    public static PathFinder getInstance() {
        if (instance == null) {
            instance = new PathFinder();
        }
        return instance;
    }

    /**
     * The layer is the one MapView.isBlocked takes; layers of 2 and above ignore blocked tiles.
     */
    public final void requestPath(int layer, int fromX, int fromY, int toX, int toY, int actorId, int kind, int mode, int facing, boolean snap) {
        FrameHeader frame = new FrameHeader();
        frame.originX = kind;
        frame.hotspotY = actorId;
        frame.height = toX;
        frame.hotspotX = toY;
        frame.flags = (byte) facing;
        frame.paletteIndex = mode;
        frame.looping = snap;
        frame.entries = findPath(MapView.getInstance(), layer, fromX, fromY, toX, toY);
        FrameQueue.post(frame);
    }

    /**
     * Breadth-first search over the eight neighbours. A diagonal step needs both side tiles free,
     * so a path never cuts a wall corner. The start tile need not be free.
     */
    private static Vector findPath(MapView map, int layer, int fromX, int fromY, int toX, int toY) {
        Vector path = new Vector();
        int cols = map.cols;
        int rows = map.rows;
        if (toX < 0 || toY < 0 || toX >= cols || toY >= rows || fromX < 0 || fromY < 0
                || fromX >= cols || fromY >= rows || map.isBlocked(layer, toX, toY)) {
            return path;
        }
        // from[i] holds the tile index the search came from, -1 for unvisited.
        int[] from = new int[cols * rows];
        for (int i = 0; i < from.length; i++) {
            from[i] = -1;
        }
        int start = fromY * cols + fromX;
        int target = toY * cols + toX;
        int[] open = new int[cols * rows];
        int head = 0;
        int tail = 0;
        open[tail++] = start;
        from[start] = start;
        while (head < tail && from[target] == -1) {
            int tile = open[head++];
            int x = tile % cols;
            int y = tile / cols;
            for (int d = 0; d < 8; d++) {
                int dx = STEPS[d * 2];
                int dy = STEPS[d * 2 + 1];
                int nx = x + dx;
                int ny = y + dy;
                if (nx < 0 || ny < 0 || nx >= cols || ny >= rows
                        || from[ny * cols + nx] != -1 || map.isBlocked(layer, nx, ny)) {
                    continue;
                }
                if (dx != 0 && dy != 0 && (map.isBlocked(layer, nx, y) || map.isBlocked(layer, x, ny))) {
                    continue;
                }
                from[ny * cols + nx] = tile;
                open[tail++] = ny * cols + nx;
            }
        }
        if (from[target] == -1) {
            return path;
        }
        for (int tile = target; ; tile = from[tile]) {
            path.insertElementAt(new TilePoint(tile % cols, tile / cols), 0);
            if (tile == start) {
                break;
            }
        }
        return path;
    }
}
