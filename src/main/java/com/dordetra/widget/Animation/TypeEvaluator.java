/*
 * Computes a value of type T lying a given fraction between a start and end value.
 */
package com.dordetra.widget.Animation;

public interface TypeEvaluator<T> {

    public T evaluate(float fraction, T startValue, T endValue);
}
