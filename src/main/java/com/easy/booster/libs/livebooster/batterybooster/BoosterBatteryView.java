/*
 * Frame layout that inflates a battery layout and sets the clip level of its progress image.
 * setLevel maps a 0–100 percentage onto the ClipDrawable's 0–10000 range. While running is true,
 * the updater runnable raises the level by 50 every 10 ms and sends a message, so the handler
 * applies the level on the handler's thread.
 */
package com.easy.booster.libs.livebooster.batterybooster;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.libs.libs.R;

public class BoosterBatteryView   extends FrameLayout {
    private ImageView progressView;
    public ClipDrawable levelDrawable;
    private int level = 0;
    private boolean running = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x123) {
                // Reads the field when the message is handled, not when it was sent, so the value
                // applied can be newer than the one that triggered it.
                levelDrawable.setLevel(level);
            }
        }
    };
    // Cycles the clip level from 0 to 10000 while running
    Runnable updater = new Runnable() {
        @Override
        public void run() {
            while (running) {
                handler.sendEmptyMessage(0x123);
                if (level > 10000) {
                    // Wraps only after going past 10000, so the field runs 50, 100 … 10050 and
                    // then starts again at 50.
                    level = 0;
                }
                level += 50;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public BoosterBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoosterBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.custom_battery_view, this);
        progressView = findViewById(R.id.iv_progress);
        levelDrawable = (ClipDrawable) progressView.getDrawable();


    }
    public void setLevel(int level){
        // For example, 45 becomes clip level 4500, which shows 45% of the image.
        levelDrawable.setLevel(level*100);
    }




}
