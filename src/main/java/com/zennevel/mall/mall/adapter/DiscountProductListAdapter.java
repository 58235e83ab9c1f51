/*
 * Fills a list of flash-sale products, one JSON object per row: cover, current price,
 * struck-through former price, and a progress bar and action image that depend on the item's time
 * state. The time state compares the item's startTime and endTime against currentTime, so
 * setCurrentTime should be called before binding. While it is still 0, any item with a positive
 * startTime shows as WAIT. The adapter handles its own clicks: a tap on the action image is passed
 * to clickListener with the row's item, and a tap anywhere else on the row opens the product
 * detail page.
 */
package com.zennevel.mall.mall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.shop.core.base.adapter.BaseListAdapter;
import app.shop.core.base.adapter.BaseViewHolder;
import app.inject.view.ViewId;
import app.lib.core.base.listener.ItemClickListener;
import app.util.DensityUtils;
import app.util.ImageUrlUtils;
import app.util.Navigator;
import app.util.NumberFormatUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.util.GlideUtils;

import java.text.DecimalFormat;

public class DiscountProductListAdapter extends BaseListAdapter implements View.OnClickListener {
  public ItemClickListener<JSONObject> clickListener;
  public long currentTime;

  /**
   * WAIT means up to and including the start time, ING means after the start up to and including
   * the end, and OVER means after the end.
   */
  public static enum TimeState {
    OVER, ING, WAIT
  }

  public DiscountProductListAdapter(Context context) {
    super(context);
  }

  public void setClickListener(ItemClickListener<JSONObject> clickListener) {
    this.clickListener = clickListener;
  }

  /** 设置一个最新的查询时间 */
  public void setCurrentTime(long timestamp) {
    this.currentTime = timestamp;
  }

  /** 获取时间状态 */
  public final TimeState getTimeState(JSONObject item) {
    long startTime = item.getLong("startTime");
    long endTime = item.getLong("endTime");
    // With start 1000 and end 2000: a currentTime of 1000 gives WAIT, 2000 gives ING, and 2001
    // gives OVER.
    if (currentTime <= startTime) {
      return TimeState.WAIT;
    } else if (currentTime > endTime) {
      return TimeState.OVER;
    } else { return TimeState.ING; }
  }

  public final Spanned buildOldPrice(double oldPrice) {
    StringBuilder priceText = new StringBuilder();
    priceText.append("¥");
    priceText.append(NumberFormatUtils.formatDecimal(oldPrice));
    SpannableString formatted = new SpannableString(priceText);
    // The strikethrough covers the whole text, the ¥ sign included.
    formatted.setSpan(
      new StrikethroughSpan(), 0, formatted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    );
    return formatted;
  }

  /**
   * 把进度转换成百分比格式
   */
  public final String getSalesText(JSONObject item) {
    double progress = item.getDouble("secKillProgress");
    if (progress <= 0) {
      return "已卖0%";
    }
    // secKillProgress is a fraction; the "0%" pattern multiplies it by 100 and rounds, so 0.456
    // becomes "已卖46%".
    DecimalFormat formatter = new DecimalFormat("0%");
    String formatted = formatter.format(progress);
    return "已卖" + formatted;
  }

  @SuppressLint("NonConstantResourceId")
  public static final class ViewHolder extends BaseViewHolder {
    @ViewId(R.id.cover) public ImageView cover;
    @ViewId(R.id.title) public TextView title;
    @ViewId(R.id.price_text) public TextView priceText;
    @ViewId(R.id.old_price_text) public TextView oldPriceText;
    @ViewId(R.id.progress) public ProgressBar progress;
    @ViewId(R.id.sales_text) public TextView salesText;
    @ViewId(R.id.action_button) public ImageView actionButton;

    /**
     * Filled in on every bind so click handlers can get the row's data back from the view tag.
     */
    public JSONObject item = null;

