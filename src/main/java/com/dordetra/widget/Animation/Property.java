/*
 * Read-only by default. Subclasses must supply get, and set throws UnsupportedOperationException,
 * naming the property and its value type, unless a subclass overrides it.
 */
package com.dordetra.widget.Animation;

/**
 * A named value of type V held by objects of type T (the shape of android.util.Property).
 */
public abstract class Property<T, V> {

    private final String name;
    private final Class<V> type;

    public Property(Class<V> type, String name) {
        this.name = name;
        this.type = type;
    }

    public abstract V get(T object);

    public void set(T object, V value) {
        throw new UnsupportedOperationException("Property " + name + " of type " + type + " is read-only");
    }
}
