package app.zip;

/**
 * Switch turned on when the player arrives on a map (action 137). Nothing in the tree reads it
 * yet; the map header (1110) turns the same switch off under the name app.base.Controller
 * setActive(false).
 */
public final class StateController {
    private static StateController instance;
    public boolean enabled = true;

    public static StateController getInstance() {
        if (instance == null) {
            instance = new StateController();
        }
        return instance;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
