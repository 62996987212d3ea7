/*
 * On any received broadcast, starts HfService and spawns a thread that polls once per second until
 * the service has set its static instance, then posts a task to mHandler and clears mThread.
 */
package com.evtenor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class HFReceiver extends BroadcastReceiver {
    private Thread mThread;

    private Handler mHandler = new Handler();

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Intent intent1 = new Intent(Intent.ACTION_MAIN).setClass(ctx,
                HfService.class);
        ctx.startService(intent1);
        mThread = new ServiceWaitThread();
        mThread.start();
    }

    private class ServiceWaitThread extends Thread {

        @Override
        public void run() {
            // isReady turns true only at the end of HfService.onCreate; if the service never
            // starts, the loop never ends, and an interrupt ends the thread with a
            // RuntimeException.
            while (!HfService.isReady()) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(
                            "waiting thread sleep() has been interrupted");
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
            // mark the thread as done
            mThread = null;
        }
    }
}
