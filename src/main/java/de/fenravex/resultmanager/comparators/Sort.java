package de.fenravex.resultmanager.comparators;

import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The structure of this class wraps a kind of list and prevents from random changes. 
 * All information where stored is the resulting order and the corresponding elements which got 
 * a special position.
 * 
 *
 */
public class Sort<T> implements Iterable<Map.Entry<T,Integer>> {
    
    /**
     * Holds only elements whose position differs from their insertion index; all others are found
     * through h2p.
     */
    private Map<T, Integer> positions;
    private List<T> elements;
    /**
     * Open-addressing table mapping an element's hash slot to its 1-based insertion index. At most
     * size entries ever go in and it has at least size + 1 slots, so probing always finds an empty
     * slot. Example: size 8 gives 11 slots.
     */
    private int[] h2p;
    private int size;
    
    /**
     * Detailed constructor defining the expected final size used for buffering.
     * 
     * @param size the expected final size of the sorted list
     */
    public Sort(int size) {
        this.elements = new PoolList<T>(size);
        this.positions = new PoolMap<T, Integer>();
        this.size = size;
        this.h2p = new int[(int) (1.25 * size) + 1];
    }
    
    /**
     * Returns a (read protected) Collection of all elements contained in this sort.
     * 
     * @return a (read protected) Collection of all elements contained in this sort
     */
    public List<T> elements() {
        return elements;
    }
    
    /**
     * Add the given element with the corresponding (not zero-based) position.
     * 
     * @param element the element to be added
     * @param pos the (not zero-based) position where to add the given element
     */
    public void add(T element, int pos) {
        elements.add(element);
        // Only out-of-sequence positions go into the map; an element whose pos equals its
        // insertion index is implied by that index.
        if (pos != elements.size()) {
            positions.put(element, pos);
        } else {
            int i;
            // Linear probing that wraps to slot 0 at the end of the table.
            for (i = hashIndex(element); h2p[i] != 0; i = (i + 1) % h2p.length ); 
            // Store the 1-based index so that 0 marks an empty slot
            h2p[i] = elements.size(); 
        }
        // Once exactly size elements are present the list becomes unmodifiable, so any further add
        // fails at elements.add.
        if (elements.size() == size) {
            elements = Collections.unmodifiableList(elements); // Finalize after all elements are added
        }
    }
    
    /**
     * Returns the number of elements contained.
     * 
     * @return the number of elements contained
     */
    public int size() {
        return elements.size();
    }
    
    /**
     * Returns the (not zero-based) position of the given element contained in this sort.
     * 
     * @param element the element to look for
     * @return the (not zero-based) position of the given element contained in this sort, 0 if not contained
     */
    public int getPosition(T element) {
        Integer pos = positions.get(element);
        if (pos != null) {
            return pos;
        }
        int i;
        // Probing stops at an empty slot or at the slot whose stored index refers to an equal
        // element.
        for (i = hashIndex(element); h2p[i] != 0 && !elements.get(h2p[i] - 1).equals(element); i = (i + 1) % h2p.length );
        return h2p[i]; // 0 if the element is not contained
    }
    
    /**
     * Returns true if the given element is contained in this sort, false otherwise.
     * 
     * @return true if the given element is contained in this sort, false otherwise
     */
    public boolean contains(T element) {
        return getPosition(element) != 0;
    }
    
    private int hashIndex(T element) {
        // Start slot for probing, used by both add and getPosition.
        return Math.abs(element.hashCode()) % h2p.length;
    }

    public Iterator<Map.Entry<T, Integer>> iterator() {
        // The iterator reuses this one entry object, so callers must copy key and value before
        // calling next again.
        final de.fenravex.util.PoolMap.Entry<T, Integer> entry = new de.fenravex.util.PoolMap.Entry<T, Integer>();
        return new Iterator<Map.Entry<T, Integer>>() {

            int index = 0;
            
            public boolean hasNext() {
                return index < elements.size();
            }

            public Map.Entry<T, Integer> next() {
                entry.setKey(elements.get(index++));
                Integer position = positions.get(entry.getKey());
                // Without an explicit position the 1-based insertion index is reported.
                entry.setValue(position == null ? index : position);
                return entry;
            }

            public void remove() {
                throw new UnsupportedOperationException("Cannot remove entry from sort");
            }
            
        };
    }

}
