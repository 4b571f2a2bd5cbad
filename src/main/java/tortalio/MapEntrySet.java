/*
 * Presents a NodeMap as a set of its entries, passing size, clear, iteration and removal through
 * to the map so the view and the map always agree. An entry counts as a member when its key is in
 * the map and the node found for that key equals the entry.
 */
package tortalio;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import entries.SimpleEntry;

public class MapEntrySet extends AbstractSet<Map.Entry<Object, Object>> {

    public final NodeMap map;

    public MapEntrySet(NodeMap map) {
        this.map = map;
    }

    public void clear() {
        this.map.clear();
    }

    public boolean contains(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        NodeMap.Node node = NodeMap.findNode(this.map, entry.getKey());
        // Equality is tested with the caller's entry, so an entry with the same key but a
        // different value is not contained.
        if (node == null || !entry.equals(node)) {
            return false;
        }
        return true;
    }

    @Override
    public Iterator<Map.Entry<Object, Object>> iterator() {
        return this.map.new NodeIterator();
    }

    /**
     * Removes only when both key and value match, by way of contains; a matching key alone leaves
     * the map unchanged.
     */
    public boolean remove(Object obj) {
        if (contains(obj)) {
            this.map.remove(((Map.Entry) obj).getKey());
            return true;
        }
        return false;
    }

    public int size() {
      return this.map.size();
    }

    public Object[] toArray() {
        return toArray(new Object[0]);
    }

    /**
     * Builds new SimpleEntry objects from each node's key and value instead of handing out the
     * nodes. ArrayList then fills objArr if it is large enough, or allocates a new array of its
     * runtime type.
     */
    public Object[] toArray(Object[] objArr) {
        ArrayList arrayList = new ArrayList();
        Iterator it = iterator();
        while (it.hasNext()) {
            NodeMap.Node node = (NodeMap.Node) it.next();
            arrayList.add(new SimpleEntry(node.getKey(), node.getValue()));
        }
        return arrayList.toArray(objArr);
    }
}
