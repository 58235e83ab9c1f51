/*
 * Shows one advert as a rounded image in a wrap-content dialog and, when the image is tapped,
 * opens the advert's route as a view intent. The caller must pass the advert through setAdvert
 * before the view is created, since onViewCreated reads its "image" key and onClick reads its
 * "route" key. The close icon and the image share one click handler, and both dismiss the dialog.
 */
package com.zennevel.mall.mall.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.DensityUtils;
import app.util.ImageUrlUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseDialog;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.util.GlideUtils;

public class HomeAdvertDialog extends BaseDialog implements View.OnClickListener {

    public JSONObject advert = null;

    public void setAdvert(JSONObject advert) {
        this.advert = advert;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is disabled before dismissing so a second quick tap cannot run the
        // handler again.
        v.setEnabled(false);
        dismiss();
        if (v.getId() == R.id.advertIV) {
            String route = advert.getString("route");
            // An empty route only closes the dialog.
            if (!route.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(route));
                // NEW_TASK lets the activity start even when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.progress_dialog);
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_advert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView advertIV = view.findViewById(R.id.advertIV);
        String url = advert.getString("image");
        // The 3 dp corner radius is converted to pixels for the current screen density.
        GlideUtils.loadRoundImage(advertIV, ImageUrlUtils.resolve(url), DensityUtils.dpToPx(context, 3.0F));
        view.findViewById(R.id.closeIV).setOnClickListener(this);
        advertIV.setOnClickListener(this);
    }
}
