/*
 * Shows one product's detail page and lets the user share it, favourite it, chat about it, add it
 * to the cart or buy it now. onCreate resolves productId and wires the views, then each onResume
 * refreshes the user and reloads the detail, which fills detailData and every section of the page.
 * Chat, share and the colour dialog all read detailData, so they do nothing until a load has
 * succeeded. Actions that need a login set pendingAfterLogin, and the next onResume consumes it to
 * refresh the stored user. A scroll listener keeps the header's tab and opacity in step with the
 * section on screen.
 */
package com.zennevel.mall.mall.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.lib.core.base.config.Dimens;
import app.inject.view.ViewId;
import app.lib.core.base.listener.ItemClickListener;
import app.core.base.common.listener.OnSingleClickListener;
import app.cache.CartTracker;
import app.cache.UserDataStore;
import app.lib.core.share.ShareCallback;
import app.lib.core.share.ShareContent;
import app.util.AesUtil;
import app.util.ChatHelper;
import app.util.CollectionUtil;
import app.util.DensityUtils;
import app.util.HttpHelper;
import app.util.ImageUrlUtils;
import app.util.JsonUtil;
import app.util.LoginGuard;
import app.util.StatusBarUtils;
import app.util.ThumbLoader;
import app.util.ToastUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.App;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.common.dialog.Loading;
import com.zennevel.mall.common.dialog.ShareDialog;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.entity.RestResponse;
import com.zennevel.mall.entity.User;
import com.zennevel.mall.mall.dialog.ColorDialog;
import com.zennevel.mall.mall.fragment.ShopBagFragment;
import com.zennevel.mall.mall.widget.MainPagerLayout;
import com.zennevel.mall.mall.widget.ProductDetailBottomButtons;
import com.zennevel.mall.mall.widget.ProductDetailHeader;
import com.zennevel.mall.mall.widget.ProductDetailHorizontalColorLayout;
import com.zennevel.mall.mall.widget.ProductDetailImagePager;
import com.zennevel.mall.mall.widget.ProductDetailPriceLayout;
import com.zennevel.mall.mall.widget.ProductDetailWebView;
import com.zennevel.mall.order.activity.ConfirmOrderActivity;
import com.zennevel.mall.util.GlideUtils;
import com.zennevel.mall.wxapi.Platform;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NonConstantResourceId")
public class ProductDetailActivity extends BaseActivity implements
		ProductDetailHorizontalColorLayout.ColorSelectListener {

	@ViewId(R.id.header) public ProductDetailHeader header;
	@ViewId(R.id.imagePager) public ProductDetailImagePager imagePager;
	@ViewId(R.id.title) public TextView titleView;
	@ViewId(R.id.sales) public TextView salesView;
	@ViewId(R.id.shipping) public TextView shippingView;
	@ViewId(R.id.spec) public TextView specView;
	@ViewId(R.id.commentContainer) public View commentContainer;
	@ViewId(R.id.commentList) public LinearLayout commentList;
	@ViewId(R.id.commentTitle) public TextView commentTitle;
	@ViewId(R.id.webView) public ProductDetailWebView webView;
	@ViewId(R.id.bottomButtons) public ProductDetailBottomButtons bottomButtons;
	@ViewId(R.id.priceLayout) public ProductDetailPriceLayout priceLayout;
	@ViewId(R.id.scrollView) public NestedScrollView scrollView;
	@ViewId(R.id.subTitle) public TextView subTitleView;
	@ViewId(R.id.commentDivider) public View commentDivider;

	/**
	 * Created on first use and reused; showColorDialog sets its type, product and listener again
	 * before every show.
	 */
	public ColorDialog colorDialog = null;
	public ShareDialog shareDialog = null;
	/**
	 * Parsed body of the last successful detail request. It stays null until then, which openChat,
	 * showShareDialog and showColorDialog check for.
	 */
	public JSONObject detailData = null;
	public View.OnClickListener clickListener = null;
	/**
	 * Set whenever an action is stopped for login, so the next onResume reloads the user once.
	 */
	public boolean pendingAfterLogin;
	/**
	 * Stays 0 when neither the intent extra nor the link gives a valid id.
	 */
	public int productId;
	/**
	 * Local favourite flag; set from each detail load and flipped after each successful toggle.
	 */
	public boolean collected = false;

	@Override
	public void initClickListeners() {
		// onCreate only attaches clickListener and never builds it, so this must run before
		// onCreate reaches those calls or no buttons respond.
		clickListener = new OnSingleClickListener() {
			@Override
			public void onSingleClick(View view) {
				switch (view.getId()) {
					// 顶部导航
					case R.id.back:
						onBackPressed();
						break;
					case R.id.share:
						showShareDialog();
						break;
					case R.id.gotoTop:
						// The header tab is set directly because smooth scrolling to 0 may not
						// land in the scroll listener's top branch right away.
						header.setPosition(0);
						scrollView.smoothScrollTo(0, 0);
						break;
					case R.id.gotoComment:
						// Header tab indexes: 0 top, 1 comments, 2 goods detail.
						scrollToSection(commentContainer, 1);
						break;
					case R.id.gotoGoods:
						scrollToSection(webView, 2);
						break;

					// 颜色弹窗
					case R.id.addToCart:
						// Dialog type 0 adds to the cart; type 1 buys now.
						showColorDialog(0);
						break;
					case R.id.spec:
					case R.id.buyNow:
						showColorDialog(1);
						break;

					// 底部操作
					case R.id.chat:
						openChat();
						break;
					// Favourite and price-drop alert call the same toggle; the flag only picks the
					// toast text.
					case R.id.collect: toggleCollect(true); break;
					case R.id.image_lower_price:
					case R.id.reducePriceRemind: toggleCollect(false); break;
					case R.id.shopBag: openShopBag(); break;
				}
			}
		};
	}

	// ==================== 客服 ====================
	public final void openChat() {
		boolean isLogin = LoginGuard.isLoggedIn(context);
		if (! isLogin) {
			LoginGuard.requireLogin(context);
			pendingAfterLogin = true;
			return;
		}

		// A login can succeed before any detail has loaded, so chat stays silent until then.
		if (detailData == null) return;
		JSONObject product = detailData.getJSONObject("product");
		ChatHelper.openChat(context, product);
	}


	// ==================== 收藏/降价通知 ====================
	public void toggleCollect(boolean collect) {
		boolean isLogin = LoginGuard.isLoggedIn(context);
		if (! isLogin) {
			LoginGuard.requireLogin(context);
			pendingAfterLogin = true;
			return;
		}

		// loading is created once and reused by every request on this page.
		if (loading == null) loading = new Loading(context);
		loading.setLoadingText("请稍后...");
		loading.show();

		Map<String, Object> params = new HashMap<>();
		params.put("productId", productId);

		HttpHelper.create(context, true).post("http://203.0.113.10/shop/open/reducedPriceRemind/v1/toggle", params, new HttpHelper.HttpCallback() {
			@Override public void onResult(RestResponse res) {
				loading.dismiss();
				if (res.isSuccess()) {
					// The response body isn't read: on success the local flag is just flipped, so
					// it and the server agree only if they agreed before.
					bottomButtons.setCollect(! collected);
					collected = ! collected;
					priceLayout.setLowerPrice(collected);

					if (collected) ToastUtils.showToast(context, collect ? "收藏成功" : "已加入降价通知");
					else ToastUtils.showToast(context, collect ? "取消收藏成功" : "已取消降价通知");
				}
				else {
					Alert alert = new Alert();
					alert.setModel(Alert.Model.Error);
					alert.setMessage(res.msg);
					alert.show(getSupportFragmentManager());
				}
			}
		});
	}

	// ==================== 生命周期 ====================
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTransparentStatusBar();
		setContentView(R.layout.product_detail_activity);

		Intent intent = getIntent();
		// An id from the intent extra wins; the link's productId query value is read only when the
		// extra is missing or 0.
		productId = intent.getIntExtra("id", 0);
		if (productId == 0) {
			Uri data = intent.getData();
			if (data != null) {
				String val = data.getQueryParameter("productId");
				// Only all-digit values are accepted, so "12a" or "-3" leave productId at 0.
				if (val != null && val.matches("[0-9]+"))
					productId = Integer.parseInt(val);
			}
		}

		// Works with showLoading below and showContent/showError in loadProductDetail to swap the
		// scroll view with the loading state.
		bindLoadingView(R.id.scrollView);

		// 顶部留出状态栏高度
		header.setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);

		// The spec row, selectColor and the bottom bar share one listener; the switch on the view
		// id decides the action.
		specView.setOnClickListener(clickListener);

		findViewById(R.id.selectColor).setOnClickListener(clickListener);
		findViewById(R.id.spec).setOnClickListener(clickListener);

		findViewById(R.id.bottomButtons).setOnClickListener(clickListener);

		header.setOnClickListener(clickListener);
		priceLayout.setOnClickListener(clickListener);
		// 倒计时结束后重新加载商品
		priceLayout.setActionListener(new ItemClickListener<String>() {
			@Override
			public void onItemClick(String data, int pos) {
				loadProductDetail();
			}
		});

		scrollView = findViewById(R.id.scrollView);
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Distance in px over which the header fades in.
				int headerHeight = DensityUtils.dpToPx(context, 250.0F);

				// Sections are tested from the bottom up, so once the goods detail is reached it
				// wins over comments. A top of 0 means the view isn't laid out yet and is skipped.
				if (webView.getTop() > 0 && scrollY >= (webView.getTop() - Dimens.titleBarHeight)) {
					if (header.getPosition() != 2) {
						header.setPosition(2);
					}
				}
				else if (commentContainer.getTop() > 0 && scrollY >= (commentContainer.getTop() - Dimens.titleBarHeight)) {
					if (header.getPosition() != 1) {
						header.setPosition(1);
					}
				}
				else {
					// 滑过 250dp 后头部完全不透明
					if (Math.abs(scrollY) >= headerHeight) {
						if (header.getAlpha() != 1.0f) header.setAlpha(1.0f);
					}
					else header.setAlpha((float)scrollY / headerHeight);
					if (header.getPosition() != 0) header.setPosition(0);
				}
			}
		});

		// The content stays hidden until the first load in onResume succeeds or fails.
		showLoading();

	}

	@Override public void onResume() {
		super.onResume();
		// The user is refreshed before the detail, and the detail reload also keeps the page
		// current after returning from login or checkout.
		loadUserInfo();
		loadProductDetail();
	}

	@Override public void onStop() {
		super.onStop();
	}

	@Override public void onColorSelect(int pos) {

	}

	// ==================== 数据加载/解析 ====================
	public final void addToCart(String colors) {
		// An empty selection from the dialog sends no request.
		if (CollectionUtil.isNotEmpty(colors)) {
			JSONObject product = detailData.getJSONObject("product");
			int type = product.getInt("type");

			Map<String, Object> params = new HashMap<>();
			params.put("productId", productId);
			params.put("type", type);
			params.put("brandId", product.getInt("brandId"));
			params.put("colors", colors);

			if (loading == null) loading = new Loading(context);
			loading.setLoadingText("请稍后...");
			loading.show();

			// Adding takes two requests in a row: add the item, then fetch the new cart count. The
			// loader stays up until both are done.
			HttpHelper.create(context, true).post("http://203.0.113.10/shop/app/order/addToShopCart", params, new HttpHelper.HttpCallback() {
				@Override public void onResult(RestResponse res) {
					if (res.isSuccess()) {
						HttpHelper.create(context, true).get("http://203.0.113.10/shop/app/userInfo/cartsAndMsgAmount", new HttpHelper.HttpCallback() {
							@Override public void onResult(RestResponse res2) {
								loading.dismiss();
								// The success toast and cart tracking run even if the count
								// request fails; only the count update depends on it. The part of
								// colors before the first ':' is recorded, e.g. "a:b" records "a".
								ToastUtils.showToast(context, "添加成功");

								// 记录购物车商品
								CartTracker.record(context, colors.split(":")[0]);

								// The count is written both to the stored user and to the badge,
								// so bindProductInfo shows it on later loads.
								if (res2.isSuccess()) {
									JSONObject data = JSONObject.parse(res2.data);
									int cartAmount = data.getInt("cartAmount");
									// 保存购物车数
									User user = UserDataStore.loadUser(context);
									user.setShopCartAmount(cartAmount);
									UserDataStore.saveUser(context, user);
									// 刷新购物车数
									bottomButtons.setCount(cartAmount);
								}
							}
						});
					}
					else {
						loading.dismiss();
						Alert.showMessage(getSupportFragmentManager(), res.msg, false);
					}
				}
			});
		}
	}

	public final void loadUserInfo() {
		// 登录返回后刷新用户信息
		if (pendingAfterLogin) {
			// Cleared before the request so that more resumes while it runs don't fetch again.
			pendingAfterLogin = false;

			if (loading == null) loading = new Loading(context);
			loading.setLoadingText("请稍后......");
			loading.show();

			HttpHelper.create(context, true).get("http://203.0.113.10/shop/app/userInfo//v2/userPublicBuy", new HttpHelper.HttpCallback() {
				@Override public void onResult(RestResponse res) {
					loading.dismiss();

					// A failed profile fetch wipes the stored user data. On success the profile is
					// saved only when it parses and has a nonzero uid.
					if (! res.isSuccess()) {
						UserDataStore.clearUserData(context);
					}
					else {
						User user = JsonUtil.fromJson(res.data, User.class);
						if (user != null && user.getUid() != 0) {
							UserDataStore.saveUser(context, user);
						}
					}
				}
			});
		}
	}

	/**
	 * Runs on every onResume and after the price action. Each success rebinds the whole page and
	 * replaces detailData.
	 */
	public final void loadProductDetail() {
		String path = "http://203.0.113.10/shop/open/product/detail?productId=" + productId;

		HttpHelper.create(context, true).get(path, new HttpHelper.HttpCallback() {
			@Override public void onResult(RestResponse res) {
				if (res.isSuccess()) {
					JSONObject data = detailData = JSONObject.parse(res.data);

					// 刷新收藏状态
					collected = data.getBoolean("userIsCollection");
					// collected is set before binding because bindProductInfo applies it again to
					// the bottom buttons.
					bottomButtons.bind(data);
					bottomButtons.setCollect(collected);

					JSONObject product = data.getJSONObject("product");
					header.setLoading(false);

					imagePager.setThumb(product);

					priceLayout.bindProduct(data);

					bindProductInfo(product);

					bindComments(data);

					showContent();
				}
				else {
					// A failed reload swaps in the error view even if an older detail is already
					// shown.
					showError(0, res.msg, null);
				}
			}
		});
	}

	public final void bindProductInfo(JSONObject product) {
		// 1.主标题 1.5.副标题 2.销量 3.包邮描述 4.选择分类弹窗 5.WebView
		titleView.setText(product.getString("title"));
		// Shown as the label followed by the number, e.g. sales 120 gives "销量 120".
		salesView.setText("销量 "); salesView.append(String.valueOf(product.getInt("sales")));
		shippingView.setText("满88元包邮，官方直营，极速发货");
		specView.setText("请选择“颜色、尺码”");
		webView.setDetail(product);
		// 副标题 空隐藏
		String sub = product.getString("subTitle");
		// A blank subtitle hides its view so it takes up no space.
		subTitleView.setVisibility(CollectionUtil.isNotEmpty(sub) ? View.VISIBLE : View.GONE); subTitleView.setText(sub);

		bottomButtons.setCollect(collected);
		// 购物车数量
		User user = UserDataStore.loadUser(context);
		// The badge count comes from the stored user, so a later cart add can change it without a
		// reload.
		bottomButtons.setCount(user.getShopCartAmount());
	}

	public final void bindComments(JSONObject data) {
		JSONObject commentData = data.getJSONObject("commentData");

		int commentCount = commentData.getInt("commentCount");
		// The section is shown even with no comments; only the divider is hidden when the count is
		// 0.
		commentContainer.setVisibility(View.VISIBLE);
		commentTitle.setText("用户评价（"); commentTitle.append(String.valueOf(commentCount)); commentTitle.append("）");

		JSONArray comments = commentData.getJSONArray("comments");
		int size = comments.size();
		// 移除原来的评论
		commentList.removeAllViews();
		// removeAllViews above is needed because this runs on every reload and would otherwise
		// duplicate the items.
		commentDivider.setVisibility(commentCount == 0 ? View.GONE : View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < size; i++) {
			JSONObject comment = comments.getJSONObject(i);

			View item = inflater.inflate(R.layout.product_detail_comment_item, commentList, false);

			// head name
			ImageView imageView = item.findViewById(R.id.image);
			GlideUtils.loadImage(imageView, ImageUrlUtils.resolve(comment.getString("head")));
			TextView name = item.findViewById(R.id.name);
			name.setText(comment.getString("createName"));

			TextView content = item.findViewById(R.id.content);
			JSONArray pictures = comment.getJSONArray("picturesList");
			ImageView image = item.findViewById(R.id.image2);

			// With a picture, the 101dp right padding leaves room for the thumbnail beside the
			// text.
			int sidePadding = DensityUtils.dpToPx(context, 11.0F);
			int topPadding = DensityUtils.dpToPx(context, 12.0F);
			int pictureRightPadding = DensityUtils.dpToPx(context, 101.0F);
			if (pictures.isEmpty()) {
				content.setPadding(sidePadding, topPadding, sidePadding, 0);
				image.setVisibility(View.GONE);
			}
			else {
				content.setPadding(sidePadding, topPadding, pictureRightPadding, 0);

				image.setVisibility(View.VISIBLE);
				// Only the first picture of a comment is shown.
				GlideUtils.loadRoundImage(image, ImageUrlUtils.resolve(pictures.getString(0)), DensityUtils.dpToPx(context, 3.0F));
			}
			content.setText(comment.getString("content"));
			commentList.addView(item);
		}
	}

	// ==================== 常用方法 ====================
	public final void setTransparentStatusBar() {
		Window window = getWindow();
		// The light status-bar flag exists only from API 23, so older versions get a dark
		// translucent bar to keep white icons readable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.setStatusBarColor(Color.argb(200, 0, 0, 0));
		}
		else {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	public final void scrollToSection(View v, int type) {
		// A top of 0 means the section isn't laid out, so the page goes back to the top instead.
		if (v.getTop() > 0) {
			int target = v.getTop();
			header.setPosition(type);
			// The title bar height is subtracted so the section starts just below the floating
			// header.
			scrollView.smoothScrollTo(0, target - Dimens.titleBarHeight);
			header.setAlpha(1.0f);
		}
		else {
			header.setPosition(0);
			scrollView.smoothScrollTo(0, 0);
		}
	}

	public final void showShareDialog() {
		// The dialog and its listener are built once; the listener reads detailData at click time,
		// so it always uses the latest load.
		if (shareDialog == null) {
			shareDialog = new ShareDialog();
			shareDialog.setOnItemClickListener(new ItemClickListener<String>() {
				@Override
				public void onItemClick(String data, int pos) {
					JSONObject product = null;
					if (detailData != null) product = detailData.getJSONObject("product");

					if (product!=null) {
						String icon = product.getString("icon");

						// The share is built only after the thumbnail has loaded, and the thumb is
						// passed in.
						ThumbLoader.loadThumbnail(context, ImageUrlUtils.resolve(icon), new ThumbLoader.ThumbCallback() {
							@Override public void onResult(byte[] thumb) {
								// 分享产品详情页
								String goodsDetail = "shechipinapp://goods/detail?productId=" + productId;
								// The share link carries the encrypted app link as its route
								// parameter.
								String url = "http://203.0.113.10/shop/web-view/productDetail.html?productId=" + productId + "&route=" +
										AesUtil.encrypt(goodsDetail, "AES_KEY_PLACEHOLDER", "1122334455667788");

								ShareContent share = new ShareContent();
								share.setTitle("示例店铺");
								share.setUrl(url);
								share.setDescription(titleView.getText().toString());
								share.setThumb(thumb);

								// Item 0 shares to a chat session; any other item shares to the
								// timeline.
								if (pos == 0) {
									Platform.getInstance().shareToSession(share, new ShareCallback() {
										@Override
										public void onResult(BaseResp resp) {
											ToastUtils.showToast(context, "分享成功");
										}
									});
								}
								else {
									Platform.getInstance().shareToTimeline(share, new ShareCallback() {
										@Override
										public void onResult(BaseResp resp) {
											ToastUtils.showToast(context, "分享成功");
										}
									});
								}
							}
						});
					}
				}
			});
		}
		shareDialog.show(getSupportFragmentManager());
	}

	public void showColorDialog(int type) {
		// 防止重复点击
		if (bottomButtons.isFastClick()) return;

		// 需要登录
		boolean isLogin = LoginGuard.isLoggedIn(context);
		// The dialog is never opened when logged out; the user is sent to login first.
		if (! isLogin) {
			LoginGuard.requireLogin(context);
			pendingAfterLogin = true;
			return;
		}

		if (detailData == null) return;
		if (colorDialog == null) {
			colorDialog = new ColorDialog();
		}
		// The listener is replaced each time because it captures this call's type.
		colorDialog.setType(type);
		colorDialog.setProduct(detailData);
		colorDialog.setListener(new ItemClickListener<String>() {
			@Override
			public void onItemClick(String data, int pos) {
				// 1 立即购买，否则加入购物车
				if (type == 1) {
					JSONObject product = detailData.getJSONObject("product");
					Intent intent = new Intent(context, ConfirmOrderActivity.class);
					// The dialog's selection string goes to order confirmation unchanged.
					intent.putExtra("idAndNos", data);
					intent.putExtra("type", type);
					intent.putExtra("brandId", product.getInt("brandId"));
					startActivity(intent);
				}
				else addToCart(data);
			}
		});
		colorDialog.show(getSupportFragmentManager());
	}

	public final void openShopBag() {
		((App) getApplication()).closeActivities(this);
		// Other activities are closed and the main screen is set to the cart tab before it starts,
		// and then this page finishes.
		MainPagerLayout.setCurrentIndex(ShopBagFragment.class);
		startActivity(new Intent(context, com.zennevel.mall.MainActivity.class));
		finish();
	}
}
