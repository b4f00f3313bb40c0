/*
 * Lays out the buttons of a radio group in a grid that wraps after maxColumn entries and skips
 * GONE children. onMeasure and onLayout walk the children with the same counter of visible ones
 * and start a new row whenever that counter reaches a multiple of maxColumn, so measured size and
 * placed positions agree. refreshGroupParams applies the same rule to record each visible child's
 * row and column in a map that callers read through getParams. Layout does not rebuild that map;
 * it changes only when refreshGroupParams is called again.
 */
package com.selvora.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按列数自动换行的RadioGroup：可见子View按行依次排列，每行最多maxColumn列，
 * 每行整体向右偏移xOffset像素。GONE的子View不参与排列。
 */
public class FlowRadioGroup extends RadioGroup {

    /**
     * Starts with no limit, so every visible child shares one row until setMaxColumn is called.
     */
    private int maxColumn = Integer.MAX_VALUE;
    private int xOffset = 0;
    /**
     * Insertion-ordered, so iterating it visits children in the order they appear in the group.
     */
    private final Map<View, GroupParams> params = new LinkedHashMap<>();

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置最大列数（小于1时按1处理）
     */
    public void setMaxColumn(int maxColumn) {
        // Clamping keeps index / maxColumn and index % maxColumn from dividing by zero; both 0 and
        // -3 become 1, which gives one child per row.
        this.maxColumn = Math.max(1, maxColumn);
        requestLayout();
    }

    /**
     * 设置每行的横向偏移（px）
     */
    public void setxOffset(int xOffset) {
        // onLayout shifts rows by the raw value, but onMeasure adds only a positive offset to the
        // width, so a negative value moves rows left without shrinking the measured size.
        this.xOffset = xOffset;
        requestLayout();
    }

    public int getMaxColumn() {
        return maxColumn;
    }

    /**
     * 可见子View占用的行数
     */
    public int getMaxRow() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                count++;
            }
        }
        // Ceiling division: with 7 visible children and maxColumn 3, (7 - 1) / 3 + 1 = 3 rows.
        // Without the zero check, 0 children would give (0 - 1) / 3 + 1 = 1 row.
        return count == 0 ? 0 : (count - 1) / maxColumn + 1;
    }

    /**
     * 重新计算每个可见子View所在的行和列
     */
    public void refreshGroupParams() {
        // Cleared first, so children that have become GONE or been removed drop out of the map.
        params.clear();
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            GroupParams gp = new GroupParams();
            // index counts only visible children, so a GONE child leaves no gap; with maxColumn 3
            // the fifth visible child (index 4) gets row 1, column 1.
            gp.row = index / maxColumn;
            gp.column = index % maxColumn;
            params.put(child, gp);
            index++;
        }
    }

    public Map<View, GroupParams> getParams() {
        return params;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0;
        int contentHeight = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the parent's full specs with no space marked as used,
            // so it is not limited by the width of its row neighbours.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // The break is tested before the child is added, so the finished row's width and
            // height go into the totals before the new row begins.
            if (index > 0 && index % maxColumn == 0) { // 换行
                contentWidth = Math.max(contentWidth, rowWidth);
                contentHeight += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            rowWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            index++;
        }
        // Folds in the last row, which the loop never closes; with no visible children both totals
        // stay 0.
        contentWidth = Math.max(contentWidth, rowWidth);
        contentHeight += rowHeight;
        if (index > 0) {
            // The offset adds width only when something is shown, matching the indent onLayout
            // applies to every row.
            contentWidth += Math.max(0, xOffset);
        }
        int width = Math.max(contentWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(contentHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        // resolveSize lets an EXACTLY spec override the content size and caps it under AT_MOST.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every row starts at this same x, so the offset indents all rows alike.
        int startX = getPaddingLeft() + xOffset;
        int x = startX;
        int y = getPaddingTop();
        int rowHeight = 0;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (index > 0 && index % maxColumn == 0) { // 换行
                x = startX;
                // Moves down by the tallest child of the previous row, margins included, the same
                // height onMeasure added to the total.
                y += rowHeight;
                rowHeight = 0;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            // Uses the sizes measured in onMeasure, with the child's own margins kept around it.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            index++;
        }
    }

    /**
     * 子View所在的行列（从0开始）
     */
    public static class GroupParams {
        public int row;
        public int column;
    }
}
