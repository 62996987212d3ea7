/*
 * Plays one audio item described by the starting intent and shows its author, announcer,
 * description and picture. initView finds the views and registers for the audio-finished event.
 * onResume copies the intent extras into static fields, attaches the seek bar and time labels to
 * the player from IHfMediaPlayer.getInstance, and starts playback the first time. The play and
 * stop buttons drive the player and keep MyUserUtil's media-playing flag in step, and that flag
 * also decides in onDestroy whether Stop is called.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.music.IHfMediaPlayer;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;

import java.util.Timer;

public class MusicPlayActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener {

    @SuppressWarnings("unused")
    private String TAG = getClass().getSimpleName();

    private Timer mTimer = new Timer();
    /**
     * These fields are static, so one set of track details is shared by every instance. Each
     * onResume overwrites all seven from the intent, and a missing extra leaves null.
     */
    public static String author;
    public static String announcer;
    public static String descript;
    public static String name;
    public static String title;
    public static String uri;

    public static String icon;

    TextView mAuthor;
    TextView mAnnouncer;
    TextView tvAuthor;
    TextView tvAnnouncer;
    TextView mDescript;
    TextView startTv;
    ImageView mIcon;

    TextView endTv;
    ImageButton mPlay;
    ImageButton mStop;
    private IHfMediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private HFinalBitmap mFinalBitMap;

    @Override
    public int layoutResID() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback starts from the intent on first open only; later resumes keep the current state.
        Intent intent = getIntent();
        title = intent.getStringExtra("Title");
        uri = intent.getStringExtra("Uri");
        author = intent.getStringExtra("Author");
        name = intent.getStringExtra("Name");
        icon = intent.getStringExtra("Icon");
        announcer = intent.getStringExtra("Announcer");
        descript = intent.getStringExtra("Descript");
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // mediaPlayer is null only before this instance's first resume, which is how firstStart
        // tells the first resume apart from later ones.
        boolean firstStart = mediaPlayer == null;
        mediaPlayer = IHfMediaPlayer.getInstance(this);
        mediaPlayer.SetSeekBar(seekBar);
        // startTv and endTv are found in initView, so that method must have run before this one.
        mediaPlayer.SetStartTime(startTv);
        mediaPlayer.SetEndTime(endTv);
        if (firstStart) {
            mediaPlayer.Start(uri);
            mPlay.setImageResource(R.drawable.btn_pause);
        }
        tvAuthor.setText(author);
        tvAnnouncer.setText(announcer);
        mDescript.setText("描述:" + descript);
        setTitleText(name);

        mFinalBitMap = HFinalBitmap.create(HFApplication.getContext());
        // A cached bitmap for the icon is shown directly; otherwise classDisplay loads it into
        // mIcon. An empty icon falls back to the default head drawable.
        if (!TextUtils.isEmpty(icon)) {
            Bitmap bitmap;

            bitmap = HFinalBitmap.getBitmapFromMemoryCache(icon);

            if (bitmap != null) {
                mIcon.setImageBitmap(bitmap);
            } else {
                mFinalBitMap.classDisplay(mIcon, icon);
            }
        } else {
            mIcon.setImageDrawable(getResources().getDrawable(R.drawable.hf_defult_head));
        }
        if (firstStart) {
            MyUserUtil.setMediaIsPlay(true);
        }
    }

    @Override
    public void initView() {
        // 添加监听
        EventCenter.addEventUpdateListener(Source.AUDIO_FINISH, this);

        mAuthor = (TextView) findViewById(R.id.id_autuor);
        mAnnouncer = (TextView) findViewById(R.id.id_announcer);
        tvAuthor = (TextView) findViewById(R.id.tv_autuor);
        tvAnnouncer = (TextView) findViewById(R.id.tv_announcer);
        mDescript = (TextView) findViewById(R.id.tv_descript);
        mIcon = (ImageView) findViewById(R.id.iv_pic);

        startTv = (TextView) findViewById(R.id.tv_start);
        endTv = (TextView) findViewById(R.id.tv_end);
        mPlay = (ImageButton) findViewById(R.id.ib_play);
        mStop = (ImageButton) findViewById(R.id.ib_stop);

        mPlay.setOnClickListener(this);
        mStop.setOnClickListener(this);
    }

    // OnClickListener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_play:
                // The shared flag, not the player, decides what a press does. When it says
                // playing, the player pauses; otherwise Start is called again with the current uri
                // and the icon changes to pause.
                if (MyUserUtil.isMediaIsPlay()) {
                    mediaPlayer.pause();
                    mPlay.setImageResource(R.drawable.btn_play);
                    MyUserUtil.setMediaIsPlay(false);
                } else {
                    mPlay.setImageResource(R.drawable.btn_pause);
                    mediaPlayer.Start(uri);
                    MyUserUtil.setMediaIsPlay(true);
                }
                break;
            case R.id.ib_stop:
                // Stop sets the flag to false and shows the play icon, so the next press of play
                // calls Start.
                mediaPlayer.Stop();
                MyUserUtil.setMediaIsPlay(false);
                mPlay.setImageResource(R.drawable.btn_play);
                break;

            default:
                break;
        }
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.AUDIO_FINISH:
                HFApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Posted through the application to the UI thread; only the play icon
                        // changes.
                        mPlay.setImageResource(R.drawable.btn_play);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
        EventCenter.removeListener(Source.AUDIO_FINISH, this);
        // Stop is called here only when the shared flag says not playing. While it says playing,
        // the player gets no Stop call as the screen closes.
        if (!MyUserUtil.isMediaIsPlay()) {
            mediaPlayer.Stop();
            MyUserUtil.setMediaIsPlay(false);
            mPlay.setImageResource(R.drawable.btn_play);
        }
    }
}
