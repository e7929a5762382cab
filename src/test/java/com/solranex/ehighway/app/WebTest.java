/*
 * Checks that tapping the first home banner starts WebActivity, and that WebActivity built from
 * that same intent shows the title "详情" and loads the first banner's address in its WebView.
 */
package com.solranex.ehighway.app;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.MainActivity;
import com.solranex.ehighway.activity.WebActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends AppTestBase {

    // a banner tap on home opens WebActivity, which loads its jumpUrl under the title "详情"
    @Test
    public void bannerTapOpensWebPage() {
        // Granting storage first keeps home's permission request from being refused.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Banner's first child is its ViewPager. Its pages exist only after banner data
        // returns from the backend, hence the wait.
        final ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records started intents, so the test builds WebActivity from the
        // recorded one itself.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("详情", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://www.backend.example:8080/page/1.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
