/*
 * Tests of the puzzle screen under Robolectric. open() launches ActivityPazle with the first
 * category and waits until the compiled 512 px picture is shown. Assertions read two pixels per
 * cell of the 3 by 3 grid: one at its centre, where its mark stands, and one near its top-left
 * corner, which shows the mask until the cell is solved. resumed() pauses and resumes the same
 * activity and waits for a fresh picture, so the screen picks up what a test has changed in the
 * meantime, such as a subscription or a finished-picture flag.
 */
package com.talmelin.pazl_pixel_v1.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.pazl_pixel_v1.AppTest;
import com.talmelin.pazl_pixel_v1.R;
import com.talmelin.pazl_pixel_v1.lib.dto.CatItem;
import com.talmelin.pazl_pixel_v1.lib.subscription.SubscriptionSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PazleTest extends AppTest {
    /**
     * ARGB colours the pixels are compared with: a cell's mark when unsolved, its mark when the
     * picture is VIP, and the mask over an unsolved cell.
     */
    private static final int UNSOLVED = 0xFF1E88E5;
    private static final int VIP = 0xFFFFC107;
    private static final int MASK = 0xFF90A4AE;

    private CatItem cat;
    private ActivityController<ActivityPazle> controller;

    private ActivityPazle open() throws Exception {
        // Kept in a field so tests can compare pixels and saved prefs against this category's
        // pixItems and hash.
        cat = category(0);
        Intent intent = new Intent(app, ActivityPazle.class).putExtra(ActivityPazle.EXT_CAT_ITEM, cat);
        controller = Robolectric.buildActivity(ActivityPazle.class, intent).setup();
        compiled(null);
        return controller.get();
    }

    /** Waits until the compiled puzzle replaces the given picture, and returns it. */
    private Bitmap compiled(final Drawable before) throws Exception {
        // Pixel (5, 5) lies in cell 0, which no test here solves, so reading the mask there means
        // the mask layer has been drawn. Comparing with the earlier drawable keeps resumed() from
        // accepting the picture that was already shown.
        waitFor(() -> puzzle().getDrawable() != before && picture().getPixel(5, 5) == MASK);
        return picture();
    }

    private ImageView puzzle() {
        return controller.get().findViewById(R.id.pazle_img);
    }

    private Bitmap picture() {
        // The cast assumes the view holds a BitmapDrawable; any other drawable fails the test with
        // a ClassCastException.
        return ((BitmapDrawable) puzzle().getDrawable()).getBitmap();
    }

    private Bitmap resumed() throws Exception {
        Drawable before = puzzle().getDrawable();
        // Passing the old drawable on makes the wait accept only a picture built after the resume.
        controller.pause().resume();
        return compiled(before);
    }

    /** The colour at the centre of cell i of the 512 px puzzle, where its mark stands. */
    private int mark(Bitmap puzzle, int i) {
        // Each cell is 512 / 3 = 170 px wide, and 85 px in is about its middle. For i = 4 (column
        // 1, row 1): x = 1 * 512 / 3 + 85 = 255 and y = 255. For i = 8: x = y = 1024 / 3 + 85 =
        // 426.
        return puzzle.getPixel((i % 3) * 512 / 3 + 85, (i / 3) * 512 / 3 + 85);
    }

    /** The colour near the corner of cell i: the mask until the cell is solved. */
    private int corner(Bitmap puzzle, int i) {
        // For i = 5 (column 2, row 1): x = 1024 / 3 + 16 = 357 and y = 512 / 3 + 16 = 186.
        return puzzle.getPixel((i % 3) * 512 / 3 + 16, (i / 3) * 512 / 3 + 16);
    }

    @Test
    public void puzzleShowsItsTitleAndMarksUnderTheMaskAndIsCachedForTheList() throws Exception {
        settings();
        ActivityPazle activity = open();
        assertEquals("Shapes", ((TextView) activity.findViewById(R.id.pazle_title)).getText().toString());
        Bitmap puzzle = picture();
        assertEquals(512, puzzle.getWidth());
        for (int i = 0; i < 9; i++) {
            // With no subscription, a VIP picture's cell carries the VIP mark and every other cell
            // the unsolved mark.
            assertEquals(cat.pixItems.get(i).vip ? VIP : UNSOLVED, mark(puzzle, i));
            assertEquals(MASK, corner(puzzle, i));
        }

        ActivityCategory list = Robolectric.setupActivity(ActivityCategory.class);
        // The thumbnail at adapter position 1 must show the unsolved mark colour at (40, 40),
        // which means the list reuses the compiled puzzle.
        ImageView img = item((RecyclerView) list.findViewById(R.id.rv_category), 1).findViewById(R.id.item_img);
        assertEquals(UNSOLVED, ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(40, 40));

        SubscriptionSettings.saveSubscription(app, true);
        // After subscribing, cells 4 and 8 must show the unsolved mark, so no VIP mark is left.
        puzzle = resumed();
        assertEquals(UNSOLVED, mark(puzzle, 4));
        assertEquals(UNSOLVED, mark(puzzle, 8));
    }

    @Test
    public void aFinishedPictureSolvesItsCellAndTheGridIsKept() throws Exception {
        settings();
        open();
        String finished = cat.pixItems.get(1).hash;
        // A true flag under a picture's hash marks it as finished in the picture screen.
        sp().edit().putBoolean(finished, true).commit();
        Bitmap puzzle = resumed();
        // The flag is consumed on resume, and the result is kept in the grid instead.
        assertFalse(sp().contains(finished));
        // The grid is saved as JSON indexed [column][row]: cell 1 is column 1, row 0, so
        // grid[1][0] is 1.
        assertEquals("[[0,0,0],[1,0,0],[0,0,0]]", sp().getString(cat.hash, null));
        for (int i = 0; i < 9; i++) {
            if (i == 1) {
                assertNotEquals(MASK, corner(puzzle, i));
                assertNotEquals(UNSOLVED, mark(puzzle, i));
            } else {
                assertEquals(MASK, corner(puzzle, i));
            }
        }

        // after a restart, and with a subscription: no VIP marks left from the grid saved before
        controller.pause().stop().destroy();
        SubscriptionSettings.saveSubscription(app, true);
        open();
        puzzle = picture();
        // After a full destroy, cell 1 can only be solved through the grid read back from prefs.
        assertNotEquals(MASK, corner(puzzle, 1));
        assertEquals(UNSOLVED, mark(puzzle, 4));
    }

    @Test
    public void aTapOpensThePictureOrThePayScreenForVip() throws Exception {
        settings();
        ActivityPazle activity = open();
        ImageView img = puzzle();
        // {3, 0} is a fourth column: x = 3 * 512 / 3 + 85 = 597, beyond the 512 px picture, so no
        // screen may open.
        int[][] taps = {{0, 0}, {1, 0}, {1, 1}, {3, 0}};
        Intent[] opened = new Intent[4];
        for (int t = 0; t < 4; t++) {
            float[] at = {taps[t][0] * 512 / 3 + 85, taps[t][1] * 512 / 3 + 85};
            // Converts bitmap coordinates to view coordinates, because the ImageView scales the
            // picture.
            img.getImageMatrix().mapPoints(at);
            touch(img, MotionEvent.ACTION_DOWN, at[0], at[1]);
            // getNextStartedActivity removes the intent it returns, so each slot holds only what
            // that tap started, or null.
            opened[t] = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ActivityPixel.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(cat.pixItems.get(0).hash, opened[0].getStringExtra("color image ID"));
        assertEquals(cat.pixItems.get(0).name, opened[0].getStringExtra("color image NAME"));
        // Picture 0 is opened with the ad flag set and picture 1 without it.
        assertTrue(opened[0].getBooleanExtra("ext_is_ad_mob", false));
        assertEquals(cat.pixItems.get(1).hash, opened[1].getStringExtra("color image ID"));
        assertFalse(opened[1].getBooleanExtra("ext_is_ad_mob", true));
        // The tap on cell 4 opens the pay screen instead of the picture.
        assertEquals(ActivityPay.class.getName(), opened[2].getComponent().getClassName());
        assertNull(opened[3]);
    }
}
