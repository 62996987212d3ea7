/*
 * Hosts the guide as a web page: onCreate enables JavaScript and wide viewport on the WebView, and
 * the play button loads the guide's index page from the assets. initSounds builds a SoundPool with
 * its load listener. Once a sample loads successfully, that listener plays sound 1 through
 * playSound.
 */
package com.evtenor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evtenor.BaseActivity;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class GuideActivity extends BaseActivity {
	private String TAG;
	private WebView mWebView;
	private Button mBtnPlay;
	public GuideActivity() {
		TAG = getClass().getSimpleName();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		mWebView = (WebView) findViewById(R.id.guide_webView);
		mWebView.getSettings().setJavaScriptEnabled(true);  
		mWebView.getSettings().setUseWideViewPort(true);  
		mBtnPlay = (Button) findViewById(R.id.btn_play);
		
		mBtnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebView.loadUrl("file:///android_asset/guide/index.html");
			}
		});
	}
	
	SoundPool soundPool; 
    HashMap<Integer, Integer> soundPoolMap;  
    boolean SOUND_PLAY=false;
    /** Populate the Sound Pool */  
    public void initSounds() {  
        // Up to 4 streams can play at once on the music stream; the third argument is the
        // sample-rate quality value.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);  
        soundPoolMap = new HashMap<Integer, Integer>();  
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {  

            @Override  
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {  
                  
                // A status of 0 means the sample loaded; any other value is logged as a failure
                // and nothing is played.
                if(status != 0){  
                    Log.e("SOUND LOAD", " Sound ID: " + sampleId + " Failed to load.");  
                }else{  
                    Log.i("SOUND LOAD", " Sound ID: " + sampleId + " loaded.");  
                    playSound(1,5);//播放ID为1音频 重复5次
                }  
                  
            }  
        });  
      
    }
    
    /**
     * The volume is the music stream's current level over its maximum, for example 6 of 15 gives
     * 0.4, used for both channels. loop is the SoundPool repeat count, so 5 plays the sample six
     * times.
     */
    public void playSound(int sound,int loop) {  
        /* The next 4 lines calculate the current volume in a scale of 0.0 to 1.0 */  
        AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);  
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);  
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
        float volume = streamVolumeCurrent / streamVolumeMax;  
      
        /* Play the sound with the correct volume */  
        soundPool.play(soundPoolMap.get(sound), volume, volume, 1, loop, 1f);  
      
    } 
}
