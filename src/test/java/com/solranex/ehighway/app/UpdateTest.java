/*
 * Covers the update check that MainActivity makes while starting. The backend's version answer
 * drives a dialog. Confirming enqueues the APK with DownloadManager, and the completion broadcast
 * starts the package installer. Storage permission gates the check: granted, the dialog appears;
 * refused, a toast appears and no dialog does. Tests change backend.state() before building
 * MainActivity, because the check runs during setup.
 */
package com.solranex.ehighway.app;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    /**
     * Each call builds a fresh MainActivity, which makes its own version check.
     */
    private Dialog updateDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the newest dialog to contain tv_info, so no other dialog is taken for the
        // update dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null);
        return ShadowDialog.getLatestDialog();
    }

    // version check on home -> dialog -> confirm enqueues the APK -> download complete starts the install
    @Test
    public void confirmDownloadsAndInstalls() {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog dialog = updateDialog();
        // The title joins a fixed prefix with the backend's version, 1.1.0. It is newer than the
        // installed 1.0.0 named in a later test.
        assertEquals("发现新版本 V1.1.0", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(backend.state().getJSONObject("version").getString("description"),
                ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        // A normal update keeps its close button visible. Compare forcedUpdateCannotBeClosed.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_cancel_dialog).getVisibility());
        // Confirm must both close the dialog and enqueue the download.
        dialog.findViewById(R.id.tv_confirm_dialog).performClick();
        assertFalse(dialog.isShowing());

        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is expected, so a repeated enqueue fails here.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse("http://www.carservice.example:8888/apk/ehighway-1.1.0.apk"), shadowOf(request).getUri());
        // Robolectric's DownloadManager does no network transfer. Marking request 0 successful and
        // broadcasting ACTION_DOWNLOAD_COMPLETE with id 0, the id that getRequest(0) refers to,
        // ends the download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // The completion receiver runs on the main looper. Idling it delivers the broadcast before
        // the install intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install data's last path segment is the download id, 0. The installer URI is
        // therefore built from the download rather than from a file name.
        assertEquals("0", install.getData().getLastPathSegment());
    }

    // updateType 1 hides the close button and makes the dialog not cancelable
    @Test
    public void forcedUpdateCannotBeClosed() {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Edited in place in the backend's live state before the screen asks. The dialog then
        // reads updateType 1.
        backend.state().getJSONObject("version").put("updateType", 1);
        Dialog dialog = updateDialog();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_cancel_dialog).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    // "1.1" is newer than the installed "1.0.0": the parts are compared, not the digits run together
    @Test
    public void shorterNewerVersionOffersUpdate() {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Joining the digits would give 11 against 100, so no update. Comparing part by part finds
        // 1 > 0 in the second part, so the dialog must show.
        backend.state().getJSONObject("version").put("version", "1.1");
        assertTrue(updateDialog().isShowing());
    }

    // refusing the storage permission shows mine_storage_denied and no update dialog
    @Test
    public void deniedStorageShowsNoDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the screen has asked for permission, then answers the request as denied,
        // using its own request code.
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast(context.getString(R.string.mine_storage_denied)));
        // Not only the update dialog: no dialog of any kind may have been shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
