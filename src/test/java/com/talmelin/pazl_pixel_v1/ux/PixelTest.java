/*
 * Tests of the colouring screen ActivityPixel under Robolectric. A shadow gives every SurfaceView
 * a holder with a valid surface that draws into a bitmap, so tests can read what the render thread
 * drew. open() launches the first picture with the extras the puzzle screen sends, then fires
 * surfaceCreated by hand. close(), run again by @After, fires surfaceDestroyed before tearing the
 * activity down. Helpers read the model through activity.pole.pixels and the palette's swatches.
 * Fills and the finished flag are checked in shared prefs, and fill purchases are driven through
 * BillingClient.handOver.
 */
package com.talmelin.pazl_pixel_v1.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talmelin.pazl_pixel_v1.AppTest;
import com.talmelin.pazl_pixel_v1.R;
import com.talmelin.pazl_pixel_v1.lib.Ff;
import com.talmelin.pazl_pixel_v1.lib.PixelCash;
import com.talmelin.pazl_pixel_v1.lib.SPK;
import com.talmelin.pazl_pixel_v1.lib.dto.PixItem;
import com.talmelin.pazl_pixel_v1.lib.subscription.SubscriptionManager;
import com.talmelin.pazl_pixel_v1.lib.subscription.SubscriptionSettings;
import com.talmelin.pazl_pixel_v1.ux.pixel.ColorCircleView;
import com.talmelin.pazl_pixel_v1.ux.pixel.ColorSurfaceView;
import com.talmelin.pazl_pixel_v1.ux.pixel.PPixel;
import com.talmelin.pazl_pixel_v1.ux.pixel.Pole;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies LiveSurfaceView to every SurfaceView created in these tests.
 */
@Config(shadows = PixelTest.LiveSurfaceView.class)
public class PixelTest extends AppTest {
    // the colours of the first picture, "Sun", by count: a red disc, a yellow square, a teal centre
    private static final int RED = 0xFFE53935;
    private static final int YELLOW = 0xFFFDD835;
    private static final int TEAL = 0xFF00897B;

