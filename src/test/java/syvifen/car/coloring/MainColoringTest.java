/*
 * Robolectric tests that launch MainColoring afresh before each test and drive it through touches,
 * menu items, the palette dialog and the new_picture chooser. start() resets the app's statics,
 * builds the activity and keeps its picture view. The tests then read results back as pixels of
 * the shown bitmap, as drawables compared by name, or as toasts and started intents. touch sends a
 * down and an up event, so handlers see a whole gesture.
 */
package syvifen.car.coloring;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives MainColoring as the launcher starts it. In the 320 x 366 picture view, car1 (a cyan
 * circle on a white page) sits between black bands 9 pixels wide; the circle's centre is at
 * (160, 183).
 */
@RunWith(RobolectricTestRunner.class)
public class MainColoringTest
{
    /**
     * The circle's centre, a point on the white page, and an x inside the left black band.
     */
    static final int CIRCLE_X = 160, CIRCLE_Y = 183, PAGE_X = 30, PAGE_Y = 20, BAND_X = 3;

    MainColoring activity;
    ImageView picture;

    @Before
    public void start()
    {
        // A new process: the app's statics start as they do on a phone.
        MainColoring.FirstTime = true;
        // Together with the line above, these resets stop a fill or an open chooser left by an
        // earlier test from changing this one.
        MainColoring._scratch = null;
        MainColoring.AlreadyTouched = false;
        // setup() runs the full launch lifecycle, including building the options menu that menu()
        // reads.
        activity = Robolectric.buildActivity(MainColoring.class).setup().get();
        picture = activity.findViewById(R.id.ImageView01);
    }

