/*
 * Centered alert dialog with three models: Normal shows cancel and confirm with a divider, while
 * Error and Success show an icon and confirm only. Setters store values in fields and call
 * bindViews, which copies them onto the views only when the views exist. onViewCreated binds
 * again, so settings made before show still appear. Clicks record the closing button in
 * clickButton before dismissing, and onDismiss forwards to the optional dismiss listener, which
 * can read getClickButton. The static helpers build, configure and show an instance in one call.
 */
package com.zennevel.mall.common.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.inject.view.ViewId;
import app.util.DensityUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseDialog;

/**
 * 居中的提示框。
 * Normal：消息 + 取消 / 确定两个按钮；Error、Success：图标 + 消息 + 一个确定按钮。
 * 点确定：记录 Confirm，回调 onConfirm，关闭；点取消：记录 Cancel，关闭。
 */
public class Alert extends BaseDialog implements View.OnClickListener {

    public enum Model {
        Normal, Error, Success
    }

    /** 关闭对话框的按钮，None 表示不是按钮关闭的（返回键等） */
    public enum ClickButton {
        None, Cancel, Confirm
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    @ViewId(R.id.alert_icon)
    public ImageView iconView;
    @ViewId(R.id.alert_message)
    public TextView messageView;
    @ViewId(R.id.alert_cancel)
    public TextView cancelView;
    @ViewId(R.id.alert_button_divider)
    public View buttonDivider;
    @ViewId(R.id.alert_confirm)
    public TextView confirmView;

    public String message = "";
    public String cancelText = "取消";
    public String confirmText = "确定";
    /**
     * Null keeps the layout's own text color.
     */
    public Integer cancelColor = null;
    public Integer confirmColor = null;
    public Model model = Model.Normal;
    public OnConfirmListener onConfirmListener;
    public DialogInterface.OnDismissListener onDismissListener;
    /**
     * Reset to None whenever the view is created, so a dismiss listener reading it sees only the
     * current showing.
     */
    public ClickButton clickButton = ClickButton.None;

    public Alert() {
    }

    // ==================== 快捷方法 ====================

    /** 普通提示（取消 / 确定） */
    public static void showMessage(FragmentManager manager, String message, boolean canCancel) {
        show(manager, Model.Normal, message, canCancel, null);
    }

    /** 错误提示 */
    public static void showError(FragmentManager manager, String message, boolean canCancel) {
        show(manager, Model.Error, message, canCancel, null);
    }

    /** 成功提示，关闭时回调 listener */
    public static void showSuccess(FragmentManager manager, String message, boolean canCancel,
                                   DialogInterface.OnDismissListener listener) {
        show(manager, Model.Success, message, canCancel, listener);
    }

    /**
     * The confirm listener is never set here, so these helpers report closing only through the
     * dismiss listener.
     */
    private static void show(FragmentManager manager, Model model, String message, boolean canCancel,
                             DialogInterface.OnDismissListener listener) {
        Alert alert = new Alert();
        alert.setModel(model);
        alert.setMessage(message);
        alert.setCanCancel(canCancel);
        alert.setOnDismissListener(listener);
        alert.show(manager);
    }

    // ==================== 设置 ====================

    public void setMessage(String message) {
        // Null is stored as empty, so bindViews never gets null text.
        this.message = message == null ? "" : message;
        bindViews();
    }

    public void setModel(Model model) {
        // A null model falls back to Normal, which keeps model non-null for bindViews.
        this.model = model == null ? Model.Normal : model;
        bindViews();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    /** false 时返回键和点外面都不能关闭 */
    public void setCanCancel(boolean canCancel) {
        // DialogFragment.setCancelable covers both back press and outside touch.
        setCancelable(canCancel);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setText(String message, String cancelText, String confirmText) {
        this.message = message == null ? "" : message;
        this.cancelText = cancelText == null ? "" : cancelText;
        this.confirmText = confirmText == null ? "" : confirmText;
        bindViews();
    }

    public void setCancelColor(int color) {
        this.cancelColor = color;
        bindViews();
    }

    public void setConfirmColor(int color) {
        this.confirmColor = color;
        bindViews();
    }

    /** 关闭对话框的按钮，从不为 null */
    public ClickButton getClickButton() {
        return clickButton;
    }

    // ==================== 生命周期 ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.base_alert_dialog);
        // 280 dp is converted for the current density, for example 840 px at 3x. context was set
        // in onAttach, which runs before onCreate.
        width = DensityUtils.dpToPx(context, 280.0F);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        gravity = Gravity.CENTER;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_alert, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 每次显示重新记录
        clickButton = ClickButton.None;
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        bindViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped with the view, so bindViews returns early until the next
        // onViewCreated.
        iconView = null;
        messageView = null;
        cancelView = null;
        buttonDivider = null;
        confirmView = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.alert_confirm) {
            // Recorded before the listener runs and before dismissing, so onDismiss observers see
            // Confirm.
            clickButton = ClickButton.Confirm;
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }
            // dismissAllowingStateLoss lets the click close the dialog even after the host has
            // saved its state.
            dismissAllowingStateLoss();
        } else if (id == R.id.alert_cancel) {
            clickButton = ClickButton.Cancel;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /** 把当前设置显示到视图上（视图还没创建时什么也不做） */
    public final void bindViews() {
        // messageView stands in for all the views, since injection sets them together and
        // onDestroyView clears them together.
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
        confirmView.setText(confirmText);
        // Colors are applied only when set, so an applied color stays until another replaces it.
        if (confirmColor != null) {
            confirmView.setTextColor(confirmColor);
        }
        if (model == Model.Normal) {
            iconView.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
            // Cancel text and color are applied only in Normal, the one model where the button is
            // visible.
            cancelView.setText(cancelText);
            if (cancelColor != null) {
                cancelView.setTextColor(cancelColor);
            }
        } else {
            iconView.setVisibility(View.VISIBLE);
            // Any model other than Error gets the success icon.
            iconView.setImageResource(model == Model.Error ? R.drawable.alert_error : R.drawable.alert_success);
            cancelView.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        }
    }
}