    public ViewHolder(View view) {
      super(view);
    }
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    // Only new rows are inflated; a recycled row keeps its holder in the tag and is fully rebound
    // below.
    if (view == null) {
      view = inflater.inflate(R.layout.layout_discount_product_list_item, parent, false);
      ViewHolder holder = new ViewHolder(view);
      view.setTag(holder);
    }
    ViewHolder holder = (ViewHolder) view.getTag();

    final JSONObject item = data.getJSONObject(position);
    holder.item = item;

    String imageUrl = item.getString("icon");
    GlideUtils.loadRoundImage(
      holder.cover, ImageUrlUtils.resolve(imageUrl), DensityUtils.dpToPx(context, 5.0F)
    ); // 这里需要把图片圆角处理一下
    holder.title.setText(item.getString("title")); // 标题

    double nowPrice = item.getDouble("cheapPrice");
    holder.priceText.setText("¥"); // 现价
    holder.priceText.append(" ");
    holder.priceText.append(NumberFormatUtils.formatDecimal(nowPrice));

    double oldPrice = item.getDouble("minFormerPrice");
    holder.oldPriceText.setText(buildOldPrice(oldPrice)); // 原价

    TimeState timeState = getTimeState(item);
    // The progress bar and sales text appear only while the sale is ING.
    int visibility = timeState.equals(TimeState.ING) ? View.VISIBLE : View.GONE;
    holder.progress.setVisibility(visibility); // 是否显示进度条
    holder.salesText.setVisibility(visibility); // 是否显示销售文字
    // Every bind turns the button back on, because a recycled row may still carry an earlier
    // state.
    holder.actionButton.setEnabled(true);

    switch (timeState) {
      case OVER:
        holder.actionButton.setImageResource(R.drawable.item_item_section_sale_button_end);
        break;
      case WAIT:
        // A secKillState of exactly 3 picks the willing image; any other value picks the desire
        // image.
        int state = item.getInt("secKillState");
        holder.actionButton.setImageResource(
          state == 3
            ? R.drawable.item_item_section_sale_button_willing
            : R.drawable.item_item_section_sale_button_desire
        );
        break;
      default:
        int stocks = item.getInt("stocks");
        int sales = item.getInt("sales");
        // When stock is zero or less, the bar is shown full, as 100 out of 100, next to the
        // sold-out text.
        if (stocks <= 0) {
          holder.actionButton.setImageResource(
            R.drawable.item_item_section_sale_button_sellout
          );
          holder.salesText.setText("已抢光");
          holder.progress.setMax(100);
          holder.progress.setProgress(100);
        } else {
          // The bar counts units: 70 sales and 30 left in stock give 70 out of 100. The percentage
          // text comes from secKillProgress instead.
          holder.progress.setMax(stocks + sales);
          holder.progress.setProgress(sales);
          holder.actionButton.setImageResource(
            R.drawable.item_item_section_sale_button_buy
          );
          holder.salesText.setText(getSalesText(item));
        }
        break;
    }
    // Both the button and the row share one handler; onClick tells them apart by view type.
    holder.actionButton.setOnClickListener(this);
    view.setOnClickListener(this);
    return view;
  }

  @Override
  public void onClick(final View view) {
    view.setEnabled(false);
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          view.setEnabled(true);
        }
      }, 200);

    // Only the action button is an ImageView with this listener. This path expects the button's
    // direct parent to be the row root that holds the ViewHolder tag, and it always passes
    // position 0.
    if (view instanceof ImageView) {
      View itemViewGroup = (View) view.getParent();
      ViewHolder holder = (ViewHolder) itemViewGroup.getTag();
      if (clickListener != null) {
        clickListener.onItemClick(holder.item, 0);
      }
    } else {
      // The row root holds the ViewHolder set in getView.
      ViewHolder holder = (ViewHolder) view.getTag();
      Navigator.openProductDetail(context, holder.item);
    }
  }

}
