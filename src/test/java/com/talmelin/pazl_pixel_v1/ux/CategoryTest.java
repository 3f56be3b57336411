/*
 * Each test runs the splash first through settings(), so the preferences hold what it stores, and
 * then starts the category or more-apps screen and inspects the bound rows. Rows are read through
 * item() or findViewHolderForAdapterPosition, and started activities through the shadow's next
 * started intent. Toasts and the latest dialog are read through Robolectric shadows.
 */
package com.talmelin.pazl_pixel_v1.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.talmelin.pazl_pixel_v1.AppTest;
import com.talmelin.pazl_pixel_v1.R;
import com.talmelin.pazl_pixel_v1.lib.SPK;
import com.talmelin.pazl_pixel_v1.lib.dto.CatItem;
import com.talmelin.pazl_pixel_v1.lib.dto.MoreAppItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class CategoryTest extends AppTest {

    @Test
    public void splashStoresTheSettingsAndOpensTheCategoryList() throws Exception {
        Intent next = settings();
        // The splash stores resource ids as ints, not the texts they name.
        assertEquals(R.string.app_name, sp().getInt(SPK.SP_APP_NAME, 0));
        assertEquals(R.drawable.bg_a, sp().getInt(SPK.SP_APP_BG, 0));
        assertEquals(R.string.ad_key, sp().getInt(SPK.SP_AD_KEY, 0));
        assertEquals(R.string.ad_bn, sp().getInt(SPK.SP_AD_BANNER, 0));
        assertEquals(R.string.ad_int, sp().getInt(SPK.SP_AD_INTERSTITIAL, 0));
        assertEquals(R.string.ad_video, sp().getInt(SPK.SP_AD_VIDEO, 0));
        // An empty JSON array, so the more-apps screen below starts with no rows.
        assertEquals("[]", sp().getString(SPK.SP_MORE_APP, null));

        assertEquals(ActivityCategory.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void categoryListShowsMoreAppsThenTheCategoriesAndAHiddenBanner() throws Exception {
        settings();
        ActivityCategory activity = Robolectric.setupActivity(ActivityCategory.class);
        RecyclerView list = activity.findViewById(R.id.rv_category);
        // One more-apps row followed by the two categories.
        assertEquals(3, list.getAdapter().getItemCount());
        String[] titles = {"More apps", "Shapes", "Gems"};
        // Index 0 is not read, because row 0 is checked by its drawable resource.
        int[] pictures = {0, 0xFFC8E6C9, 0xFFE1BEE7};
        for (int i = 0; i < 3; i++) {
            View item = item(list, i);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.item_title)).getText().toString());
            ImageView img = item.findViewById(R.id.item_img);
            if (i == 0) {
                assertEquals(R.drawable.more_apps, shadowOf(img.getDrawable()).getCreatedFromResId());
            } else {
                // not compiled yet: the grid background of its size
                assertEquals(pictures[i], ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(5, 5));
            }
        }
        ImageView bg = activity.findViewById(R.id.c_bg);
        assertEquals(R.drawable.bg_a, shadowOf(bg.getDrawable()).getCreatedFromResId());

        FrameLayout banner = activity.findViewById(R.id.c_banner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The banner's AdView is attached but the frame stays hidden.
        assertEquals(View.GONE, banner.getVisibility());
        // the subscription restore on start finds nothing and says nothing
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aCategoryShowsTheFullBannerWhoseCloseButtonOpensItsPuzzle() throws Exception {
        settings();
        ActivityCategory activity = Robolectric.setupActivity(ActivityCategory.class);
        RecyclerView list = activity.findViewById(R.id.rv_category);

        // Row 1 is the first category, so it matches category(0) below; the click shows the full
        // banner.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The picture button opens a Play Store page, and the dialog has closed by then.
        ShadowDialog.getLatestDialog().findViewById(R.id.full_img_bt).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://play.google.com/store/apps/details"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the row again gives a new dialog, whose close button opens the puzzle screen
        // for that category.
        ShadowDialog.getLatestDialog().findViewById(R.id.s_pay_coint_close).performClick();
        Intent puzzle = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPazle.class.getName(), puzzle.getComponent().getClassName());
        CatItem cat = (CatItem) puzzle.getSerializableExtra(ActivityPazle.EXT_CAT_ITEM);
        assertEquals(category(0).hash, cat.hash);
        // The first category in dat.json holds nine pictures.
        assertEquals(9, cat.pixItems.size());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ActivityMoreApp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsListsTheStoredItemsAndOpensTheirLinks() throws Exception {
        settings();
        ActivityController<ActivityMoreApp> controller = Robolectric.buildActivity(ActivityMoreApp.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_category);
        // The splash stored "[]", so the list has no rows.
        assertEquals(0, list.getAdapter().getItemCount());

        MoreAppItem app = new MoreAppItem(R.string.app_name, R.drawable.more_apps, R.string.ad_key);
        sp().edit().putString(SPK.SP_MORE_APP, new Gson().toJson(Collections.singletonList(app))).commit();
        // Pausing and resuming makes the screen read the stored list again; idling the looper runs
        // the rebind it posts.
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        // The row shows the text of R.string.app_name.
        assertEquals("Pixel Art", ((TextView) item.findViewById(R.id.item_title)).getText().toString());

        item.performClick();
        Intent link = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The third id, R.string.ad_key, gives the text used as the link's data.
        assertEquals(Uri.parse("stand-in-app"), link.getData());
    }
}
