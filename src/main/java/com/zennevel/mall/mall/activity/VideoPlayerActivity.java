/*
 * Plays one video, taking its URL and title from the "url" and "title" extras of the launching
 * Intent, in a SuperPlayerView. The player follows the activity lifecycle: it pauses in onPause,
 * resumes in onResume, and is reset and released in onDestroy.
 */
package com.zennevel.mall.mall.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.tx.sdk.player.SuperPlayerModel;
import com.tx.sdk.player.SuperPlayerView;

public class VideoPlayerActivity extends BaseActivity {

  public SuperPlayerView player;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_play);

    player = findViewById(R.id.video_player);

    Intent intent = getIntent();
    String videoUrl = intent.getStringExtra("url");
    // With a null or empty URL nothing is played, but the lifecycle methods still call the player.
    if (videoUrl == null || videoUrl.isEmpty()) {
      return;
    }
    // The title is not checked and may be null.
    String videoTitle = intent.getStringExtra("title");

    SuperPlayerModel videoModel = new SuperPlayerModel();
    videoModel.url = videoUrl;
    videoModel.title = videoTitle;
    player.play(videoModel);
  }

  @Override
  public void onPause() {
    player.pause();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    player.reset();
    player.release();
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    player.resume();
  }

}
