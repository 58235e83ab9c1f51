/*
 * A title bar that inflates titlebar_v1 into itself, then prunes and configures the inflated
 * children from the V1TitleBar attributes. init runs the steps in a fixed order: optional
 * status-bar padding, left button, title lookup, right button and message icon through
 * initMessageIcon, then the divider. Views that an attribute turns off are removed and their
 * fields stay null, so later setters test rightButton and dividerLine before using them. The left
 * button, right image and message icon can take a StateListDrawable with a selected state.
 * setAlpha toggles that state at full transparency to swap the icons when the bar's background
 * fades out.
 */
package com.zennevel.mall.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.util.DensityUtils;
import app.util.StatusBarUtils;

import com.zennevel.mall.R;

public class TitleBar extends ConstraintLayout {
    /**
     * Both back-button handlers cast this to Activity, so the bar must be created with an Activity
     * context for back navigation to work.
     */
    public final Context context;
    public ImageView leftButton;
    /**
     * The kept text view or image view, or null when v1RightMode is 0 or below.
     */
    public View rightButton = null;
    /**
     * Null when v1Divider is false, because the divider view has been removed.
     */
    public View dividerLine = null;
    public TextView titleText;
    /**
     * Stays null unless v1HasMessage is true.
     */
    public ImageView messageIcon = null;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    /**
     * Unlike the right button and message icon, the left icon falls back to a bundled drawable
     * when none is given. It returns null only if both are missing.
     */
    public final Drawable buildLeftButtonDrawable(TypedArray attributes) {
        Drawable normalDrawable = attributes.getDrawable(R.styleable.V1TitleBar_v1LeftIcon);
        if (normalDrawable == null) {
            normalDrawable = ContextCompat.getDrawable(context, R.drawable.ic_back);
        }
        if (normalDrawable == null) {
            return null;
        }

        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
        Drawable selectedDrawable = attributes.getDrawable(R.styleable.V1TitleBar_v1LeftIconSelected);
        if (selectedDrawable == null) {
            return normalDrawable;
        }

        selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
        StateListDrawable drawable = new StateListDrawable();
        // The selected state must be added before the empty state. A StateListDrawable uses the
        // first match, and an empty state set matches every state.
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(new int[]{}, normalDrawable);
        return drawable;
    }

    /**
     * Returns null when v1MessageIcon is absent, which clears the icon. Otherwise it pairs an
     * optional selected drawable with the normal one, the same way the left button does.
     */
    public final Drawable buildMessageIconDrawable(TypedArray attributes) {
        Drawable normalDrawable = attributes.getDrawable(R.styleable.V1TitleBar_v1MessageIcon);
        if (normalDrawable == null) {
            return null;
        }

        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
        Drawable selectedDrawable = attributes.getDrawable(R.styleable.V1TitleBar_v1MessageIconSelected);
        if (selectedDrawable == null) {
            return normalDrawable;
        }

        selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(new int[]{}, normalDrawable);
        return drawable;
    }

    /**
     * Reads v1RightSrc and v1RightSrcSelected in the same way. There is no fallback drawable, so a
     * missing source yields null.
     */
    public final Drawable buildRightButtonDrawable(TypedArray attributes) {
        Drawable normalDrawable = attributes.getDrawable(R.styleable.V1TitleBar_v1RightSrc);
        if (normalDrawable == null) {
            return null;
        }

        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
        Drawable selectedDrawable = attributes.getDrawable(R.styleable.V1TitleBar_v1RightSrcSelected);
        if (selectedDrawable == null) {
            return normalDrawable;
        }

        selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(new int[]{}, normalDrawable);
        return drawable;
    }

    public final ImageView initLeftButton(TypedArray attributes) {
        ImageView imageView = findViewById(R.id.btnLeft);
        Drawable drawable = buildLeftButtonDrawable(attributes);
        // A null drawable leaves the left button with no image.
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    /**
     * A type of 0 or below removes both views and returns null. A type of 1 keeps the text view.
     * Any higher type keeps the image view. Without a message icon, the text has no margins and
     * the image gets a 15dp right margin.
     */
    public final View initRightButton(TypedArray attributes, boolean divider) {
        int type = attributes.getInt(R.styleable.V1TitleBar_v1RightMode, 0);
        // The right views are found by tag rather than id. initMessageIcon gives the kept one its
        // id afterwards.
        ImageView imageView = findViewWithTag("rightButtonImage");
        TextView textView = findViewWithTag("rightButtonText");
        if (type <= 0) {
            removeView(imageView);
            removeView(textView);
            return null;
        } else if (type == 1) {
            removeView(imageView);
            if (!divider) {
                LayoutParams lp = (LayoutParams) textView.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                textView.setLayoutParams(lp);
            }
            return textView;
        }
        removeView(textView);
        if (!divider) {
            LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
            lp.setMargins(0, 0, DensityUtils.dpToPx(context, 15F), 0);
            imageView.setLayoutParams(lp);
        }
        // A null result leaves the image view empty but still sized by the lines below.
        Drawable drawable = buildRightButtonDrawable(attributes);
        imageView.setImageDrawable(drawable);
        // The icon defaults to 22dp square when no size is given.
        int width = attributes.getDimensionPixelSize(R.styleable.V1TitleBar_v1RightIconWidth, DensityUtils.dpToPx(context, 22F));
        int height = attributes.getDimensionPixelSize(R.styleable.V1TitleBar_v1RightIconHeight, DensityUtils.dpToPx(context, 22f));
        // Only width and height are changed on the existing params, so the constraints from the
        // layout file stay intact.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageView.setLayoutParams(lp);
        return imageView;
    }

    /**
     * Inflates the layout into this view first; every lookup below depends on it. Attributes are
     * recycled only at the end because the helpers read from them.
     */
    public final void init(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.titlebar_v1, this);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.V1TitleBar);

