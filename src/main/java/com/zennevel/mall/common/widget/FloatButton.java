/*
 * A draggable view that floats over its parent by translation. On first draw it places itself near
 * the bottom-right corner. During a drag it follows the finger, clamped inside the parent. A
 * release within 200 ms snaps it back to its saved spot and counts as a click; a later release
 * saves the new spot.
 */
package com.zennevel.mall.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.util.DensityUtils;

public class FloatButton extends View {

    /**
     * Committed translation. Both at 0 tells onDraw the initial position has not been set yet.
     */
    public float buttonX = 0, buttonY = 0;

    public int parentWidth, parentHeight;

    public float touchDownX, touchDownY;

    /**
     * Time of the last down, used to tell a tap from a drag.
     */
    public long downTime;

    public final Context context;

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getRawX();
            touchDownY = event.getRawY();
            downTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // During a move the position is only previewed. buttonX/buttonY change only when the
            // gesture ends.
            moveButton(event, false);
        } else {
            // Any action other than down or move ends the gesture; within 200 ms of the down the
            // button goes back to where it was, and a lift (not a cancel) is a click.
            long upTime = System.currentTimeMillis();
            if ((upTime - downTime) < 200) {
                setTranslationX(buttonX);
                setTranslationY(buttonY);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    return performClick();
                }
                return true;
            }
            // A longer gesture commits the dragged position as the new resting place.
            moveButton(event, true);
        }

        return true;
    }

    @Override
    public boolean performClick() {

        return super.performClick();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Placement runs only while the saved position is still 0,0, so later redraws keep
        // wherever the user left it.
        if (buttonX != 0 || buttonY != 0) {
            return;
        }

        ViewGroup groupView = (ViewGroup) getParent();
        parentWidth = groupView.getWidth();
        parentHeight = groupView.getHeight();

        int buttonWidth = getWidth();
        int buttonHeight = getHeight();
        int floatButtonBottomOffset = DensityUtils.dpToPx(context, 92.0F);
        // Puts the button 92dp above the parent's bottom and 15dp from its right edge. For
        // example, at 3 px per dp in a 1080 px wide parent with a 150 px button, buttonX = 1080 -
        // 150 - 45 = 885.
        buttonY = parentHeight - floatButtonBottomOffset - buttonHeight;
        buttonX = parentWidth - buttonWidth - DensityUtils.dpToPx(context, 15.0F);
        setTranslationX(buttonX);
        setTranslationY(buttonY);
    }

    /**
     * 按照手指移动位置更新浮动按钮的坐标
     *
     * @param e        MotionEvent
     * @param isFinish boolean 是否是 ACTION_UP 操作
     */
    public final void moveButton(MotionEvent e, boolean isFinish) {
        // Offsets are measured from the down point in screen coordinates and added to the
        // committed position, not to the current translation.
        float moveX = (e.getRawX() - touchDownX);
        float moveY = (e.getRawY() - touchDownY);

        float newX = moveX + buttonX;
        if (newX < 0) {
            newX = 0;
        }
        // Clamps so the button stays fully inside the parent. With buttonX 885, a 300 px drag
        // right gives 1185, clamped to 1080 - 150 = 930.
        float rightBorder = parentWidth - getWidth();
        if (newX > rightBorder) {
            newX = rightBorder;
        }

        float newY = moveY + buttonY;
        if (newY < 0) {
            newY = 0;
        }
        float bottomBorder = parentHeight - getHeight();
        if (newY > bottomBorder) {
            newY = bottomBorder;
        }

        setTranslationX(Math.abs(newX));
        setTranslationY(Math.abs(newY));

        // Only the final call of a gesture saves the clamped position. Moves before it leave the
        // saved base unchanged.
        if (isFinish) {
            buttonX = Math.abs(newX);
            buttonY = Math.abs(newY);
        }
    }
}
