package com.talmelin.pazl_pixel_v1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.talmelin.pazl_pixel_v1.lib.Ff;
import com.talmelin.pazl_pixel_v1.lib.SPK;
import com.talmelin.pazl_pixel_v1.lib.dto.CatItem;
import com.talmelin.pixel.pixelarttapcolorbynumber.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the app's tests share: the splash's settings, the categories, waiting, taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void emptyStore() {
        app = RuntimeEnvironment.getApplication();
        BillingClient.handOver(BillingClient.SkuType.SUBS);
        BillingClient.handOver(BillingClient.SkuType.INAPP);
    }

    /** Runs the splash, which stores the app's settings, until it has handed over: what it opened. */
    protected Intent settings() throws Exception {
        final MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    protected SharedPreferences sp() {
        return app.getSharedPreferences(SPK.SP_KEY, 0);
    }

    protected CatItem category(int i) throws Exception {
        return new Gson().fromJson(new String(Ff.getBytesAssets(app, "dat.json")), CatItem[].class)[i];
    }

    /** Runs the main looper until the condition holds, for work that other threads hand to it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    protected static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The row view of the list's item at that position, bound as the adapter binds it. */
    @SuppressWarnings("unchecked")
    protected static View item(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
