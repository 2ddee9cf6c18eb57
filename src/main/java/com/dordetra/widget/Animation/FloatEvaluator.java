/*
 * Interpolates linearly as floats: start + fraction × (end − start), so fraction 0.25 from 10 to
 * 20 gives 12.5.
 */
package com.dordetra.widget.Animation;

public class FloatEvaluator implements TypeEvaluator<Number> {

    public FloatEvaluator() {
    }

    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }
}
