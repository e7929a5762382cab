/*
 * Drives the image preview screen, ChooseImageShowActivity, through its launch modes. It checks
 * the page counter, the delete pop-up and the static path lists in Global. Each test fills
 * Global.selectImagesPath or smallImagesPath before building the screen, because the screen reads
 * them during setup, and clearLists empties them afterwards. tapDelete opens the confirmation
 * pop-up and hands it back, so the caller can tap delete or cancel inside its content view.
 */
package com.solranex.ehighway.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.Global;
import com.solranex.ehighway.R;
import com.solranex.ehighway.photo.activity.ChooseImageShowActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImagePreviewTest extends AppTestBase {

    /**
     * Global's lists are static and outlive each test, so paths left behind would appear in the
     * next test's pager.
     */
    @After
    public void clearLists() {
        Global.smallImagesPath.clear();
        Global.selectImagesPath.clear();
    }

    private ChooseImageShowActivity open(Intent intent) {
        // setup() runs create, start, resume and visible, so the pager and counter are in place
        // when this returns.
        return Robolectric.buildActivity(ChooseImageShowActivity.class, intent).setup().get();
    }

    private String page(ChooseImageShowActivity activity) {
        // The counter reads current position plus one over the image count, for example "2/3".
        return ((TextView) activity.findViewById(R.id.page_number)).getText().toString();
    }

    private PopupWindow tapDelete(ChooseImageShowActivity activity) {
        activity.findViewById(R.id.tv_del).performClick();
        // The latest pop-up recorded for the application, which is the delete confirmation just
        // opened.
        PopupWindow window = shadowOf(context).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window;
    }

    // selected images (CHOOSE_ACTIVITY_FLAG) page, delete removes from pager and Global, the last one closes
    @Test
    public void deleteSelectedImagesUntilClosed() {
        // Wrapped in an ArrayList because a bare Arrays.asList list is fixed-size and would throw
        // when the screen removes an entry.
        Global.selectImagesPath = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        ChooseImageShowActivity activity = open(new Intent().putExtra(ChooseImageShowActivity.ACTIVITY_FLAG, ChooseImageShowActivity.CHOOSE_ACTIVITY_FLAG));
        ViewPager pager = activity.findViewById(R.id.image_pager);
        assertEquals("1/3", page(activity));
        // Moves to the middle image, so the following delete removes b.jpg.
        pager.setCurrentItem(1);
        assertEquals("2/3", page(activity));

        PopupWindow window = tapDelete(activity);
        window.getContentView().findViewById(R.id.tv_bottom_del).performClick();
        assertFalse(window.isShowing());
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/c.jpg"), Global.selectImagesPath);
        assertEquals(2, pager.getAdapter().getCount());
        // After the middle image is removed the pager stays at index 1, now showing c.jpg, which
        // gives "2/2".
        assertEquals("2/2", page(activity));

        // Deleting at "2/2" leaves only a.jpg at "1/1". Deleting that last image empties the list
        // and finishes the screen.
        tapDelete(activity).getContentView().findViewById(R.id.tv_bottom_del).performClick();
        assertEquals("1/1", page(activity));
        tapDelete(activity).getContentView().findViewById(R.id.tv_bottom_del).performClick();
        assertTrue(Global.selectImagesPath.isEmpty());
        assertTrue(activity.isFinishing());
    }

    // "imgList" is view-only; MAIN_ACTIVITY_FLAG cancel keeps the image, delete touches only Global.smallImagesPath
    @Test
    public void viewOnlyCancelAndSmallImages() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("/sdcard/x.jpg", "/sdcard/y.jpg"));
        // A list passed as the imgList extra with no flag opens a view-only screen, where the
        // delete button is GONE.
        ChooseImageShowActivity viewer = open(new Intent().putStringArrayListExtra("imgList", list));
        assertEquals("1/2", page(viewer));
        assertEquals(View.GONE, viewer.findViewById(R.id.tv_del).getVisibility());

        // Both lists hold the same paths but are separate copies. The later asserts show that
        // deleting x.jpg changes smallImagesPath only, while selectImagesPath still equals the
        // original two paths.
        Global.smallImagesPath = new ArrayList<>(list);
        Global.selectImagesPath = new ArrayList<>(list);
        ChooseImageShowActivity activity = open(new Intent().putExtra(ChooseImageShowActivity.ACTIVITY_FLAG, ChooseImageShowActivity.MAIN_ACTIVITY_FLAG));
        PopupWindow window = tapDelete(activity);
        // Cancel only closes the pop-up: the counter and both lists stay as they were.
        window.getContentView().findViewById(R.id.tv_bottom_cancel).performClick();
        assertFalse(window.isShowing());
        assertEquals("1/2", page(activity));
        assertEquals(2, Global.smallImagesPath.size());
        tapDelete(activity).getContentView().findViewById(R.id.tv_bottom_del).performClick();
        assertEquals(Arrays.asList("/sdcard/y.jpg"), Global.smallImagesPath);
        assertEquals(list, Global.selectImagesPath);
        assertEquals("1/1", page(activity));
    }
}
