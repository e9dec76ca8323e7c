/*
 * Maps int keys to objects in a Hashtable, boxing each key as an Integer. Callers walk the stored
 * values by calling startIteration, which returns the count, and then calling next that many
 * times.
 */
package work.tables;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ItemStore {
    private Enumeration valueEnum;
    private Hashtable items = new Hashtable(5);
    private Enumeration keyEnum;

    public final int startIteration() {
        int size = this.items.size();
        this.valueEnum = this.items.elements();
        this.keyEnum = this.items.keys();
        return size;
    }

    public final Object get(int key) {
        return this.items.get(new Integer(key));
    }

    public final void put(int key, Object value) {
        this.items.put(new Integer(key), value);
    }

    /**
     * Precondition: startIteration has run, since the value enumeration is only created there.
     */
    public final Object next() {
        return this.valueEnum.nextElement();
    }

    public final void remove(int key) {
        this.items.remove(new Integer(key));
    }

    public final void clear() {
        this.items.clear();
    }
}
