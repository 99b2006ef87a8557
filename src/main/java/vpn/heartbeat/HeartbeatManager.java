/*
 * Builds report URLs for a stored server host and hands them, on a dedicated background thread, to
 * the object createClient builds. start records the mode, starts a HandlerThread and posts a
 * HeartbeatTask that queues message 1000 every three minutes; handleMessage runs on that thread
 * and uses the "on" URL for it. stop queues message 2000, which uses the "off" URL and then quits
 * the thread's looper, ending the loop. The device fields are read once in the constructor, while
 * the host is read again for every URL.
 */
package vpn.heartbeat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import n.a0;
import n.c0;
import n.f_2;

public final class HeartbeatManager implements Handler.Callback {
    public ConfigStore.HeartInfo heartInfo;

    public HandlerThread handlerThread;
    public a0 client;

    public String mode;
    public HeartbeatManager() {
        // This is a snapshot taken at construction, so values stored later are not seen by this
        // manager.
        this.heartInfo = ConfigStore.Companion.getInstance().readHeartInfo();

        this.mode = "P";
    }

    public final String onUrlTemplate = "https://%s/on/?package=%s&version=%s&os=android&os_ver=%s&dev=%s&md=%s";

    public final String offUrlTemplate = "https://%s/off/?package=%s&version=%s&os=android&os_ver=%s&dev=%s&md=%s";

    /**
     * Both templates take six %s arguments in the same order: host, package, app version, OS
     * version, device ID and mode. Only the path segment differs between on and off.
     */
    public final String buildUrl(boolean on) {
        String host = ConfigStore.Companion.getInstance().getServerHost();
        if (on) {
            return String.format(this.onUrlTemplate, Arrays.copyOf(new Object[]{host, this.heartInfo.getPackageName(), this.heartInfo.getAppVersion(), this.heartInfo.getOsVersion(), this.heartInfo.getDeviceId(), this.mode}, 6));
        }
        return String.format(this.offUrlTemplate, Arrays.copyOf(new Object[]{host, this.heartInfo.getPackageName(), this.heartInfo.getAppVersion(), this.heartInfo.getOsVersion(), this.heartInfo.getDeviceId(), this.mode}, 6));
    }

    public final a0 createClient() {
        a0.a builder = new a0.a();
        builder.e(10, TimeUnit.SECONDS);
        builder.L(10, TimeUnit.SECONDS);
        builder.O(10, TimeUnit.SECONDS);

        h.l.a.e.a logging = new h.l.a.e.a();
        logging.o(h.l.a.c.BASIC);
        logging.l(4);
        logging.m("HttpLogging-Request");
        logging.n("HttpLogging-Response");
        builder.a(logging.a());
        return builder.c();
    }

    public final void start(String mo) {
        this.mode = mo;
        this.handlerThread = new HandlerThread("heartbeatHandlerThread");
        HandlerThread current = this.handlerThread;
        if (current != null) {
            current.start();
        }

        HandlerThread handlerThread = this.handlerThread;
        if (handlerThread != null) {
            // getLooper waits until the just-started thread has created its looper, and returns
            // null only if the thread is not alive.
            Looper handlerLooper = handlerThread.getLooper();
            if (handlerLooper != null) {
                // Passing this as the callback routes every message on this looper to
                // handleMessage.
                Handler handler = new Handler(handlerLooper, this);

                HeartbeatTask task = new HeartbeatTask(handler);

                handler.post(task);
            }
        }
    }

    public final void stop() {
        HandlerThread thread = this.handlerThread;
        if (thread != null) {
            if (thread != null) {
                Looper handlerLooper = thread.getLooper();
                if (handlerLooper != null) {
                    // A fresh Handler on the same looper and callback is enough, because the 2000
                    // message joins the same queue and reaches the same handleMessage after
                    // anything already due.
                    Handler handler = new Handler(handlerLooper, this);
                    Message message = Message.obtain();
                    message.what = 2000;

                    handler.sendMessage(message);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for other codes lets Handler fall back to its own handleMessage.
        if (msg.what != 1000 && msg.what != 2000) {
            return false;
        } else {
            if (this.client == null) {
                // The client is created lazily on the heartbeat thread and kept for all later
                // messages.
                this.client = createClient();
            }
            switch (msg.what) {
                // periodic "on" heartbeat
                case 1000: {
                    String url = buildUrl(true);
                    if (url.length() == 0) {
                        return false;
                    } else {
                        c0.a requestBuilder = new c0.a();
                        requestBuilder.i(url);
                        try {
                            f_2 call = client != null ? client.a(requestBuilder.b()) : null;
                            if (call != null) {
                                call.b();
                            }
                        } catch (Exception e) {
                            // Failures are printed and swallowed so that the periodic loop keeps
                            // running.
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                // final "off" report, after which the heartbeat thread is shut down
                case 2000: {
                    String url = buildUrl(false);
                    if (url.length() != 0) {
                        c0.a requestBuilder = new c0.a();
                        requestBuilder.i(url);
                        try {
                            f_2 call = client != null ? client.a(requestBuilder.b()) : null;
                            if (call != null) {
                                call.b();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // This sits in finally so the thread ends even when handling the off
                            // URL throws. quitSafely delivers messages that are already due but
                            // drops future delayed ones, so the pending HeartbeatTask repost never
                            // runs.
                            HandlerThread current = this.handlerThread;
                            if (current != null) {
                                current.quitSafely();
                            }
                        }
                    } else {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    // Sends an "on" heartbeat now and then every three minutes.
    private static final class HeartbeatTask implements Runnable {
        private final Handler handler;

        HeartbeatTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // The repost below is a delayed message on the same looper, so the loop ends once
            // stop's quitSafely discards it.
            Message message = Message.obtain();
            message.what = 1000;
            this.handler.sendMessage(message);

            this.handler.postDelayed(this, 180000);
        }
    }
}
