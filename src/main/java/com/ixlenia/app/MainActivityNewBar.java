/*
 * Shows a single sample screen: it binds the layout's video player, sets it up with a fixed test
 * URL and title, and attaches WebVTT captions from the first caption URL.
 */
package com.ixlenia.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.subtitle.CaptionsView;

public class MainActivityNewBar extends Activity {

  private String TAG = "BetterSample";
  private String path = "http://media.example/test/video/video.mp4";
  private String path_sub = "http://captions.example/media/etv_app/caption.php?f=69369&lang=qmt";
  private String path_sub2 = "http://captions.example/media/etv_app/caption.php?f=69369&lang=qms";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_new);

    // This player comes from activity_main_new and is separate from the static player in
    // MainActivity.
    JZVideoPlayerStandard jzVideoPlayerStandard = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
    jzVideoPlayerStandard.setUp(path
        , 0, "\u997a\u5b50\u95ed\u773c\u775b");
    jzVideoPlayerStandard.setCaptions(Uri.parse(path_sub), CaptionsView.CMime.WEBVTT);

  }

}
