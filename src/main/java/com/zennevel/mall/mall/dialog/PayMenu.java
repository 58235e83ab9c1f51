/*
 * Presents a bottom sheet that lets the user choose Alipay or WeChat Pay and shows the amount
 * after that method's discount. The caller sets amount, payTypes and listener before the view is
 * created. onViewCreated picks each method's entry from payTypes, then sets the labels, WeChat
 * visibility and the shown amount. Tapping an option swaps the check marks and recomputes the
 * amount. Paying, or choosing to go on after the cancel prompt, reports the selected way to the
 * listener and closes the sheet.
 */
package com.zennevel.mall.mall.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import app.util.CollectionUtil;
import app.util.DensityUtils;
import app.shop.core.util.PriceUtils;

import app.inject.view.ViewId;
import app.lib.core.base.listener.ItemClickListener;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseDialog;
import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.enums.PayWay;

import java.math.BigDecimal;

public class PayMenu extends BaseDialog implements View.OnClickListener {

    @ViewId(R.id.amountView)
    public TextView amountView;

    @ViewId(R.id.aliPayOption)
    public CheckedTextView aliPayOption;

    @ViewId(R.id.wxPayOption)
    public CheckedTextView wxPayOption;

    /**
     * payTypes entries carry payType, discount and content. aliPayInfo and wxPayInfo hold the
     * matching entries, or stay null when none matched.
     */
    public JSONArray payTypes;
    public double amount;
    public ItemClickListener<PayWay> listener;
    public JSONObject aliPayInfo = null;
    public JSONObject wxPayInfo = null;
    public Alert cancelAlert = null;
    /**
     * Starts as AliPay in onCreate and changes only through the option clicks.
     */
    public PayWay selectedWay;

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.aliPayOption:
                // Tapping the option that is already selected changes nothing.
                if (!selectedWay.equals(PayWay.AliPay)) {
                    aliPayOption.setChecked(true);
                    wxPayOption.setChecked(false);
                    selectedWay = PayWay.AliPay;
                    updateAmount();
                }
                break;
            case R.id.wxPayOption:
                if (!selectedWay.equals(PayWay.WXPay)) {
                    aliPayOption.setChecked(false);
                    wxPayOption.setChecked(true);
                    selectedWay = PayWay.WXPay;
                    updateAmount();
                }
                break;
            case R.id.cancelButton:
                // The button stays disabled for 200 ms to absorb repeated taps while the alert
                // opens.
                v.setEnabled(false);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 200);
                // One Alert is created lazily and reused; its text, colors and dismiss listener
                // are set again on each cancel tap.
                if (cancelAlert == null) {
                    cancelAlert = new Alert();
                }
                cancelAlert.setText("确认放弃本次付款？", "狠心离开", "继续支付");
                cancelAlert.setCancelColor(0xFF999999);
                cancelAlert.setConfirmColor(0xFF202020);
                cancelAlert.setModel(Alert.Model.Normal);
                cancelAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Reading the clicked button inside the dismiss listener tells which
                        // choice closed the alert. The Cancel button closes the sheet without
                        // telling the listener.
                        Alert.ClickButton button = cancelAlert.getClickButton();
                        if (button.equals(Alert.ClickButton.Cancel)) {
                            dismiss();
                        } else {
                            // The user chose to go on paying
                            v.setEnabled(false);
                            if (listener != null) {
                                // The position argument is 0 on both paths that call the listener.
                                listener.onItemClick(selectedWay, 0);
                            }
                            dismiss();
                        }
                    }
                });
                cancelAlert.show(getChildFragmentManager());
                break;
            case R.id.payButton:
                v.setEnabled(false);
                if (listener != null) {
                    // Same report as the continue path, but without asking for confirmation.
                    listener.onItemClick(selectedWay, 0);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.bottom_menu_animation);
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The sheet spans the screen width, is 479 dp tall and sits at the bottom.
        height = DensityUtils.dpToPx(context, 479.0F);
        gravity = Gravity.BOTTOM;
        selectedWay = PayWay.AliPay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pay_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aliPayOption.setOnClickListener(this);
        wxPayOption.setOnClickListener(this);
        view.findViewById(R.id.cancelButton).setOnClickListener(this);
        view.findViewById(R.id.payButton).setOnClickListener(this);
        if (CollectionUtil.isNotEmpty(payTypes)) {
            int size = payTypes.size();
            // If payTypes holds several entries with the same payType, the last one wins; entries
            // of other types are skipped.
            for (int i = 0; i < size; i++) {
                JSONObject payType = payTypes.getJSONObject(i);
                int way = payType.getInt("payType");
                if (way == PayWay.AliPay.value()) {
                    aliPayInfo = payType;
                } else if (way == PayWay.WXPay.value()) {
                    wxPayInfo = payType;
                }
            }
        }
        // Labels and WeChat visibility are set only here; updateAmount also runs again on each
        // option change.
        updateAliPayText();
        updateWxPayText();
        updateWxPayVisibility();
        updateAmount();
    }

    /**
     * With a positive discount, the label becomes Alipay plus the entry's content in full-width
     * parentheses. A missing entry, or a zero or negative discount, leaves the plain name.
     */
    public final void updateAliPayText() {
        if (CollectionUtil.isNotNull(aliPayInfo)) {
            double discount = aliPayInfo.getDouble("discount");
            if (discount > 0) {
                String content = aliPayInfo.getString("content");
                aliPayOption.setText("支付宝（");
                aliPayOption.append(content);
                aliPayOption.append("）");
            } else {
                aliPayOption.setText("支付宝");
            }
        } else {
            aliPayOption.setText("支付宝");
        }
    }

    /**
     * A missing entry for the selected way counts as discount 1, so the full amount is shown.
     */
    public final void updateAmount() {
        if (selectedWay.equals(PayWay.AliPay)) {
            double discount = 1;
            if (CollectionUtil.isNotNull(aliPayInfo)) {
                discount = aliPayInfo.getDouble("discount");
            }
            showAmount(discount);
        } else {
            double discount = 1;
            if (CollectionUtil.isNotNull(wxPayInfo)) {
                discount = wxPayInfo.getDouble("discount");
            }
            showAmount(discount);
        }
    }

    public final void showAmount(double discount) {
        // BigDecimal.valueOf uses each double's shortest decimal text, so 59.9 × 0.9 gives exactly
        // 53.91 before it is converted back for formatting.
        BigDecimal price = BigDecimal.valueOf(amount);
        BigDecimal ratio = BigDecimal.valueOf(discount);
        price = price.multiply(ratio);
        amountView.setText(PriceUtils.formatPrice(context, price.doubleValue()));
    }

    // The WeChat option is hidden when it is missing or has a zero discount
    public final void updateWxPayVisibility() {
        if (wxPayInfo == null) {
            wxPayOption.setVisibility(View.GONE);
        } else {
            double discount = wxPayInfo.getDouble("discount");
            if (discount == 0) {
                wxPayOption.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same labelling as Alipay, except that a missing entry hides the WeChat option instead of
     * setting a name.
     */
    public final void updateWxPayText() {
        if (CollectionUtil.isNotNull(wxPayInfo)) {
            double discount = wxPayInfo.getDouble("discount");
            if (discount > 0) {
                String content = wxPayInfo.getString("content");
                wxPayOption.setText("微信（");
                wxPayOption.append(content);
                wxPayOption.append("）");
            } else {
                wxPayOption.setText("微信");
            }
        } else {
            wxPayOption.setVisibility(View.GONE);
        }
    }


    public void setListener(ItemClickListener<PayWay> listener) {
        this.listener = listener;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setPayTypes(JSONArray payTypes) {
        this.payTypes = payTypes;
    }
}
