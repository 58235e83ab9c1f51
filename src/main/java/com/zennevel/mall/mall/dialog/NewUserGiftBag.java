/*
 * Shows a gift bag dialog that can be closed only through its close button. On dismissal it sends
 * a GET request to the user coupon endpoint and ignores the reply.
 */
package com.zennevel.mall.mall.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.HttpHelper;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseDialog;
import com.zennevel.mall.entity.RestResponse;

public class NewUserGiftBag extends BaseDialog implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Disabling the button first blocks a second tap while the dialog is closing.
        v.setEnabled(false);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.progress_dialog);
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Back presses and outside taps do not close it, so the close button is the only exit
        // shown here.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_user_gift_bag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs once per dismissal. The callback body is empty, so nothing in this dialog reacts to
        // the result.
        HttpHelper.create(context, false).get("http://203.0.113.10/shop/app/userInfo/getCoupon", new HttpHelper.HttpCallback() {
            @Override
            public void onResult(RestResponse response) {

            }
        });
    }

}
