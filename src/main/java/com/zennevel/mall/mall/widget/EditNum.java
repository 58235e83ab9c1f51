/*
 * A quantity stepper drawn as a single text view whose left padding area acts as the minus button
 * and whose matching area at the right edge acts as the plus button. Touches are routed through
 * dispatchTouchEvent, the press zone being recorded on down and acted on at release. Every text
 * change goes through the setText override, which notifies the listener and picks a background
 * showing which buttons are disabled. maxStock bounds increments; the count never drops below 1
 * through the buttons.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennevel.mall.R;

public class EditNum extends AppCompatTextView {

    public int maxStock;
    public Action pressedAction = null;
    public OnNumberChangeListener numberChangeListener = null;
    /**
     * When true, the next numeric setText skips the listener once; setText always resets it
     * afterwards.
     */
    public boolean skipCallback = false;

    public EditNum(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event is consumed by returning true, so the view never passes touches on.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (Action.Sub.equals(pressedAction)) {
                    handleSubClick(event);
                } else if (Action.Add.equals(pressedAction)) {
                    handleAddClick(event);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // The zones use getPaddingLeft on both sides: with width 300 and left padding 60,
                // x ≤ 60 means minus and x ≥ 240 means plus; a press between them leaves
                // pressedAction unchanged.
                float x = event.getX();
                if (x <= getPaddingLeft()) {
                    pressedAction = Action.Sub;
                } else if (x >= getWidth() - getPaddingLeft()) {
                    pressedAction = Action.Add;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public final void handleAddClick(MotionEvent event) {
        // The release must also fall in the plus zone, so sliding off the button before lifting
        // cancels the step.
        if (event.getX() >= (getWidth() - getPaddingLeft())) {
            String textString = getText().toString();
            if (textString.isEmpty()) {
                setText("1");
                return;
            }
            int currCount = Integer.parseInt(textString);
            // Increments stop at maxStock; for example with maxStock 5 a count of 5 stays 5.
            if (currCount < maxStock) {
                setText(String.valueOf(currCount + 1));
            }
        }
    }

    /**
     * Sets the flag before setText so this one change can be applied without a listener callback
     * when silently is true.
     */
    public void setCountSilently(int count, boolean silently) {
        skipCallback = silently;
        setText(String.valueOf(count));
    }

    public int getCount() {
        String textString = getText().toString();
        // Text that is not all digits, or a count of 0, yields 1, so callers never receive a
        // quantity below 1.
        if (textString.matches("[0-9]+")) {
            int count = Integer.parseInt(textString);
            return count <= 0 ? 1 : count;
        }
        return 1;
    }

    public final void handleSubClick(MotionEvent event) {
        if (event.getX() <= getPaddingLeft()) {
            String textString = getText().toString();
            if (textString.isEmpty()) {
                setText("1");
                return;
            }
            int currCount = Integer.parseInt(textString);
            // Decrements stop at 1, and, as with plus, the release must also fall in the minus
            // zone.
            if (currCount > 1) {
                setText(String.valueOf(currCount - 1));
            }
        }
    }

    public void setMaxStock(int maxStock) {
        this.maxStock = maxStock;
        String textString = getText().toString();
        // An empty or "0" value becomes 1; a larger count is clamped down to the new maximum, for
        // example 8 becomes 5 when maxStock is 5.
        if (textString.isEmpty() || textString.equals("0")) {
            setText("1");
        } else {
            int currCount = Integer.parseInt(textString);
            if (currCount > this.maxStock) {
                setText(String.valueOf(maxStock));
            }
        }
    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        this.numberChangeListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        String textString = text != null ? text.toString() : "";
        // Only all-digit text notifies the listener and chooses a state background; anything else
        // gets the background with both buttons disabled.
        if (textString.matches("[0-9]+")) {
            int count = Integer.parseInt(textString);
            if (this.numberChangeListener != null && !this.skipCallback) {
                this.numberChangeListener.onNumberChanged(count);
            }
            this.skipCallback = false;
            // With maxStock 5, a count of 1 disables minus, 5 or more disables plus, and 2 to 4
            // enables both; when maxStock is 1 a count of 1 disables both.
            if (count == 1 && this.maxStock == 1) {
                setBackgroundResource(R.drawable.mall_ic_edit_num_both_disable);
            } else if (count <= 1) {
                setBackgroundResource(R.drawable.mall_ic_edit_num_sub_disable);
            } else if (count >= this.maxStock) {
                setBackgroundResource(R.drawable.mall_ic_edit_num_add_disable);
            } else {
                setBackgroundResource(R.drawable.mall_ic_edit_num_normal);
            }
        } else {
            setBackgroundResource(R.drawable.mall_ic_edit_num_both_disable);
        }
    }

    public enum Action {
        Add, Sub
    }

    public interface OnNumberChangeListener {
        void onNumberChanged(int newCount);
    }

}
