package app.common;

import java.util.ArrayList;

/**
 * A list holding at most a given number of items: adding past it drops the item at the far end
 * from the one added (adding at the front drops the last, adding elsewhere drops the first).
 */
public class BoundedList<E> {

    private final int capacity;
    private final ArrayList<E> items = new ArrayList<>();

    public BoundedList(int capacity) {
        this.capacity = capacity;
    }

    public void add(int index, E item) {
        items.add(index, item);
        if (items.size() > capacity) {
            items.remove(index == 0 ? items.size() - 1 : 0);
        }
    }

    public E get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}
