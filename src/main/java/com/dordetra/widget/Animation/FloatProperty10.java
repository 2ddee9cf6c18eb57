/*
 * Float-valued property whose boxed set call is final and forwards to the abstract primitive
 * setValue that subclasses implement.
 */
package com.dordetra.widget.Animation;

public abstract class FloatProperty10<T> extends Property<T, Float> {

    public FloatProperty10(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(T object, float value);

    @Override
    final public void set(T object, Float value) {
        setValue(object, value);
    }

}
