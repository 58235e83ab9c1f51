/*
 * Injection runs in this constructor, before subclass field initializers, so a subclass that
 * initializes an annotated field overwrites the injected view.
 */
package app.shop.core.base.adapter;

import android.view.View;

import app.inject.view.ViewInjector;

/**
 * 列表项的 ViewHolder（保存在 item view 的 tag 中），构造时注入子类的 @ViewId 字段
 */
public class BaseViewHolder {

    public BaseViewHolder(View itemView) {
        ViewInjector.inject(this, itemView);
    }
}
