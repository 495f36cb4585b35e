/*
 * Runs a self-repeating Runnable on the container's message queue; each run adds one ImageView
 * flake and schedules the next run. Each flake gets its own linear TranslationY animator, and that
 * animator's end listener removes the flake again. stop therefore only ends spawning, while flakes
 * already falling finish and remove themselves.
 */
package com.demo.cleanlib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.demo.cleanlib.anim.AnimatorBuilder;

import java.util.Random;

/**
 * Lets flakes of one drawable fall through a container: from start() until stop(), a flake is added
 * at a random x every 200 ms, falls to the container's bottom and is removed.
 */
public class SnowView {
    private static final long SPAWN_INTERVAL = 200L;
    /**
     * With a new flake every 200 ms and a 2000 ms fall, about ten flakes are on screen at once.
     */
    private static final long FALL_DURATION = 2000L;

    private final ViewGroup container;
    private final int drawableId;
    private final Random random = new Random();
    private final Runnable spawner = new Runnable() {
        @Override
        public void run() {
            spawnFlake();
            // Posting itself again from inside run keeps the chain going until stop removes the
            // pending post.
            container.postDelayed(this, SPAWN_INTERVAL);
        }
    };

    public SnowView(ViewGroup container, int drawableId) {
        this.container = container;
        this.drawableId = drawableId;
    }

    public void start() {
        container.post(spawner);
    }

    public void stop() {
        container.removeCallbacks(spawner);
    }

    private void spawnFlake() {
        final ImageView flake = new ImageView(container.getContext());
        flake.setImageResource(drawableId);
        container.addView(flake, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width and height are read for each flake, so a resized container is followed. Before
        // layout both are 0, and the flake then stays at the corner until its run ends.
        flake.setTranslationX(random.nextFloat() * container.getWidth());
        AnimatorBuilder.forView()
                .target(flake)
                .property(AnimatorBuilder.Property.TranslationY)
                .duration(FALL_DURATION)
                .interpolator(new LinearInterpolator())
                .listener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        container.removeView(flake);
                    }
                })
                .ofFloat(0F, container.getHeight())
                .start();
    }
}
