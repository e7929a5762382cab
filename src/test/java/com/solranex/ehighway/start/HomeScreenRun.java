/*
 * Builds the main activity under Robolectric and waits until the banner pager has an adapter and
 * the road-news panel has rows. It then prints every visible, non-empty text on screen, followed
 * by the banner and road-row counts. The print walk goes depth first through view groups.
 */
package com.solranex.ehighway.start;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): opens the launcher screen against the backend stand-in and prints
 * what it shows. Named so that a plain `mvn test` skips it.
 */
public class HomeScreenRun extends AppTestBase {

    @Test
    public void run() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner view holds its ViewPager as child 0, so the pager is reached by index rather
        // than by id.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        ViewGroup roads = home.findViewById(R.id.ll_road_info);
        waitFor(() -> pager.getAdapter() != null && roads.getChildCount() > 0);
        System.out.println("Home screen texts:");
        print(home.getWindow().getDecorView());
        System.out.println("Banner images: " + pager.getAdapter().getCount());
        System.out.println("Road-news rows: " + roads.getChildCount());
    }

    private static void print(View view) {
        // A view that is not visible prunes its whole subtree, so texts inside a hidden or gone
        // container are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty TextView prints nothing and, not being a ViewGroup, is not walked either.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
