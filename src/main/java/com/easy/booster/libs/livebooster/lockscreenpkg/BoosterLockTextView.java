/*
 * Text view that paints its text through a horizontal gradient and slides the gradient across the
 * width, which makes a moving shine. onSizeChanged creates the shader once the view has a positive
 * measured width. onDraw then moves it by a fifth of the width each frame and asks for the next
 * draw 200 ms later. onMeasure ignores the text and uses a 200-pixel default unless the parent
 * gives an exact or smaller bound.
 */
package com.easy.booster.libs.livebooster.lockscreenpkg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.libs.libs.R;

public class BoosterLockTextView extends AppCompatTextView {
    private TextPaint textPaint;
    private int textWidth;
    private int offset;
    private LinearGradient shader;
    private Matrix shaderMatrix;

    public BoosterLockTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoosterLockTextView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * UNSPECIFIED gives 200, AT_MOST caps 200 at the spec size and EXACTLY uses the spec size; for
     * example wrap_content in a 150-pixel parent gives 150.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int default_size = 200;

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                default_size = Math.min(default_size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                default_size = specSize;
                break;
        }

        return default_size;
    }

    /**
     * 确定自身宽度
     */
    private int measureWidth(int measureSpec) {
        // Uses the same rule as measureHeight, so without an exact width the view is never wider
        // than 200 pixels.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int default_size = 200;

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                default_size = Math.min(default_size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                default_size = specSize;
                break;
        }

        return default_size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stays null until onSizeChanged has seen a positive width, so no animation runs before
        // then.
        if (shaderMatrix != null) {
            // Continuously slightly increase offset position, if necessary reset
            // back to begin.
            offset += textWidth / 5;
            // Example with width 500: the offset goes 100, 200 … 1000, then 1100 is past 1000 and
            // resets to -500, so the shine starts again from the left.
            if (offset > textWidth * 2) {
                offset = -textWidth;
            }

            // Apply new position
            shaderMatrix.setTranslate(offset, 0);
            // The shader is already set on the text paint, so a new local matrix moves the
            // highlight on the next draw; the delayed invalidate that follows keeps onDraw
            // repeating.
            shader.setLocalMatrix(shaderMatrix);

            // Run by intervals
            postInvalidateDelayed(200);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Setup runs only while textWidth is still 0, so later size changes keep the gradient
        // built for the first positive width.
        if (textWidth == 0) {
            textWidth = getMeasuredWidth();
            if (textWidth > 0) {
                textPaint = getPaint();

                // The gradient spans 0 to textWidth with white_03, white and white_03 evenly
                // spaced (null positions); CLAMP repeats the edge color past both ends, so shifted
                // regions show plain white_03.
                shader = new LinearGradient(0, 0, textWidth, 0, new int[]{getResources().getColor(
                        R.color.white_03), getResources().getColor(R.color.white), getResources().getColor(R.color.
                        white_03)},
                        null, Shader.TileMode.CLAMP);
                textPaint.setShader(shader);

                // Store shader matrix
                shaderMatrix = new Matrix();
            }
        }
    }

}
