/*
 * The callback receives the clicked item together with its index in the source list.
 */
package app.lib.core.base.listener;

/**
 * 列表项（或选项）点击回调
 */
public interface ItemClickListener<T> {
    void onItemClick(T item, int position);
}
