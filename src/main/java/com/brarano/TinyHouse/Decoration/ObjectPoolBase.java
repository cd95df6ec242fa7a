package com.brarano.TinyHouse.Decoration;

/**
 * A pool of objects, one per position, created on demand and cleared for reuse when the
 * positions they belong to are invalidated.
 */
public abstract class ObjectPoolBase {
    private Object[] objects;

    protected abstract Object createObject();

    protected abstract void clearObject(Object o);

    protected abstract Object[] newArray(int length);

    /**
     * Gets the object of a position, creating it if the position has none yet.
     */
    public Object get(int position) {
        if (objects == null || position >= objects.length) {
            Object[] grown = newArray(Math.max(position + 1, objects == null ? 0 : objects.length * 2));
            if (objects != null) {
                System.arraycopy(objects, 0, grown, 0, objects.length);
            }
            objects = grown;
        }
        if (objects[position] == null) {
            objects[position] = createObject();
        }
        return objects[position];
    }

    public void invalidateAll() {
        invalidateFrom(0);
    }

    public void invalidateFrom(int position) {
        if (objects != null) {
            invalidateRange(position, objects.length - position);
        }
    }

    public void invalidateRange(int position, int count) {
        if (objects != null) {
            for (int i = Math.max(position, 0), end = Math.min(position + count, objects.length); i < end; i++) {
                if (objects[i] != null) {
                    clearObject(objects[i]);
                }
            }
        }
    }
}
