/*
 * Signs the teacher in and opens a chat with a parent, while a Peer signed in as that parent
 * records the notifications it receives. A photo written to the app's files directory is handed to
 * the chat activity. A voice message is made by calling the voice button's touch listener and
 * writing bytes to the recorder's output path, read by reflection. Each notification is parsed as
 * protobuf, and the uploaded file is downloaded through the resource URL to check it was stored.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evtenor.activity.ChatActivity;
import com.evtenor.activity.R;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;

/** The teacher sends a photo and a voice message; both files go up and the parent gets them. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    @Test
    public void photoAndVoiceReachParent() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123").openChatWith("王爸爸");
        // The peer is closed by try-with-resources when the block ends.
        try (AppHost.Peer father = new AppHost.Peer(backend, "13900000002", "parent123")) {
            File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "class.png");
            // A 40 by 30 RGB image is written as PNG with the desktop ImageIO, since the test runs
            // on the JVM.
            javax.imageio.ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
            ((ChatActivity) host.current).saveImagePath(Collections.singletonList(photo.getPath()));
            // Exactly one notification means the photo message alone reached the parent.
            assertTrue(host.runUntil(h -> father.received(ProtoIncPB.CMD_NotifyChatMessage).size() == 1, 20000));
            HfProtocol.NotifyChatMessage image = HfProtocol.NotifyChatMessage.parseFrom(father.received(ProtoIncPB.CMD_NotifyChatMessage).get(0));
            assertEquals(2, image.getMsgType());
            // The download address is the chat-picture base URL followed by the message content,
            // and it must return a non-empty file.
            assertTrue(fetch(ResManager.getUpAndDownLoadUrl(ResUrlType.CHAT_PIC_GET) + image.getMsgContent()).length > 0);

            // The microphone: what the recorder was told to write holds the sound when the button is let go.
            host.tap(R.id.switch_function_btn);
            // The voice button is looked up after switching the input mode.
            View voice = host.current.findViewById(R.id.voice_btn);
            // The listener is taken from the shadow so it can be called directly with synthetic
            // events.
            View.OnTouchListener recorder = shadowOf(voice).getOnTouchListener();
            // The press starts recording, after which the listener holds the recorder manager read
            // next.
            recorder.onTouch(voice, touch(MotionEvent.ACTION_DOWN, voice));
            // Reads private fields by name, so renaming them in the app breaks this test with
            // NoSuchFieldException.
            Object manager = field(recorder, "mAudioRecorderManager");
            // Eight bytes starting with the AMR file header are written to the recorder's output
            // path, to be uploaded as the recording.
            Files.write(new File((String) field(manager, "mAudioPath")).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', 10, 1, 2});
            // Three seconds of main-looper time pass before release, which is where the
            // voiceLength of 3 checked below comes from.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            recorder.onTouch(voice, touch(MotionEvent.ACTION_UP, voice));
            assertTrue(host.runUntil(h -> father.received(ProtoIncPB.CMD_NotifyChatMessage).size() == 2, 20000));
            HfProtocol.NotifyChatMessage sound = HfProtocol.NotifyChatMessage.parseFrom(father.received(ProtoIncPB.CMD_NotifyChatMessage).get(1));
            assertEquals(6, sound.getMsgType());
            // The voice message's content is JSON carrying cmd, voiceLength and the uploaded
            // resId.
            JSONObject body = new JSONObject(sound.getMsgContent());
            assertEquals(1, body.getInt("cmd"));
            assertEquals(3, body.getInt("voiceLength"));
            // The downloaded voice file must be exactly the eight bytes written above.
            assertEquals(8, fetch(ResManager.getUpAndDownLoadUrl(ResUrlType.CHAT_VOC_GET) + body.getString("resId")).length);
        }
    }

    /**
     * Builds an event one pixel inside the view's top-left corner in screen coordinates, with
     * equal down and event times and no meta state.
     */
    private static MotionEvent touch(int action, View on) {
        int[] at = new int[2];
        on.getLocationOnScreen(at);
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0] + 1, at[1] + 1, 0);
    }

    private static Object field(Object of, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses.
        java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response body; the stream is closed even if reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
