/*
 * Collects animation settings through chained setters and turns them into one animator in ofFloat.
 * With a target set, the result is an ObjectAnimator that drives the chosen Property through the
 * setter of that name on every frame. With no target, it is a plain ValueAnimator whose values
 * only listeners see. Each setter only stores its value and returns the same builder, so setters
 * can be called in any order. Only ofFloat reads the fields, and each call builds a fresh animator
 * from them as they stand.
 */
package com.demo.cleanlib.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Fluent builder for float animators. With a target, ofFloat animates the target's property;
 * without one it builds a plain value animator for update listeners to read.
 */
public final class AnimatorBuilder {

    /**
     * Property names that ObjectAnimator resolves to the matching setters, such as setRotation and
     * setTranslationY.
     */
    public enum Property {
        Rotation("rotation"),
        TranslationY("translationY");

        private final String propertyName;

        Property(String propertyName) {
            this.propertyName = propertyName;
        }
    }

    private Object target;
    private Property property;
    // ValueAnimator's own default duration.
    private long duration = 300L;
    private TimeInterpolator interpolator;
    /**
     * Zero unless set, so the animation runs once; ValueAnimator.INFINITE repeats it forever.
     */
    private int repeatCount;
    private Animator.AnimatorListener listener;
    private ValueAnimator.AnimatorUpdateListener updateListener;

    public static AnimatorBuilder forView() {
        return new AnimatorBuilder();
    }

    public static AnimatorBuilder forValue() {
        return new AnimatorBuilder();
    }

    public AnimatorBuilder target(Object target) {
        this.target = target;
        return this;
    }

    public AnimatorBuilder property(Property property) {
        this.property = property;
        return this;
    }

    public AnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatorBuilder interpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimatorBuilder repeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public AnimatorBuilder listener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public AnimatorBuilder updateListener(ValueAnimator.AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
        return this;
    }

    public ValueAnimator ofFloat(float... values) {
        // With a target set, property must be set as well, because its name is read here.
        ValueAnimator animator = target == null ? ValueAnimator.ofFloat(values)
                : ObjectAnimator.ofFloat(target, property.propertyName, values);
        animator.setDuration(duration);
        // A null interpolator would make the animator linear, so the default is kept unless one
        // was given.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.setRepeatCount(repeatCount);
        if (listener != null) {
            animator.addListener(listener);
        }
        if (updateListener != null) {
            animator.addUpdateListener(updateListener);
        }
        return animator;
    }
}
