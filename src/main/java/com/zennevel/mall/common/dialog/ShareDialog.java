/*
 * Bottom share menu. onCreate sets a slide style and full-width bottom placement, which BaseDialog
 * applies in onStart, and onViewCreated wires the three buttons. onClick reports the chosen
 * entry's label and index to the listener, then dismisses.
 */
package com.zennevel.mall.common.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.inject.view.ViewId;
import app.lib.core.base.listener.ItemClickListener;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseDialog;

/**
 * 分享底部菜单：微信好友 (0)、朋友圈 (1)。点一项把名称和位置交给监听器，然后关闭。
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {

    @ViewId(R.id.share_dialog_session)
    public TextView sessionView;

    @ViewId(R.id.share_dialog_timeline)
    public TextView timelineView;

    @ViewId(R.id.share_dialog_cancel)
    public TextView cancelView;

    public ItemClickListener<String> listener;

    public void setOnItemClickListener(ItemClickListener<String> listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width, height and gravity are overwritten here, so this dialog sits at the bottom
        // instead of the base class default center.
        setStyle(STYLE_NORMAL, R.style.bottom_menu_animation);
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        gravity = Gravity.BOTTOM;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionView.setOnClickListener(this);
        timelineView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_dialog_session) {
            // The label comes from the view's displayed text, so it follows the layout string.
            // Index 0 is session and 1 is timeline.
            onItemClick(sessionView.getText().toString(), 0);
        } else if (id == R.id.share_dialog_timeline) {
            onItemClick(timelineView.getText().toString(), 1);
        }
        // Runs for every click, so cancel only closes, and the listener is called before the
        // dialog goes away.
        dismiss();
    }

    public final void onItemClick(String label, int index) {
        if (listener != null) {
            listener.onItemClick(label, index);
        }
    }
}