        // When set, the top padding grows by the status bar height so the content sits below a
        // translucent status bar.
        boolean fullScreen = attributes.getBoolean(R.styleable.V1TitleBar_v1Immersive, false);
        if (fullScreen) {
            setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);
        }

        leftButton = initLeftButton(attributes);
        // The title view is found by tag. setTitle and both setTitleAndBack variants write into
        // it.
        titleText = findViewWithTag("tvTitle");

        // Runs before the divider step, and it sets rightButton and messageIcon.
        initMessageIcon(attributes);

        // The divider defaults to shown. When it is hidden, dividerLine stays null and setAlpha
        // skips it.
        boolean showDivider = attributes.getBoolean(R.styleable.V1TitleBar_v1Divider, true);
        View divider = findViewWithTag("viewLine");
        if (!showDivider) {
            removeView(divider);
        } else {
            dividerLine = divider;
        }

        attributes.recycle();
    }

    /**
     * Sets the title and makes the left button go back.
     *
     * @param title title content.
     */
    public void setTitleAndBack(String title) {
        // Clicking turns clickable off before calling onBackPressed, so further taps on this
        // button do nothing. The cast throws if context is not an Activity.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                leftButton.setClickable(false);
                Activity activity = (Activity) context;
                activity.onBackPressed();
            }
        });

        titleText.setText(title);
    }

    /**
     * Gives the same back behaviour and title as setTitleAndBack, plus an optional listener on the
     * right button.
     */
    public void setTitleAndBackWithRightListener(String title, OnClickListener listener) {
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                leftButton.setClickable(false);
                Activity activity = (Activity) context;
                activity.onBackPressed();
            }
        });

        titleText.setText(title);

        // The listener is attached only when a right button exists and the listener is non-null.
        // Otherwise any earlier listener stays.
        if (rightButton != null && listener != null) {
            rightButton.setOnClickListener(listener);
        }
    }

    public final void initMessageIcon(TypedArray attributes) {
        boolean includeMessage = attributes.getBoolean(R.styleable.V1TitleBar_v1HasMessage, false);
        // includeMessage is passed as initRightButton's divider flag. With a message icon present,
        // the right view keeps its layout margins; without one, the margins are reset.
        rightButton = initRightButton(attributes, includeMessage);
        if (rightButton != null) {
            // The chosen right view gets the same id whether it is text or an image.
            rightButton.setId(R.id.btnRight);
        }

        if (includeMessage) {
            messageIcon = findViewWithTag("ivMessage");
            // The icon gets its id only on this path, so R.id.ivMessage can be found only when
            // messages are enabled.
            messageIcon.setId(R.id.ivMessage);
            Drawable drawable = buildMessageIconDrawable(attributes);
            messageIcon.setImageDrawable(drawable);
        } else {
            // Without messages, both the icon and the unReadText view are removed from the bar.
            removeView(findViewWithTag("ivMessage"));
            removeView(findViewWithTag("unReadText"));
        }
    }

    /**
     * The bar itself stays opaque. Only the white background, title and divider fade. At alpha 0
     * the buttons switch to their selected drawables. For alpha 0.5, a = (int) 127.5 = 127.
     */
    @Override
    public void setAlpha(float alpha) {
        int a = (int) (alpha * 255);
        // The comparison is exact: only alpha 0 selects the buttons, so 0.01 still shows the
        // normal icons. At alpha 1, a is 255 and the background is opaque white.
        leftButton.setSelected(alpha == 0);
        if (rightButton != null) {
            rightButton.setSelected(alpha == 0);
        }

        titleText.setAlpha(alpha);
        if (dividerLine != null) {
            dividerLine.setAlpha(alpha);
        }

        // This replaces any background set in XML with white at the computed alpha.
        super.setBackgroundColor(Color.argb(a, 255, 255, 255));
    }

    public void setLeftButtonEnable(boolean enable) {
        if (leftButton != null) {
            leftButton.setEnabled(enable);
        }
    }

    public void setRightButton(String str) {
        // This does nothing unless the right button is the text variant.
        if (rightButton instanceof TextView) {
            TextView textView = (TextView) rightButton;
            // An empty string disables the button. A null string does not equal "", so it enables
            // the button and sets null text.
            if (TextUtils.equals("", str)) {
                textView.setEnabled(false);
            } else {
                textView.setEnabled(true);
            }
            textView.setText(str);
        }
    }

    public void setRightButtonColor(int color) {
        if (rightButton instanceof TextView) {
            TextView textView = (TextView) rightButton;
            textView.setTextColor(color);
        }
    }

    /**
     * Works for both the text and image variants, unlike the color and resource setters.
     */
    public void setRightButtonEnable(boolean enable) {
        if (rightButton != null) {
            rightButton.setEnabled(enable);
        }
    }

    /**
     * The image variant is a plain ImageView, so any StateListDrawable built in init is replaced
     * by the new resource.
     */
    public void setRightButtonResource(int res) {
        // This does nothing unless the right button is the image variant.
        if (rightButton instanceof ImageView) {
            ((ImageView) rightButton).setImageResource(res);
        }
    }

    /**
     * Only the text changes; the left button's click behaviour is left as it was.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }
}
