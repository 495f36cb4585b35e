/*
 * Plays a rocket-launch animation inside a RelativeLayout. The first time the view gets a size,
 * worker threads start posting message codes to a Handler; the handler spawns orbs, streaks and
 * bubbles and invalidates the view at a fixed rate. The rocket is an ImageView the layout adds
 * itself, moved by three chained TranslationY animators: it enters from below to mid-height,
 * hovers, then exits past the top. Each particle stays in an active list while its animator runs,
 * then goes back to a pool for reuse, and dispatchDraw paints every active list beneath the child
 * views. Volatile flags end the loops: running stops all of them on detach, while emitting and
 * burning stop spawning once the exit finishes, and the end callback fires one second after that.
 */
package com.galrelio.booster.smart.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.demo.cleanlib.anim.AnimatorBuilder;
import com.demo.cleanlib.anim.AnimatorUtils;
import com.demo.cleanlib.utils.BezierUtils;
import com.demo.cleanlib.utils.ViewUtils.ColorUtils;
import com.demo.cleanlib.utils.ViewUtils.DisplayUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Draws its particle effects directly on the canvas and hosts the rocket as a child view it
 * creates in launchRocket.
 */
public final class RocketAnimLayout extends RelativeLayout {
  /**
   * Active orbs, added in an animator's start callback and removed in its end callback, so the
   * list changes only on the thread that runs those animators and draws the view.
   */
  private List<Orb> orbs = new LinkedList<>();
  private LinkedList<Orb> orbPool = new LinkedList<>();
  private LinkedList<Streak> streakPool = new LinkedList<>();
  private List<Droplet> bubbles = new LinkedList<>();
  private LinkedList<Droplet> bubblePool = new LinkedList<>();
  private Paint bubblePaint;
  private Paint flamePaint;
  private Path flamePath;
  /**
   * Width of the horizontal band, centred in the view, where bubbles start.
   */
  private float spawnWidth;
  private PointF flameControl;
  private float flameNeckWidth;
  private View rocketView;
  /**
   * Distance the emitter sits below the bottom edge, and the range of random lift for each orb's
   * end y.
   */
  private float spawnJitter;
  /**
   * Total downward shift applied to the emitter during the exit, added to later orb targets and
   * control points.
   */
  private float scrollOffset;
  private float width;
  private float height;
  private float flameWidth;
  private int rocketSize;
  private Animator hoverAnimator;
  /**
   * How far below the rest position the hover swings, and where the exit starts.
   */
  private float travelOffset;
  private float orbMinRadius;
  private int rocketResId;
  /**
   * Flips on each orb so that orbs alternate between flying off the right edge and the left edge.
   */
  private boolean toggle;
  /**
   * Orb start point, created in computePoints and moved by scrollEmitter.
   */
  private PointF emitter;
  private Paint linePaint;
  private EndCallback endCallback;
  private List<Streak> streaks = new LinkedList<>();
  private Animator exitAnimator;
  private Paint orbPaint;
  private Animator enterAnimator;
  private float bubbleRadius;
  private float orbMaxRadius;
  /**
   * Volatile because worker threads read these flags in their loop conditions while the view's
   * thread writes them.
   */
  private volatile boolean running;
  private volatile boolean emitting;
  private volatile boolean burning;
  private Random random = new Random();
  private float trailLength;
  /**
   * Multiplier for each exit frame's fraction in scrollEmitter; it equals orbMinRadius.
   */
  private float riseSpeed;
  private float sidePadding;
  // Message codes: 0 start, 1 redraw, 2 orb, 3 streak, 4 bubble
  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      // The Handler was built with no Looper argument, so it uses the looper of the thread that
      // constructed the view, and every case runs there rather than on the worker threads.
      switch (message.what) {
        case 0: {
          startAnimation();
        }
        break;
        case 1: {
          invalidate();
        }
        break;
        case 2: {
          spawnOrb();
        }
        break;
        case 3: {
          spawnStreak();
        }
        break;
        case 4: {
          spawnBubble();
        }
        break;
      }
      // Returning true marks the message handled, so the Handler does not pass it on to
      // handleMessage.
      return true;
    }
  });

  /**
   * The flags must be set before the threads start, because each loop tests them first and would
   * exit at once if they were still false.
   */
  private void startAnimation() {
    running = true;
    emitting = true;
    burning = true;
    startOrbThread();
    startRedrawThread();
    startStreakThread();
    launchRocket();
    startBubbleThread();
  }

  /**
   * A streak's position is the bottom of its line; the line runs trailLength straight up from
   * there.
   */
  private void drawStreaks(Canvas canvas) {
    for (Streak item : streaks) {
      linePaint.setColor(item.color);
      canvas.drawLine(
          item.position.x, item.position.y,
          item.position.x, item.position.y - trailLength,
          linePaint
      );
    }
  }

  /**
   * Bubbles start at the rocket's visible bottom edge, its layout bottom plus its translation, and
   * fall to just above the view's bottom.
   */
  private void spawnBubble() {
    float maxY = height - orbMaxRadius;
    float startY = rocketView.getBottom() + rocketView.getTranslationY();
    // Skips spawning while the rocket's bottom is lower than height minus orbMaxRadius, such as
    // early in the entry from below the view.
    if (startY > maxY) {
      return;
    }
    final Droplet item = obtainBubble(
        1f,
        new PointF(
            width / 2f - spawnWidth / 2f + random.nextFloat() * spawnWidth,
            startY
        )
    );
    AnimatorBuilder.forValue()
        .duration(500)
        .listener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            bubbles.remove(item);
            recycleBubble(item);
          }

          @Override
          public void onAnimationStart(Animator animation) {
            bubbles.add(item);
          }
        })
        .updateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            item.alpha = 1f - value;
            // The bubble moves linearly as it fades: with startY 400 and maxY 800, a value of 0.5
            // gives y 600 and alpha 0.5.
            item.position.y = startY + value * (maxY - startY);
          }
        })
        .ofFloat(0f, 1f)
        .start();
  }

  private void drawOrbs(Canvas canvas) {
    for (Orb item : orbs) {
      canvas.drawCircle(item.position.x, item.position.y, item.radius, orbPaint);
    }
  }

  /**
   * Posts an orb request about every 100 ms, roughly ten per second, until either emitting or
   * running is cleared.
   */
  private void startOrbThread() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        while (emitting && running) {
          handler.sendEmptyMessage(2);
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignore) {
            // Restores the interrupt status; the loop keeps going because its condition checks
            // only the flags.
            Thread.currentThread().interrupt();
          }
        }
      }
    }).start();
  }

  /**
   * Requests a redraw about every 10 ms and stops only when running is cleared on detach, so
   * particles keep animating after spawning ends.
   */
  private void startRedrawThread() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        while (running) {
          handler.sendEmptyMessage(1);
          try {
            Thread.sleep(10);
          } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
          }
        }
      }
    }).start();
  }

  private void spawnOrb() {
    // The orb's end y lies between spawnJitter above the bottom edge and the bottom
    // edge, plus scrollOffset so it follows the moved emitter.
    final Orb item = obtainOrb(
        new PointF(emitter.x, emitter.y),
        0f,
        height - random.nextFloat() * spawnJitter + scrollOffset
    );
    // The end x lies a full orbMaxRadius beyond the chosen edge, so an orb at its largest is off
    // screen when it stops.
    final float endX;
    final PointF controlPoint;
    if (toggle) {
      toggle = false;
      endX = width + orbMaxRadius;
      controlPoint = new PointF(
          width * 3f / 4f,
          height - orbMaxRadius / 2f + scrollOffset
      );
    } else {
      toggle = true;
      endX = -orbMaxRadius;
      controlPoint = new PointF(
          width / 4f,
          height - orbMaxRadius / 2f + scrollOffset
      );
    }
    AnimatorBuilder.forValue()
        .duration(1000)
        .interpolator(new AccelerateInterpolator())
        .listener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            orbs.remove(item);
            recycleOrb(item);
          }

          @Override
          public void onAnimationStart(Animator animation) {
            orbs.add(item);
          }
        })
        .updateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            // The radius grows from orbMinRadius to orbMaxRadius; with 24 dp and 64 dp, a value of
            // 0.5 gives 44 dp.
            item.radius = orbMinRadius + (float) animation.getAnimatedValue() * (
                orbMaxRadius - orbMinRadius
            );
            float value = animation.getAnimatedFraction();
            // The emitter is read live on each frame rather than copied at spawn time, so orbs
            // already in flight shift their start as scrollEmitter moves it.
            item.position.x = BezierUtils.quadraticBezier(
                emitter.x,
                controlPoint.x,
                endX,
                value
            );
            item.position.y = BezierUtils.quadraticBezier(
                emitter.y,
                controlPoint.y,
                item.endY,
                value
            );
          }
        })
        .ofFloat(0f, 1f)
        .start();
  }

  /**
   * Reuses the pool's head item when one exists, otherwise allocates a new one; the caller's new
   * PointF replaces the old position rather than being copied into it.
   */
  private Streak obtainStreak(int color, PointF position) {
    Streak item;
    if (streakPool.isEmpty()) {
      item = new Streak(color, position);
    } else {
      item = streakPool.poll();
      item.reset(color, position);
    }
    return item;
  }

  /**
   * Same reuse pattern as obtainStreak, applied to orbs.
   */
  private Orb obtainOrb(PointF position, float radius, float endY) {
    Orb item;
    if (orbPool.isEmpty()) {
      item = new Orb(position, radius, endY);
    } else {
      item = orbPool.poll();
      item.reset(position, radius, endY);
    }
    return item;
  }

  /**
   * Same reuse pattern as obtainStreak, applied to bubbles.
   */
  private Droplet obtainBubble(float alpha, PointF position) {
    Droplet item;
    if (bubblePool.isEmpty()) {
      item = new Droplet(alpha, position);
    } else {
      item = bubblePool.poll();
      item.reset(alpha, position);
    }
    return item;
  }

  /**
   * Called from the constructor before any size is known, so it sets only density-based sizes and
   * paints; positions that depend on the view's size are set in computePoints.
   */
  private void initDimensions() {
    orbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    orbPaint.setColor(Color.WHITE);
    orbMaxRadius = DisplayUtils.dpToPx(getContext(), 64);
    orbMinRadius = DisplayUtils.dpToPx(getContext(), 24);
    spawnJitter = DisplayUtils.dpToPx(getContext(), 24);
    riseSpeed = orbMinRadius;

    linePaint = new Paint();
    float lineWidth = DisplayUtils.dpToPx(getContext(), 2);
    linePaint.setStrokeWidth(lineWidth);
    trailLength = DisplayUtils.dpToPx(getContext(), 64);
    sidePadding = DisplayUtils.dpToPx(getContext(), 16);

    bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    bubblePaint.setColor(Color.WHITE);
    travelOffset = DisplayUtils.dpToPx(getContext(), 64);

    rocketSize = (int) DisplayUtils.dpToPx(getContext(), 88);
    bubbleRadius = DisplayUtils.dpToPx(getContext(), 3);
    spawnWidth = DisplayUtils.dpToPx(getContext(), 24);
    flamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    flamePaint.setColor(ColorUtils.withAlpha(Color.WHITE, 0.5f));
    flamePath = new Path();
    // For an 88 dp rocket the flame neck is 11 dp wide; the flame base starts at 88 dp and narrows
    // during the exit.
    flameNeckWidth = rocketSize / 8f;
    flameWidth = rocketSize;
  }

  /**
   * Called on every exit frame with that frame's fraction, so the shifts add up: fractions 0.1
   * then 0.2 move the emitter down by 0.3 times riseSpeed.
   */
  private void scrollEmitter(float value) {
    emitter.y += value * riseSpeed;
    scrollOffset += value * riseSpeed;
  }

  /**
   * Draws nothing before the rocket exists, after burning is cleared, or while the rocket's top is
   * still below height minus its own height.
   */
  private void drawFlame(Canvas canvas) {
    if (rocketView == null) {
      return;
    }
    if (!burning) {
      return;
    }
    if (rocketView.getY() > height - rocketView.getHeight()) {
      return;
    }
    flamePath.reset();
    float origin = width / 2f;
    float tail = rocketView.getY() + rocketView.getHeight() / 2f;
    // The outline starts at the neck's right side at the rocket's vertical middle, curves through
    // flameControl to the base at the bottom edge, runs across the base, and curves back to the
    // neck's left side.
    flamePath.moveTo(origin + flameNeckWidth / 2f, tail);
    flamePath.quadTo(
        flameControl.x, flameControl.y,
        origin + flameWidth / 2f, height
    );
    flamePath.lineTo(origin - flameWidth / 2f, height);
    flamePath.quadTo(
        flameControl.x, flameControl.y,
        origin - flameNeckWidth / 2f, tail
    );
    flamePath.close();
    canvas.drawPath(flamePath, flamePaint);
  }

  private void recycleStreak(Streak item) {
    streakPool.offer(item);
  }

  private void recycleOrb(Orb item) {
    orbPool.offer(item);
  }

  private void recycleBubble(Droplet item) {
    bubblePool.offer(item);
  }

  /**
   * Runs on every size change; it rebuilds the emitter just below the bottom edge, centred, and
   * places the flame's curve control above the bottom edge.
   */
  private void computePoints() {
    emitter = new PointF(width / 2f, height + spawnJitter);
    flameControl = new PointF(width / 2f, height - orbMaxRadius / 2f);
  }

  /**
   * Each call closes the given fraction of the remaining gap to the neck: with width 88, neck 11
   * and value 0.5, the width becomes 49.5. With value at most 1 the width never drops below the
   * neck.
   */
  private void shrinkFlame(float value) {
    flameWidth -= value * (flameWidth - flameNeckWidth);
  }

  private void drawBubbles(Canvas canvas) {
    for (Droplet item : bubbles) {
      // The colour is set again for each bubble because the alpha is baked into the colour.
      bubblePaint.setColor(ColorUtils.withAlpha(Color.WHITE, item.alpha));
      canvas.drawCircle(item.position.x, item.position.y, bubbleRadius, bubblePaint);
    }
  }

  /**
   * Bubbles stop once burning is cleared at the end of the exit.
   */
  private void startBubbleThread() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        while (burning && running) {
          handler.sendEmptyMessage(4);
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
          }
        }
      }
    }).start();
  }

  /**
   * The rocket starts centred horizontally, translated down by the full height so it sits below
   * the view, and comes to rest translated by half the height.
   */
  private void launchRocket() {
    rocketView = createRocketView();
    addView(rocketView);
    float startX = width / 2f - rocketSize / 2f;
    float startY = height;
    rocketView.setTranslationX(startX);
    rocketView.setTranslationY(startY);

    float restDelta = height / 2f;
    // The animators are built in reverse order but started forward: enter (1 s) then hover (1.5 s)
    // then exit (0.5 s), each started from the previous one's end callback.
    float endDelta = restDelta + travelOffset;
    exitAnimator = AnimatorBuilder.forView()
        .target(rocketView)
        .property(AnimatorBuilder.Property.TranslationY)
        .duration(500)
        .listener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            // Clearing these flags ends the orb, streak and bubble loops, while the redraw loop
            // keeps running so particles in flight can finish.
            emitting = false;
            burning = false;
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (endCallback != null) {
                  endCallback.onEnd();
                }
              }
            }, 1000);
          }
        })
        .updateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float value = animation.getAnimatedFraction();
            shrinkFlame(value);
            scrollEmitter(value);
          }
        })
        .interpolator(new AccelerateInterpolator())
        .ofFloat(endDelta, -rocketSize);
    hoverAnimator = AnimatorBuilder.forView()
        .target(rocketView)
        .interpolator(new LinearInterpolator())
        .property(AnimatorBuilder.Property.TranslationY)
        .duration(1500)
        .listener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            exitAnimator.start();
          }
        })
        .ofFloat(restDelta, endDelta, restDelta, endDelta);
    enterAnimator = AnimatorBuilder.forView()
        .target(rocketView)
        .interpolator(new AccelerateDecelerateInterpolator())
        .property(AnimatorBuilder.Property.TranslationY)
        .duration(1000)
        .listener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            hoverAnimator.start();
          }
        })
        .ofFloat(startY, restDelta);
    enterAnimator.start();
  }

  /**
   * rocketResId must be set through setRocketId before the first size change, because that is when
   * the rocket view is created.
   */
  private View createRocketView() {
    ImageView view = new ImageView(getContext());
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rocketSize, rocketSize);
    view.setLayoutParams(params);
    view.setImageResource(rocketResId);
    return view;
  }

  private void startStreakThread() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        while (emitting && running) {
          handler.sendEmptyMessage(3);
          try {
            Thread.sleep(200);
          } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
          }
        }
      }
    }).start();
  }

  private void spawnStreak() {
    // x is uniform between sidePadding and width minus sidePadding, keeping streaks off both
    // edges.
    float x = sidePadding + (width - 2 * sidePadding) * random.nextFloat();
    PointF start = new PointF(x, 0f);
    // Alpha ranges from 0.8 to 1.0, so streaks differ slightly in brightness.
    float alpha = 0.8f + 0.2f * random.nextFloat();
    int streakColor = ColorUtils.withAlpha(Color.WHITE, alpha);
    final Streak item = obtainStreak(streakColor, start);
    // Ending trailLength below the bottom lets the top of the line clear the view too: with height
    // 1000 and trailLength 64, a value of 0.5 puts the bottom at 532.
    final float endY = height + trailLength;
    AnimatorBuilder.forValue()
        .interpolator(new LinearInterpolator())
        .listener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            streaks.remove(item);
            recycleStreak(item);
          }

          @Override
          public void onAnimationStart(Animator animation) {
            streaks.add(item);
          }
        })
        .updateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            item.position.set(
                item.position.x,
                endY * (float) animation.getAnimatedValue()
            );
          }
        })
        .duration(400)
        .ofFloat(0f, 1f)
        .start();
  }

  /**
   * The particles are painted before super.dispatchDraw, so the rocket child is drawn over them.
   */
  @Override
  protected void dispatchDraw(Canvas canvas) {
    drawOrbs(canvas);
    drawStreaks(canvas);
    drawBubbles(canvas);
    drawFlame(canvas);
    super.dispatchDraw(canvas);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Clearing running ends every worker loop at its next check, including the redraw loop.
    running = false;
    AnimatorUtils.cancel(enterAnimator);
    AnimatorUtils.cancel(hoverAnimator);
    AnimatorUtils.cancel(exitAnimator);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    width = w;
    height = h;
    computePoints();
    // Only the first sizing (from 0×0) starts the animation, and posting a message makes the start
    // run after this call returns rather than inside layout; later resizes only recompute the
    // emitter and flame control.
    if (oldw == 0 && oldh == 0) {
      handler.sendEmptyMessage(0);
    }
  }

  /**
   * The callback is invoked from the exit animator's end path, one second after the exit finishes.
   */
  public void setEndCallback(EndCallback callback) {
    this.endCallback = callback;
  }

  public void setRocketId(int id) {
    rocketResId = id;
  }

  public interface EndCallback {
    void onEnd();
  }

  public RocketAnimLayout(Context context) {
    this(context, null);
  }

  public RocketAnimLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RocketAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initDimensions();
  }

  /**
   * Pooled line particle; position is the bottom of the line and is set again on each animation
   * frame.
   */
  private static final class Streak {
    private PointF position;
    private int color;

    public Streak(int color, PointF position) {
      this.color = color;
      this.position = position;
    }

    public void reset(int color, PointF position) {
      this.color = color;
      this.position = position;
    }
  }

  /**
   * A white circle that grows along a curve from the emitter to endY.
   */
  private static final class Orb {
    private PointF position;
    private float radius;
    /**
     * Target y for the orb's curve, including a random lift and the scrollOffset at spawn time.
     */
    private float endY;

    public Orb(PointF position, float radius, float endY) {
      this.position = position;
      this.radius = radius;
      this.endY = endY;
    }

    public void reset(PointF position, float radius, float endY) {
      this.position = position;
      this.radius = radius;
      this.endY = endY;
    }
  }

  /**
   * Pooled bubble whose position and alpha are changed on each frame by spawnBubble's animator.
   */
  private final class Droplet {
    private PointF position;
    private float alpha;

    public Droplet(float alpha, PointF position) {
      this.alpha = alpha;
      this.position = position;
    }

    public void reset(float alpha, PointF position) {
      this.alpha = alpha;
      this.position = position;
    }
  }
}
