/*
 * Builds a draggable ball, a small red point and a hidden guide label in code, all inside one
 * FrameLayout added to the activity's decor view three ball sizes below the top. Dragging moves
 * that container by its margins, and releasing snaps it to the nearer side. A tap opens a new
 * YJMenu whose side and mode follow the ball's position and the screen orientation. Item
 * visibility and status live in two maps that outlast any single menu, and an open menu is told
 * about each change.
 */
package com.selvora.mobile.floatView;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.base.ILoginCredentials;
import com.selvora.game.sdk.base.ISDKExtension;

import java.util.HashMap;
import java.util.Map;

/** 游戏Activity上的浮窗小球：拖动后贴边，点击按所在边打开菜单，横屏时为弹窗菜单(101) */
public class YJFloatView implements IFloatView, OnMenuDismissListener {
    private final Activity activity;
    private final ILoginCredentials user;
    private final IActionListener actionListener;
    private final ISDKExtension.IFloatWinMenuView extMenuView;
    private final FrameLayout root;
    private final ImageView ball;
    private final View redPoint;
    private final TextView guide;
    /**
     * Explicit visibility per item; items with no entry fall back to the defaults in
     * getMenuVisible.
     */
    private final Map<Integer, Boolean> visible = new HashMap<>();
    /**
     * Status flag per item; while no menu is open, any true value lights the red point.
     */
    private final Map<Integer, Boolean> status = new HashMap<>();
    /**
     * Kept so that each menu created in openMenu gets the latest extra.
     */
    private Bundle extra;
    private OnMenuOpenListener menuOpenListener;
    /**
     * Non-null only while a menu is open; onMenuDismiss resets it.
     */
    private YJMenu menu;
    private final FloatViewTouchListener touchListener = new FloatViewTouchListener() {
        @Override
        public void isFloatHint(boolean hint, int code) {
            // Half transparent when hint is true and fully opaque otherwise; code is ignored.
            ball.setAlpha(hint ? 0.5f : 1f);
        }
    };

    public YJFloatView(Activity activity, ILoginCredentials user, IActionListener actionListener,
                       ISDKExtension.IFloatWinMenuView extMenuView) {
        this.activity = activity;
        this.user = user;
        this.actionListener = actionListener;
        this.extMenuView = extMenuView;
        // 48 dp in pixels, e.g. 96 px at density 2.0. The red point is a fifth of that, and the
        // guide starts one ball width to the right.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        root = new FrameLayout(activity);
        ball = new ImageView(activity);
        ball.setImageResource(ResLoader.get(activity).drawable("yj_float_ball"));
        root.addView(ball, new FrameLayout.LayoutParams(size, size));
        redPoint = new View(activity);
        redPoint.setBackgroundColor(Color.RED);
        redPoint.setVisibility(View.GONE);
        root.addView(redPoint, new FrameLayout.LayoutParams(size / 5, size / 5, Gravity.TOP | Gravity.RIGHT));
        guide = new TextView(activity);
        guide.setText("点击这里打开菜单");
        guide.setTextColor(Color.WHITE);
        guide.setBackgroundColor(0xCC000000);
        guide.setVisibility(View.GONE);
        FrameLayout.LayoutParams guideParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        guideParams.leftMargin = size;
        root.addView(guide, guideParams);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
        // onTouch returns true only for a release that ends a drag. Consuming that UP keeps the
        // click listener from opening the menu after a drag.
        ball.setOnTouchListener(new DragListener());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        lp.topMargin = size * 3;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(root, lp);
    }

    private boolean isOnRightEdge() {
        View parent = (View) root.getParent();
        // Compares the container's centre with the parent's: with a parent 1080 wide, left 900 and
        // width 96, the centre 948 is past 540, so it is on the right. Returns false while the
        // view is not attached.
        return parent != null && root.getLeft() + root.getWidth() / 2 > parent.getWidth() / 2;
    }

