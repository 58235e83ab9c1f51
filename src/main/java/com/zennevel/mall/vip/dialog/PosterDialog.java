/*
 * Bottom-anchored dialog that lays out five strings as an invitation poster and shares it.
 * setPosterData stores the strings and, if the view already exists, rebinds at once; otherwise
 * onViewCreated binds them, so data may be set before or after showing. A share button renders
 * posterLayout into a Bitmap and passes it to the listener with index 0 or 1, and every button
 * then dismisses the dialog.
 */
package com.zennevel.mall.vip.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.inject.view.ViewId;
import app.lib.core.base.listener.ItemClickListener;
import app.util.CollectionUtil;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseDialog;
import com.zennevel.mall.util.GlideUtils;

/**
 * 邀请海报：把网页传来的五个字符串排成海报（uu 是 http 地址时显示为图片），
 * 点微信好友 (0) / 朋友圈 (1) 时把海报画成 Bitmap 交给监听器，然后关闭。
 */
public class PosterDialog extends BaseDialog implements View.OnClickListener {

    @ViewId(R.id.poster_layout)
    public View posterLayout;

    @ViewId(R.id.poster_image)
    public ImageView posterImage;

    @ViewId(R.id.poster_text)
    public TextView posterText;

    public ItemClickListener<Bitmap> listener;

    public String uu;
    public String bl1;
    public String bl2;
    public String s;
    public String se;

    public void setOnItemClickListener(ItemClickListener<Bitmap> listener) {
        this.listener = listener;
    }

    public void setPosterData(String uu, String bl1, String bl2, String s, String se) {
        this.uu = uu;
        this.bl1 = bl1;
        this.bl2 = bl2;
        this.s = s;
        this.se = se;
        // 已经显示时直接刷新
        if (getView() != null) {
            // Before the view exists the injected views are still null, so binding waits for
            // onViewCreated.
            bindPoster();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bottom menu style and the full-width, wrap-height, bottom-gravity fields are all set
        // here, before the view is created.
        setStyle(STYLE_NORMAL, R.style.bottom_menu_animation);
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        gravity = Gravity.BOTTOM;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_poster, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.poster_share_session).setOnClickListener(this);
        view.findViewById(R.id.poster_share_timeline).setOnClickListener(this);
        view.findViewById(R.id.poster_cancel).setOnClickListener(this);
        bindPoster();
    }

    public final void bindPoster() {
        StringBuilder lines = new StringBuilder();
        if (isHttpUrl(uu)) {
            posterImage.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(posterImage, uu);
        } else {
            posterImage.setVisibility(View.GONE);
            appendLine(lines, uu);
        }
        appendLine(lines, bl1);
        appendLine(lines, bl2);
        appendLine(lines, s);
        appendLine(lines, se);
        posterText.setText(lines.toString());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.poster_share_session) {
            // 0 means the session button and 1 the timeline button; the cancel button sends
            // nothing.
            onItemClick(0);
        } else if (id == R.id.poster_share_timeline) {
            onItemClick(1);
        }
        // Dismisses on every click, after the listener has already received the bitmap.
        dismiss();
    }

    public final void onItemClick(int index) {
        if (listener != null) {
            // renderPoster may return null, and the listener then receives null.
            listener.onItemClick(renderPoster(), index);
        }
    }

    /** 把海报视图画成 Bitmap；画不出来时为 null */
    public final Bitmap renderPoster() {
        if (posterLayout == null) {
            return null;
        }
        int w = posterLayout.getWidth();
        int h = posterLayout.getHeight();
        // A view that has not been laid out yet is measured at screen width with unbounded height,
        // then laid out at that size; if it still has no size, null is returned.
        if (w <= 0 || h <= 0) {
            // 还没有布局过：按屏幕宽度量一次
            int widthSpec = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            posterLayout.measure(widthSpec, heightSpec);
            w = posterLayout.getMeasuredWidth();
            h = posterLayout.getMeasuredHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            posterLayout.layout(0, 0, w, h);
        }
        // ARGB_8888 uses 4 bytes per pixel, e.g. 1080x1600 takes about 6.9MB.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is filled first so transparent parts of the layout come out white in the shared
        // image.
        canvas.drawColor(Color.WHITE);
        posterLayout.draw(canvas);
        return bitmap;
    }

    public static boolean isHttpUrl(String value) {
        return value != null && (value.startsWith("http://") || value.startsWith("https://"));
    }

    public static void appendLine(StringBuilder lines, String value) {
        if (CollectionUtil.isNotEmpty(value)) {
            // Newlines go only between accepted values, e.g. null, "A", null, "B" yields "A\nB".
            if (lines.length() > 0) {
                lines.append("\n");
            }
            lines.append(value);
        }
    }
}