    /** A SurfaceView whose holder hands out a valid surface and a bitmap to draw on, as a screen would. */
    @Implements(SurfaceView.class)
    public static class LiveSurfaceView extends ShadowSurfaceView {
        /**
         * A single holder per view, so every getHolder call returns the same instance, whose
         * screen open() can set.
         */
        private final LiveHolder holder = new LiveHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    public static class LiveHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Null until open() assigns it. This happens before surfaceCreated, so any lockCanvas
         * after creation draws into it.
         */
        private Bitmap screen;
        /**
         * Always reports itself valid, so code that checks the surface before drawing goes ahead.
         */
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        @Override
        public Canvas lockCanvas() {
            // Each lock wraps the same bitmap, so whatever is drawn builds up in screen, where
            // tests read it back.
            return new Canvas(screen);
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    private ActivityController<ActivityPixel> controller;
    private ActivityPixel activity;
    private ColorSurfaceView surface;
    private LiveHolder holder;

    private PixItem sun() throws Exception {
        return category(0).pixItems.get(0);
    }

    /** Opens the first picture as ActivityPazle does, and lets its surface come up. */
    private void open() throws Exception {
        // The same three extras that PazleTest finds on the intent started by tapping cell 0.
        Intent intent = new Intent(app, ActivityPixel.class).putExtra("color image ID", sun().hash)
                .putExtra("color image NAME", sun().name).putExtra("ext_is_ad_mob", true);
        controller = Robolectric.buildActivity(ActivityPixel.class, intent).setup();
        activity = controller.get();
        surface = activity.findViewById(R.id.pixel_surface);
        holder = (LiveHolder) surface.getHolder();
        // Sized to the laid-out view, so a view coordinate and a screen pixel are the same point.
        holder.screen = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        // Nothing in the test creates the surface, so each registered callback is told of it here.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
    }

    @After
    public void close() {
        // Null if the test never opened a picture or already called close(), which makes the
        // @After run a no-op.
        if (controller == null) return;
        // The surface is destroyed before the activity, the same order as a real screen going
        // away.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        controller.pause().stop().destroy();
        // Clearing the field lets a test call close() and open() again, and keeps @After from
        // closing twice.
        controller = null;
    }

    private List<ColorCircleView> swatches() {
        ViewGroup palette = activity.findViewById(R.id.pixel_palette);
        List<ColorCircleView> swatches = new ArrayList<>();
        // Assumes every child of the palette is a ColorCircleView.
        for (int i = 0; i < palette.getChildCount(); i++) swatches.add((ColorCircleView) palette.getChildAt(i));
        return swatches;
    }

    private void choose(int color) {
        for (ColorCircleView swatch : swatches()) {
            // Clicks each swatch of that colour; a colour missing from the palette clicks nothing.
            if (swatch.getColor() == color) swatch.performClick();
        }
    }

    private void tapCentre() {
        tap(surface, surface.getWidth() / 2f, surface.getHeight() / 2f);
    }

    /** The cells painted, rightly or not. */
    private List<Integer> painted() {
        List<Integer> painted = new ArrayList<>();
        for (int i = 0; i < activity.pole.pixels.length; i++) {
            PPixel p = activity.pole.pixels[i];
            // A cell counts when its colour is neither white nor its grey bwColor, so painting a
            // cell white does not count.
            if (p.color != Color.WHITE && p.color != p.bwColor) painted.add(i);
        }
        return painted;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private int fillsShown() {
        // Reads the pour button's private "total" field by reflection: the fill count it displays.
        return ReflectionHelpers.getField(view(R.id.pixel_pouring), "total");
    }

    @Test
    public void aPictureOpensWithItsNameAndNumberedPaletteAndResumesItsProgress() throws Exception {
        settings();
        open();
        assertEquals("Sun", ((TextView) view(R.id.pixel_name)).getText().toString());
        // the render thread shows the grey picture: its teal centre
        final int grey = activity.pole.pixels[12 + 12 * 24].bwColor;
        // Only the green channel is compared, within 8, which allows for drawing not landing
        // exactly on the grey.
        waitFor(() -> Math.abs(Color.green(holder.screen.getPixel(surface.getWidth() / 2, surface.getHeight() / 2)) - Color.green(grey)) < 8);
        int[] colors = {RED, YELLOW, TEAL};
        assertEquals(3, swatches().size());
        for (int i = 0; i < 3; i++) {
            // Swatches are numbered 1 to 3 in the order of colors.
            assertEquals(i + 1, (int) swatches().get(i).getNum());
            assertEquals(colors[i], swatches().get(i).getColor());
            assertFalse(swatches().get(i).isFix());
        }

        // Zoom is switched on first, because an unzoomed tap paints nothing.
        view(R.id.pixel_zoom).performClick();
        choose(RED);
        tapCentre();
        List<Integer> painted = painted();
        assertEquals(1, painted.size());
        close();
        open();
        // After close and reopen, the saved progress brings back the same painted cell with its
        // colour.
        assertEquals(painted, painted());
        assertEquals(RED, activity.pole.pixels[painted.get(0)].color);
    }

    @Test
    public void aTapPaintsOnlyZoomedInAndTheRightColourClearsTheNumber() throws Exception {
        settings();
        open();
        choose(TEAL);
        tapCentre();
        // Zoom is off at this point, so a tap in any colour paints nothing.
        assertTrue(painted().isEmpty());

        view(R.id.pixel_zoom).performClick();
        assertTrue(view(R.id.pixel_zoom).isSelected());
        choose(RED);
        tapCentre();
        int cell = painted().get(0);
        PPixel pixel = activity.pole.pixels[cell];
        assertEquals(RED, pixel.color);
        // Painted in a wrong colour, the cell keeps its number. Only its origColor clears it.
        assertNotEquals(0, pixel.getNum());
        choose(pixel.origColor);
        tapCentre();
        assertEquals(0, pixel.getNum());

        // in pen mode a drag paints each cell it passes
        view(R.id.pixel_pen).performClick();
        choose(YELLOW);
        float x = surface.getWidth() / 2f;
        float y = surface.getHeight() / 2f;
        touch(surface, MotionEvent.ACTION_DOWN, x, y);
        // Moves right in 4 px steps up to 120 px, so the drag crosses several cells.
        for (int dx = 0; dx <= 120; dx += 4) touch(surface, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(surface, MotionEvent.ACTION_UP, x + 120, y);
        int width = activity.pole.width;
        int run = 0;
        // Counts yellow cells from the tapped one to the right and stops at the end of the row.
        // With width 24 and cell 300, the row ends before index 312, so the count is at most 12.
        for (int i = cell; i % width != 0 && activity.pole.pixels[i].color == YELLOW; i++) run++;
        assertTrue("run of " + run, run >= 3);

        view(R.id.pixel_zoom).performClick();
        // A second click on the zoom button turns zoom off again.
        assertFalse(view(R.id.pixel_zoom).isSelected());
    }

    @Test
    public void aPinchZoomsInPaintsNothingAndKeepsTheZoomButtonInStep() throws Exception {
        settings();
        open();
        choose(RED);
        float x = surface.getWidth() / 2f;
        float y = surface.getHeight() / 2f;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The pointer index is packed into the action's upper bits, so POINTER_DOWN and POINTER_UP
        // name pointer 1.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_UP};
        // the first finger stays where it went down, the second spreads and lifts first
        int[] spread = {90, 90, 100, 200, 330, 330, 330};
        for (int i = 0; i < actions.length; i++) {
            at[0].x = x - 90;
            at[1].x = x + spread[i];
            at[0].y = at[1].y = y;
            // The first and last events carry only pointer 0.
            int pointers = i == 0 || i == actions.length - 1 ? 1 : 2;
            // Events are 20 ms apart with pointer ids 0 and 1. Only the second finger moves, from
            // 90 to 330 px right of centre, which spreads the pinch.
            surface.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], pointers, new int[] {0, 1}, at, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(surface.isScaled());
        assertTrue(view(R.id.pixel_zoom).isSelected());
        assertTrue(painted().isEmpty());
        // Once zoomed by the pinch, a tap paints exactly one cell.
        tapCentre();
        assertEquals(1, painted().size());
    }

    @Test
    public void aGreyCellKeepsItsNumberWhenRestoredUnpaintedOrErased() {
        // A 2 by 1 picture of a grey cell and a red cell. It needs no screen, so the test neither
        // calls settings() nor opens a picture.
        Bitmap picture = Bitmap.createBitmap(new int[] {0xFF808080, RED}, 2, 1, Bitmap.Config.ARGB_8888);
        Pole saved = new Pole(picture);
        saved.calcPreview();
        Pole pole = new Pole(picture);
        // A fresh pole is restored from the preview of a pole on which nothing was painted.
        pole.calcRestore(saved.preview);
        assertNotEquals(0, pole.pixels[0].getNum());
        // Setting a cell to white erases it.
        pole.setPixel(0, 0, Color.WHITE);
        assertNotEquals(0, pole.pixels[0].getNum());
    }

    @Test
    public void aPourFillsTheConnectedCellsOfThatNumberForOneFill() throws Exception {
        settings();
        open();
        view(R.id.pixel_pouring).performClick();
        tapCentre();
        // One pour costs one fill: the stored count and the count shown both read 49 afterwards.
        assertEquals(49, sp().getInt(SPK.SP_TOTAL_POURING, 0));
        assertEquals(49, fillsShown());
        // The pour fills the 16 connected cells that share the centre's number. It finishes later,
        // so the test waits.
        waitFor(() -> painted().size() == 16);
        for (int i : painted()) assertEquals(TEAL, activity.pole.pixels[i].color);
        // the render thread reports the colour finished, which then stays
        waitFor(() -> swatches().get(2).isFix());
        view(R.id.pixel_zoom).performClick();
        view(R.id.pixel_pouring).performClick();
        choose(RED);
        tapCentre();
        // The later tap in red leaves every filled teal cell as it was.
        for (int i : painted()) assertEquals(TEAL, activity.pole.pixels[i].color);
    }

    @Test
    public void withASubscriptionAPourUsesNoFill() throws Exception {
        settings();
        SubscriptionSettings.saveSubscription(app, true);
        open();
        view(R.id.pixel_pouring).performClick();
        tapCentre();
        waitFor(() -> painted().size() == 16);
        // With a subscription, pouring never writes a fill count.
        assertFalse(sp().contains(SPK.SP_TOTAL_POURING));
    }

    /** Opens the picture with no fills left and taps in pour mode: the dialog that shows. */
    private Dialog pourWithoutFills() throws Exception {
        settings();
        // No fills are left before the screen opens.
        sp().edit().putInt(SPK.SP_TOTAL_POURING, 0).commit();
        open();
        view(R.id.pixel_pouring).performClick();
        tapCentre();
        // The dialog that the pour without fills brings up.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withNoFillsLeftThePourOpensTheDialogAndFillsNothing() throws Exception {
        Dialog dialog = pourWithoutFills();
        assertTrue(dialog.isShowing());
        assertTrue(painted().isEmpty());
        dialog.findViewById(R.id.pour_close).performClick();
        assertFalse(dialog.isShowing());
        // Closing the dialog starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapCentre();
        ShadowDialog.getLatestDialog().findViewById(R.id.pour_sub).performClick();
        // A second tap brings the dialog up again, and its subscribe button opens the pay screen.
        assertEquals(ActivityPay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingFillsIsRefusedUnpaidAndAHandedPackGivesFiveHundred() throws Exception {
        pourWithoutFills().findViewById(R.id.bue_fill).performClick();
        // No purchase is owned, so launchBillingFlow answers BILLING_UNAVAILABLE; the screen shows
        // this toast and the count stays 0.
        assertEquals("Sorry, some purchase error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sp().getInt(SPK.SP_TOTAL_POURING, -1));

        // From now on the store owns this one in-app purchase of ADS_SKU, so the next billing flow
        // for that sku answers OK with it.
        BillingClient.handOver(BillingClient.SkuType.INAPP, new Purchase(SubscriptionManager.ADS_SKU, "fills-1"));
        tapCentre();
        ShadowDialog.getLatestDialog().findViewById(R.id.bue_fill).performClick();
        assertEquals(500, sp().getInt(SPK.SP_TOTAL_POURING, -1));
        assertEquals(500, fillsShown());

        // a pack left unconsumed is consumed on the next open
        close();
        sp().edit().putInt(SPK.SP_TOTAL_POURING, 0).commit();
        // This replaces the owned in-app list, so "fills-2" is the only purchase found when the
        // screen queries its purchases on open.
        BillingClient.handOver(BillingClient.SkuType.INAPP, new Purchase(SubscriptionManager.ADS_SKU, "fills-2"));
        open();
        // Opening with a pack still owned adds 500 fills to an empty count.
        assertEquals(500, sp().getInt(SPK.SP_TOTAL_POURING, -1));
        assertEquals(500, fillsShown());
    }

    @Test
    public void finishingEveryColourMarksTheSwatchesAndLeavesTheFlag() throws Exception {
        settings();
        // saved progress in which every colour but the centre's is painted
        byte[] bytes = Ff.getBytesAssets(app, sun().hash, sun().hash);
        // A mutable copy of the picture's own asset, so that its pixels can be changed.
        Bitmap progress = BitmapFactory.decodeByteArray(bytes, 0, bytes.length).copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 0; y < progress.getHeight(); y++) {
            for (int x = 0; x < progress.getWidth(); x++) {
                // Turning every teal pixel white leaves saved progress in which only the teal
                // colour is unpainted.
                if (progress.getPixel(x, y) == TEAL) progress.setPixel(x, y, Color.WHITE);
            }
        }
        new PixelCash(app).savePreview(progress, sun().hash);
        open();
        assertTrue(swatches().get(0).isFix());
        assertTrue(swatches().get(1).isFix());
        assertFalse(swatches().get(2).isFix());
        // No finished flag exists under the picture's hash while one colour is left.
        assertFalse(sp().contains(sun().hash));

        view(R.id.pixel_pouring).performClick();
        tapCentre();
        waitFor(() -> swatches().get(2).isFix());
        // Finishing the last colour sets the flag under the picture hash, which the puzzle screen
        // later reads and consumes.
        assertTrue(sp().getBoolean(sun().hash, false));
    }
}