    public void openMenu() {
        // Landscape gives mode 101, a centred popup; portrait anchors the menu beside the ball.
        boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean right = isOnRightEdge();
        // A new menu is built every time, with this as both the dismiss listener and the
        // IFloatView; location 2 is passed for the right side and 1 for the left.
        menu = new YJMenu(activity, this, this, right ? 2 : 1, land ? 101 : 0);
        menu.setActionListener(actionListener);
        menu.setExtra(extra);
        guide.setVisibility(View.GONE);
        if (land) {
            menu.showAtLocation(root, Gravity.CENTER, 0, 0);
        } else {
            // The x offset is the ball width from the chosen edge and y is the container's top, so
            // the menu opens beside the ball at its height.
            menu.showAtLocation(root, Gravity.TOP | (right ? Gravity.RIGHT : Gravity.LEFT), ball.getWidth(), root.getTop());
        }
        if (menuOpenListener != null) {
            menuOpenListener.onMenuOpen();
        }
        menu.startRecallTimer();
    }

    @Override
    public void onMenuDismiss() {
        // With the reference gone, setExtra, setMenuVisible and changeMenuStatus update only the
        // stored state until the next openMenu.
        menu = null;
    }

    public void remove() {
        if (menu != null) {
            menu.dismiss();
        }
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
        if (menu != null) {
            menu.setExtra(extra);
        }
    }

    public void setMenuOpenListener(OnMenuOpenListener listener) {
        menuOpenListener = listener;
    }

    public void setMenuVisible(int menuItem, boolean show) {
        visible.put(menuItem, show);
        if (menu != null) {
            menu.notifyItem(menuItem);
        }
    }

    public void setGuide(boolean show) {
        guide.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRedPoint(boolean show) {
        redPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public ILoginCredentials getCurrentUser() {
        // Returns null while getUname is null, so callers see no user until a name is set.
        return user.getUname() == null ? null : user;
    }

    @Override
    public boolean getMenuVisible(int menuItem) {
        Boolean v = visible.get(menuItem);
        // With no explicit setting, only items 16 and 64 are visible; item 32 with no entry, for
        // example, is hidden.
        return v != null ? v : menuItem == 16 || menuItem == 64;
    }

    @Override
    public boolean getMenuStatus(int menuItem) {
        Boolean s = status.get(menuItem);
        // A missing entry counts as false.
        return s != null && s;
    }

    @Override
    public void changeMenuStatus(int menuItem, boolean show) {
        status.put(menuItem, show);
        // With a menu open, only the menu is updated. Otherwise the red point shows if any stored
        // status is true, e.g. {1: false, 2: true} shows it.
        if (menu != null) {
            menu.updateItemStatus(menuItem, show);
        } else {
            setRedPoint(status.containsValue(true));
        }
    }

    @Override
    public int getViewType() {
        // Always 1, which by the interface's contract means clicks are handled inside the menu.
        return 1;
    }

    @Override
    public ISDKExtension.IFloatWinMenuView getExtMenuView() {
        return extMenuView;
    }

    @Override
    public FloatViewTouchListener getFloatViewTouchListener() {
        return touchListener;
    }

    /** 拖动小球，松手后贴到最近的左右边 */
    private class DragListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates of the touch-down, used to tell a drag from a tap.
         */
        private float downX;
        private float downY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
            View parent = (View) root.getParent();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // A move becomes a drag once the summed x and y distance from the down point
                    // exceeds 10 px, e.g. dx 6 plus dy 5 gives 11. After that, every move follows
                    // the finger.
                    if (moved || Math.abs(dx) + Math.abs(dy) > 10) {
                        moved = true;
                        // Centres the container on the finger, clamped at 0 on the left and top;
                        // the right and bottom edges are not clamped.
                        lp.leftMargin = Math.max(0, (int) (event.getRawX() - root.getWidth() / 2f));
                        lp.topMargin = Math.max(0, (int) (event.getRawY() - root.getHeight() / 2f));
                        root.setLayoutParams(lp);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        // Snaps to the side holding the centre: with a parent 1080 wide, width 96
                        // and left 700, the centre 748 is past 540, so the left margin becomes
                        // 984. Otherwise it becomes 0.
                        lp.leftMargin = lp.leftMargin + root.getWidth() / 2 > parent.getWidth() / 2
                                ? parent.getWidth() - root.getWidth() : 0;
                        root.setLayoutParams(lp);
                        return true;
                    }
                    break;
            }
            // Returning false for down, move and an undragged up leaves the view's own handling in
            // place, so a plain tap still reaches the click listener.
            return false;
        }
    }
}
