/*
 * Stores values by string key in a Hashtable and also appends each inserted key to a Vector.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class PropertyMap {
    private Hashtable values;
    private Vector keys;

    public PropertyMap() {
        this.values = new Hashtable();
        this.keys = new Vector();
    }

    public final void put(String key, Object value) {
        this.values.put(key, value);
        // Putting an existing key again replaces the value but appends the key once more; remove
        // drops only its first Vector entry.
        this.keys.addElement(key);
    }

    public final Object get(String key) {
        return this.values.get(key);
    }

    public final void remove(String key) {
        this.values.remove(key);
        this.keys.removeElement(key);
    }
}