    static void touch(View v, float x, float y)
    {
        // Both events use zero times and no meta state; only the action and the position matter.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static Bitmap shown(ImageView v)
    {
        // Any drawable that is not a BitmapDrawable fails here with a ClassCastException.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    int pixel(int x, int y)
    {
        return shown(picture).getPixel(x, y);
    }

    boolean shows(View v, String drawable)
    {
        // The drawable is looked up by its name, so the tests can pass names like "c" + k.
        int id = activity.getResources().getIdentifier(drawable, "drawable", activity.getPackageName());
        // sameAs compares the size, the config and every pixel.
        return shown((ImageView) v).sameAs(BitmapFactory.decodeResource(activity.getResources(), id));
    }

    void menu(int id)
    {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
    }

    @Test
    public void opensWithFirstPictureAndRedActive()
    {
        Bitmap car = shown(picture);
        assertEquals(320, car.getWidth());
        assertEquals(390, car.getHeight());
        // The bitmap itself is 390 high, and its centre is checked here in bitmap coordinates.
        assertEquals(Color.CYAN, car.getPixel(160, 195));
        assertEquals(Color.WHITE, car.getPixel(5, 5));
        // The cc-prefixed image marks the active slot, which starts as Color1; the other slots
        // show their plain c images.
        assertTrue(shows(activity.findViewById(R.id.Color1), "cc1"));
        assertTrue(shows(activity.findViewById(R.id.Color2), "c2"));
        assertTrue(shows(activity.findViewById(R.id.Color3), "c3"));
        assertTrue(shows(activity.findViewById(R.id.Color4), "c4"));
        assertTrue(shows(activity.findViewById(R.id.Color5), "newpic"));
        assertTrue(shows(activity.findViewById(R.id.Colors), "mc"));
    }

    @Test
    public void pictureSizeFollowsDensity()
    {
        // Each qualifier change is followed by start() so that the activity is rebuilt under it;
        // the heights asserted are 340, 390 and 340.
        RuntimeEnvironment.setQualifiers("h480dp");
        start();
        assertEquals(340, shown(picture).getHeight());
        RuntimeEnvironment.setQualifiers("w320dp-h480dp-hdpi");
        start();
        assertEquals(390, shown(picture).getHeight());
        RuntimeEnvironment.setQualifiers("xhdpi");
        start();
        assertEquals(340, shown(picture).getHeight());
    }

    @Test
    public void touchFillsTheRegionUpToOtherColours()
    {
        // The fill spreads across the page as far as (300, 360) but stops at the cyan circle and
        // the black band.
        touch(picture, PAGE_X, PAGE_Y);
        assertEquals(Color.RED, pixel(PAGE_X, PAGE_Y));
        assertEquals(Color.RED, pixel(300, 360));
        assertEquals(Color.CYAN, pixel(CIRCLE_X, CIRCLE_Y));
        assertEquals(Color.BLACK, pixel(BAND_X, 100));
    }

    @Test
    public void blackAndSameColourFillsChangeNothing()
    {
        Bitmap before = shown(picture);
        touch(picture, BAND_X, 100);
        // assertSame shows that a touch on black does not even replace the bitmap object.
        assertSame(before, shown(picture));

        // Filling a region with its own colour ends and leaves it as it was.
        touch(activity.findViewById(R.id.Color4), 0, 0);
        touch(picture, CIRCLE_X, CIRCLE_Y);
        assertEquals(Color.CYAN, pixel(CIRCLE_X, CIRCLE_Y));
        assertEquals(Color.WHITE, pixel(PAGE_X, PAGE_Y));
    }

    @Test
    public void quickColourIsUsedByTheNextFillAndEarlierFillsStay()
    {
        // This fill uses red, because Color2 is chosen only afterwards.
        touch(picture, CIRCLE_X, CIRCLE_Y);
        touch(activity.findViewById(R.id.Color2), 0, 0);
        assertTrue(shows(activity.findViewById(R.id.Color2), "cc2"));
        assertTrue(shows(activity.findViewById(R.id.Color1), "c1"));
        touch(picture, PAGE_X, PAGE_Y);
        assertEquals(Color.YELLOW, pixel(PAGE_X, PAGE_Y));
        assertEquals(Color.RED, pixel(CIRCLE_X, CIRCLE_Y));
    }

    @Test
    public void paletteSwapsTheChosenColourIntoTheActiveSlot()
    {
        activity.findViewById(R.id.Colors).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Choose color", shadowOf(dialog).getTitle().toString());
        // Rows 1 to 7 and columns 1 to 3 map onto c6 to c26: Color11 shows c6 and Color73 shows
        // c26.
        int k = 6;
        for (int row = 1; row <= 7; row++)
            for (int col = 1; col <= 3; col++, k++)
            {
                int id = activity.getResources().getIdentifier("Color" + row + col, "id", activity.getPackageName());
                assertTrue("Color" + row + col, shows(dialog.findViewById(id), "c" + k));
            }

        // Picking Color11 closes the dialog and puts c6, shown as cc6 and filling magenta, into
        // the active slot.
        dialog.findViewById(R.id.Color11).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shows(activity.findViewById(R.id.Color1), "cc6"));
        touch(picture, PAGE_X, PAGE_Y);
        assertEquals(Color.MAGENTA, pixel(PAGE_X, PAGE_Y));

        // The red that left the slot now stands where magenta was.
        activity.findViewById(R.id.Colors).performClick();
        // This reads the dialog object from the first opening, so it passes only if the palette
        // reopens that same Dialog.
        assertTrue(shows(dialog.findViewById(R.id.Color11), "c1"));
    }

    ActivityController<new_picture> openChooser()
    {
        touch(activity.findViewById(R.id.Color5), 0, 0);
        // getNextStartedActivity removes the intent from the queue, so a later call sees only
        // intents started after this one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new_picture.class.getName(), started.getComponent().getClassName());
        // The chooser is built from the intent MainColoring really sent.
        return Robolectric.buildActivity(new_picture.class, started).setup();
    }

    @Test
    public void chooserChangesThePictureAndOpensAgainAfterClosing()
    {
        ActivityController<new_picture> controller = openChooser();
        new_picture chooser = controller.get();
        assertNull("one gesture starts one chooser", shadowOf(activity).getNextStartedActivity());
        // The grid is the content view's only child, because new_picture passes it straight to
        // setContentView.
        GridView grid = (GridView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // One grid item for each of the 13 Imgid entries.
        assertEquals(13, grid.getCount());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(chooser.isFinishing());
        // destroy() runs new_picture.onDestroy, which clears AlreadyTouched; without it, the final
        // openChooser would find no started intent.
        controller.pause().stop().destroy();
        // car3 is a yellow triangle on a white page; (104, 282) lies in it, and outside car1's circle.
        assertEquals(Color.YELLOW, shown(picture).getPixel(100, 300));
        touch(picture, 104, 282);
        assertEquals(Color.RED, pixel(104, 282));
        assertEquals(Color.WHITE, pixel(PAGE_X, PAGE_Y));

        controller = openChooser();
        chooser = controller.get();
        // Back closes the chooser without choosing a picture.
        chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(chooser.isFinishing());
        controller.pause().stop().destroy();
        // The assertion inside openChooser checks that the chooser opens a third time.
        openChooser();
    }

    @Test
    public void saveWritesTheColouredPictureOnlyAfterATouch() throws Exception
    {
        File dir = new File("/sdcard/ColoringImages");
        // A save before any touch shows no toast at all.
        menu(R.id.save_pict);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The names already present are kept so that only the file added by this save is picked
        // out.
        String[] before = dir.exists() ? dir.list() : new String[0];

        touch(picture, PAGE_X, PAGE_Y);
        menu(R.id.save_pict);
        assertEquals("Image was saved", ShadowToast.getTextOfLatestToast());
        File[] added = dir.listFiles((d, name) -> !Arrays.asList(before).contains(name));
        assertEquals(1, added.length);
        try
        {
            // The name is Cars, then digits, then .png.
            assertTrue(added[0].getName().matches("Cars\\d+\\.png"));
            Bitmap saved = BitmapFactory.decodeFile(added[0].getPath());
            assertEquals(Color.RED, saved.getPixel(PAGE_X, PAGE_Y));
            assertEquals(Color.CYAN, saved.getPixel(CIRCLE_X, CIRCLE_Y));
        }
        finally
        {
            // Deleting the file in finally stops a failed assertion from leaving it behind.
            added[0].delete();
        }

        // A file where the folder should be: nothing can be written, and the toast says so.
        File aside = new File("/sdcard/ColoringImages.aside");
        // The real folder is moved aside and a plain file takes its path, so the save cannot write
        // into it.
        assertTrue(dir.renameTo(aside));
        try
        {
            assertTrue(dir.createNewFile());
            menu(R.id.save_pict);
            assertEquals("Image was not saved", ShadowToast.getTextOfLatestToast());
        }
        finally
        {
            // The plain file is removed and the folder is put back, even if the assertion failed.
            dir.delete();
            aside.renameTo(dir);
        }
    }

    void assertStoreOpened(String url)
    {
        // This takes the next started intent and checks its action and data string.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void buyFullOpensTheStore()
    {
        menu(R.id.buy_full);
        assertStoreOpened("http://market.android.com/search?q=pname:syvifen.car.coloring.pro");
    }

    @Test
    public void moreAppsOpensTheStore()
    {
        menu(R.id.more_app);
        assertStoreOpened("http://market.android.com/search?q=pub:\"SyviFen\"");
    }

    @Test
    public void exitFinishesAndKillsTheProcess()
    {
        menu(R.id.exit);
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill of the app's own pid instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
