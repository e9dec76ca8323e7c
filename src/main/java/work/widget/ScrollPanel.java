package work.widget;

/**
 * The scrolling panel of the paged list scene 39 (child 39005).
 */
public final class ScrollPanel extends Widget {

	public ScrollPanel(int width, int height, int style) {
		super(width, height, style);
	}

	/** Scrolls the scene back to its top before a new page is shown. */
	public void reset() {
		lookupTable[this.itemId / 1000] = 0;
	}
}
