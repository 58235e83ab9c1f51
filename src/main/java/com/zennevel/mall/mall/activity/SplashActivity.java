/*
 * Runs the splash screen: it asks the server for the latest advert image and route and saves them
 * in AdvertStore, then picks where to go next. If the agreement file exists and an advert URL is
 * stored, it shows the advert and moves to MainActivity 3 seconds after the image appears; if no
 * URL is stored, it moves there after 1.5 seconds. If the agreement file is missing, it opens
 * PrivateAgreementActivity instead. The clicked flag is shared between the tap handler and the
 * delayed tasks, so a tap on the advert or the skip button stops the timer from also opening the
 * home page.
 */
package com.zennevel.mall.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.advert.AdvertStore;
import app.util.HttpHelper;
import app.util.ImageUrlUtils;
import app.util.Navigator;

import com.bumptech.glide.Glide;
import com.zennevel.mall.MainActivity;
import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.entity.RestResponse;
import com.zennevel.mall.setting.activity.PrivateAgreementActivity;

import java.io.File;

/**
 * 开始页、启动页
 */
public class SplashActivity extends FragmentActivity implements View.OnClickListener {

  public Context context;
  public ImageView adImage;
  public Button skipButton;
  public AdvertStore advertStore;
  /**
   * Set to true by onClick; it stops the loaded bitmap from being shown and stops the 3 second
   * timer from navigating. It goes back to false when the advert has no route.
   */
  public boolean clicked;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Lets the layout draw under the status bar so the splash image fills the screen.
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    );

    setContentView(R.layout.activity_splash);
    context = this;

    adImage = findViewById(R.id.iv_image);
    skipButton = findViewById(R.id.skip_advert);
    advertStore = AdvertStore.create(context);

    skipButton.setText("跳过广告");
    skipButton.setOnClickListener(this);
    adImage.setOnClickListener(this);

    // onRequestPermissionsResult also calls this, so each call sends another advert request and
    // schedules another navigation.
    checkAgreement();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 检查协议，是不是同意使用协议了
    checkAgreement();
  }

  /** 这里先看广告加载是不是更新了广告图 */
  public final void loadAdvert() {
    HttpHelper
        .create(context, false)
        .get("http://203.0.113.10/shop/open/auth/startAdvert", new HttpHelper.HttpCallback() {
        @Override
        public void onResult(RestResponse response) {
          if (response.isSuccess()) {
            // Only a successful response changes the store; imagePath and route are both saved to
            // file, so a later launch can read them.
            JSONObject advert = JSONObject.parse(response.data);
            String imageUrl = advert.getString("imagePath");
            advertStore.setUrl(imageUrl);
            advertStore.setRoute(advert.getString("route"));
            advertStore.saveToFile();
          }
        }
      });
  }

  /**
   * 显示广告
   */
  public final void showAdvert() {
    adImage.setVisibility(View.VISIBLE); // 显示图片
    skipButton.setVisibility(View.VISIBLE); // 显示跳过按钮
    // Glide's submit().get() blocks until the bitmap is ready, so it runs on a worker thread and
    // hands its results back with runOnUiThread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Bitmap bitmap = Glide.with(context)
              .asBitmap()
              .load(ImageUrlUtils.resolve(advertStore.getUrl()))
              .submit()
              .get();
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (clicked) {
                // 如果已经被点击了，就不需要再做处理了
                return;
              }
              adImage.setImageBitmap(bitmap); // 显示广告到imageview上
              // The 3000 ms timer starts only once the image is shown; when it fires it checks
              // clicked again, because the user may tap during the wait.
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  if (!clicked) {
                    // 等了3秒之后，如果还没有被点击，就进入首页
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                  }
                }
              }, 1000 * 3); // 等3秒再说
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
          // If the image fails to load for any reason, the app still goes to MainActivity after
          // 1500 ms.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  Intent intent = new Intent(context, MainActivity.class);
                  startActivity(intent);
                  finish();
                }
              }, 1500);
            }
          });
        }
      }
    }).start();

  }

  public final void checkAgreement() {
    loadAdvert();

    File dir = getCacheDir();
    // Only whether this cache file exists matters; its contents are never read.
    File agreementFile = new File(dir, "private.agreement.txt");
    if (agreementFile.exists()) {
      // An empty stored URL means there is no advert to show.
      if (!advertStore.getUrl().equals("")) {
        showAdvert();
      } else {
        // 如果还没更新有广告图，那就直接跳转到首页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              Intent intent = new Intent(context, MainActivity.class);
              startActivity(intent);
              finish();
            }
          }, 1500);
      }
    } else {
      // 需要同意协议，跳转到协议页面
      new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent(context, PrivateAgreementActivity.class);
            startActivity(intent);
            finish();
          }
        }, 1500);
    }
  }

  @Override
  public void onClick(View v) {
    // Turns the tapped view off for 200 ms so a quick double tap cannot start two navigations.
    v.setEnabled(false);
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          v.setEnabled(true);
        }
      }, 200);

    // Set before any navigation so the pending timer in showAdvert does not open MainActivity a
    // second time.
    clicked = true;

    if (v.getId() == R.id.skip_advert) {
      Intent intent = new Intent(context, MainActivity.class);
      startActivity(intent);
      finish();
      return;
    }

    String route = advertStore.getRoute();
    // An advert with no route ignores the tap and resets clicked, so the 3 second timer can still
    // move on to the home page.
    if (route.equals("")) {
      clicked = false;
      return;
    }

    Navigator.openUrl(context, route);
    finish();
  }
}
