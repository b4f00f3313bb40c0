/*
 * Cycles a TextView through a list of strings, showing the next one every three seconds, and
 * reports the index of the string on screen when tapped. The rotation is a Runnable that reposts
 * itself on the view. setTextContent, start and detaching each remove any pending post first, so
 * at most one rotation is queued at a time.
 */
package com.selvora.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播文字的TextView：每3秒切换到下一条文字，点击时回调当前文字的下标。
 */
public class SwitchTextView extends TextView {

    /**
     * Milliseconds between switches.
     */
    private static final long SWITCH_INTERVAL = 3000;
    private final List<String> contents = new ArrayList<>();
    private int currentIndex = 0;
    private OnTextItemClickListener itemClickListener;

    private final Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops reposting once fewer than two strings are held, which ends the chain.
            if (contents.size() > 1) {
                // Wraps around: with three strings the index runs 0, 1, 2, 0.
                currentIndex = (currentIndex + 1) % contents.size();
                setText(contents.get(currentIndex));
                postDelayed(this, SWITCH_INTERVAL);
            }
        }
    };

    public SwitchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The listener field is read at click time, so a listener set after construction takes
        // effect without registering again.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(currentIndex);
                }
            }
        });
    }

    public void setTextItemClickListener(OnTextItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置轮播文字并显示第一条；start为true且多于一条时开始轮播
     */
    public void setTextContent(List<String> texts, boolean start) {
        // Cancels the old chain, so the new list shows its first string for a full interval.
        removeCallbacks(switchRunnable);
        contents.clear();
        // A null list is treated as empty, and an empty string is shown.
        if (texts != null) {
            contents.addAll(texts);
        }
        currentIndex = 0;
        setText(contents.isEmpty() ? "" : contents.get(0));
        if (start) {
            start();
        }
    }

    public int getContentSize() {
        return contents.size();
    }

    /**
     * 开始轮播（不足两条时不轮播）
     */
    public void start() {
        removeCallbacks(switchRunnable);
        // With one string or none the text stays fixed and nothing is posted.
        if (contents.size() > 1) {
            postDelayed(switchRunnable, SWITCH_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Rotation stops when the view leaves the window and resumes only after start or
        // setTextContent with start true is called again.
        removeCallbacks(switchRunnable);
        super.onDetachedFromWindow();
    }

    public interface OnTextItemClickListener {
        void onItemClick(int index);
    }
}
