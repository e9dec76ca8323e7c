package app.zip;

import java.util.Vector;

/**
 * Answers of the path finder, polled by the game loop once per frame, oldest first.
 */
public final class FrameQueue {
    private static FrameQueue queue;
    private Vector frames = new Vector();

    public static FrameQueue getQueue() {
        if (queue == null) {
            queue = new FrameQueue();
        }
        return queue;
    }

    /**
     * Returns null when no answer is waiting.
     */
    public static FrameHeader pollFrame() {
        Vector frames = getQueue().frames;
        synchronized (frames) {
            if (frames.size() == 0) {
                return null;
            }
            FrameHeader frame = (FrameHeader) frames.elementAt(0);
            frames.removeElementAt(0);
            return frame;
        }
    }

    static void post(FrameHeader frame) {
        Vector frames = getQueue().frames;
        synchronized (frames) {
            frames.addElement(frame);
        }
    }
}
