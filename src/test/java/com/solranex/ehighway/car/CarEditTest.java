/*
 * Robolectric tests for the car editor and its single-photo picker, run against the fake backend
 * held by AppTestBase. Each editor test signs in, builds CarEditActivity through edit, and fills
 * the owner name. It then drives the custom plate keyboard, picks both licence photos and taps the
 * bind button. The bind result is checked in the activity result and in backend.state(). The
 * picker tests fill a fake media store through the Media provider and lay out
 * ChooseSinglePicActivity's list so its rows can be clicked. They then check that the chosen image
 * comes back as JPEG bytes in the "cutImg" extra.
 */
package com.solranex.ehighway.car;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.mycar.CarDetailActivity;
import com.solranex.ehighway.activity.mycar.CarEditActivity;
import com.solranex.ehighway.photo.activity.ChooseSinglePicActivity;
import com.solranex.ehighway.vo.CarInfoItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarEditTest extends AppTestBase {

    /**
     * Set by edit and destroyed after each test; it stays null in tests that never call edit, such
     * as the picker tests.
     */
    private ActivityController<CarEditActivity> controller;

    /**
     * Signs in before the activity is built and grants storage read, so the screen starts signed
     * in and its photo picker can read images. The name is typed after setup(), so it replaces
     * whatever the activity filled in, as editKeepsOldPhotos relies on. A null plate leaves the
     * plate field as the activity set it.
     */
    private CarEditActivity edit(Intent intent, String name, String plate) {
        signIn();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(CarEditActivity.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.tv_name)).setText(name);
        if (plate != null) {
            ((EditText) controller.get().findViewById(R.id.tv_plate_number)).setText(plate);
        }
        return controller.get();
    }

    /**
     * Tears down the editor that edit built, so no test ends with it still running.
     */
    @After
    public void destroyEditor() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Finds the plate keyboard as the last child of the content root. A null return means no
     * keyboard is attached, which is how plateKeyboard checks that the done key hides it.
     */
    private static KeyboardView keyboard(Activity a) {
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof KeyboardView ? (KeyboardView) last : null;
    }

    /**
     * getOnKeyboardActionListener is protected on KeyboardView, so it is reached by reflection.
     * Each label fires every key whose label text matches, with that key's first code. A label
     * that matches no key fires nothing, and keys without a label compare as the text "null".
     */
    private static void press(KeyboardView kv, String... labels) {
        KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(kv, "getOnKeyboardActionListener");
        for (String label : labels) {
            for (Keyboard.Key key : kv.getKeyboard().getKeys()) {
                if (label.equals(String.valueOf(key.label))) {
                    listener.onKey(key.codes[0], key.codes);
                }
            }
        }
    }

    /**
     * The code of the first key; the tests use it to tell which layout is on screen.
     */
    private static int firstKey(KeyboardView kv) {
        return kv.getKeyboard().getKeys().get(0).codes[0];
    }

    /**
     * Renders a blank bitmap of the given size as JPEG at quality 90 and closes the stream, so
     * callers may pass a fresh FileOutputStream.
     */
    private static void writeImage(OutputStream out, int width, int height) throws IOException {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Clicks a photo slot and checks that it opens the picker with the expected request code, 0
     * for the first slot and 1 for the second. It then plays the picker's answer with a 60x40 JPEG
     * in "cutImg".
     */
    private static void pickPhoto(CarEditActivity a, int view, int request) throws IOException {
        a.findViewById(view).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ChooseSinglePicActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        writeImage(jpeg, 60, 40);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("cutImg", jpeg.toByteArray()));
    }

    /**
     * Glide may show a TransitionDrawable while it cross-fades, so in that case its layer 1, the
     * incoming image, is checked for a Glide bitmap.
     */
    private static boolean loaded(ImageView view) {
        Drawable shown = view.getDrawable();
        return (shown instanceof TransitionDrawable ? ((TransitionDrawable) shown).getDrawable(1) : shown) instanceof GlideBitmapDrawable;
    }

    @Test // plate typed on the plate keyboard, both photos uploaded as Files0/Files1, then addCar.do binds the car
    public void bindsNewCar() throws IOException {
        // No intent means a new car; the plate is left empty so it is typed on the keyboard below.
        CarEditActivity a = edit(null, "赵敏", null);
        a.findViewById(R.id.tv_plate_number).performClick();
        press(keyboard(a), "京", "N", "3", "C", "2", "1", "0", "完成");
        pickPhoto(a, R.id.upload_1, 0);
        pickPhoto(a, R.id.upload_2, 1);
        a.findViewById(R.id.btn_register).performClick();
        waitFor(a::isFinishing);
        // isFirst comes back as 1 here; -1 is only the default used if the extra is missing.
        assertEquals(CarEditActivity.CAR_EDITED, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("isFirst", -1));
        JSONArray uploads = backend.state().getJSONArray("uploads");
        // Index 0 is the seed car, so the newly bound one is at index 1.
        JSONObject car = backend.state().getJSONArray("cars").getJSONObject(1);
        assertEquals("京N3C210", car.getString("plateNumber"));
        String[] pages = {"drivingLicenseMainPage", "drivingLicenseSecondPage"};
        // Upload i must have field Files<i>, and its path, prefixed with the server base, must be
        // the car's matching licence page.
        for (int i = 0; i < 2; i++) {
            assertEquals("Files" + i, uploads.getJSONObject(i).getString("field"));
            assertTrue(uploads.getJSONObject(i).getString("path").startsWith("upload/2/"));
            assertEquals("http://www.carservice.example:8888/" + uploads.getJSONObject(i).getString("path"), car.getString(pages[i]));
        }
    }

    @Test // no system keyboard; provinces first, letters after the first character, at most 8, delete back to provinces, WJ, done; a WJ plate binds
    public void plateKeyboard() throws IOException {
        CarEditActivity a = edit(null, "王五", null);
        EditText plate = a.findViewById(R.id.tv_plate_number);
        // Input type 0 means no system keyboard opens on this field.
        assertEquals(0, plate.getInputType());
        plate.performClick();
        KeyboardView kv = keyboard(a);
        // 3009 is the first key code of the province layout; after one province character the
        // layout switches and its first code is 1.
        assertEquals(3009, firstKey(kv));
        press(kv, "晋");
        assertEquals(1, firstKey(kv));
        // Nine keys follow the province, but the plate holds at most 8 characters, so "7" and "Z"
        // are dropped, giving 晋A123456.
        press(kv, "A", "1", "2", "3", "4", "5", "6", "7", "Z");
        assertEquals("晋A123456", plate.getText().toString());
        // Eight deletes clear all 8 characters, and the empty plate brings the province layout
        // back.
        for (int i = 0; i < 8; i++) {
            press(kv, "删除");
        }
        assertEquals(3009, firstKey(kv));
        press(kv, "WJ", "1", "2", "3", "4", "5");
        assertEquals("WJ12345", plate.getText().toString());
        press(kv, "完成");
        assertNull(keyboard(a));
        pickPhoto(a, R.id.upload_1, 0);
        pickPhoto(a, R.id.upload_2, 1);
        a.findViewById(R.id.btn_register).performClick();
        waitFor(a::isFinishing);
        assertEquals("WJ12345", backend.state().getJSONArray("cars").getJSONObject(1).getString("plateNumber"));
    }

    @Test // a second editor opened over one with its keyboard up (push, car list, "添加") shows its own keyboard
    public void secondEditorShowsItsOwnKeyboard() {
        // The first editor is left with its keyboard up while a second editor is built on top of
        // it.
        edit(null, "赵敏", null).findViewById(R.id.tv_plate_number).performClick();
        // The second controller is not stored in the controller field, so it is destroyed here
        // rather than by destroyEditor.
        ActivityController<CarEditActivity> second = Robolectric.buildActivity(CarEditActivity.class).setup();
        second.get().findViewById(R.id.tv_plate_number).performClick();
        assertNotNull(keyboard(second.get()));
        second.destroy();
    }

    @Test // a missing photo or a short plate is refused here, a plate bound already by the server with its tip
    public void incompleteOrRefusedBind() throws IOException {
        // 晋A12345 is the seed car's plate, which the server then refuses at the last step.
        CarEditActivity a = edit(null, "张伟", "晋A12345");
        // Only the first photo is picked, so the first bind is refused before any request.
        pickPhoto(a, R.id.upload_1, 0);
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("证件信息填写不全", ShadowToast.getTextOfLatestToast());
        pickPhoto(a, R.id.upload_2, 1);
        ((EditText) a.findViewById(R.id.tv_plate_number)).setText("晋A1234");
        // The toast is reset so that the next assertion sees a toast raised by this tap and not
        // the earlier one.
        ShadowToast.reset();
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("证件信息填写不全", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.tv_plate_number)).setText("晋A12345");
        a.findViewById(R.id.btn_register).performClick();
        // With a valid plate the request goes out, and the server's refusal shows its tip while
        // the screen stays open.
        waitForToast("绑定失败，您已绑定该车辆");
        assertFalse(a.isFinishing());
    }

    @Test // editing shows the car with its photos, and may keep the photos
    public void editKeepsOldPhotos() {
        JSONObject car = backend.state().getJSONArray("cars").getJSONObject(0);
        // The seed car goes through JSON into a CarInfoItem, as the detail screen passes it.
        CarInfoItem item = JSON.parseObject(car.toJSONString(), CarInfoItem.class);
        CarEditActivity a = edit(new Intent().putExtra(CarDetailActivity.CAR_INFO, item), "李四", null);
        assertEquals("晋A12345", ((TextView) a.findViewById(R.id.tv_plate_number)).getText().toString());
        // Both licence images must finish loading before the bind, or the old photos would not be
        // there to keep.
        for (int image : new int[]{R.id.upload_1, R.id.upload_2}) {
            ImageView view = a.findViewById(image);
            waitFor(() -> loaded(view));
        }
        a.findViewById(R.id.btn_register).performClick();
        waitFor(a::isFinishing);
        assertEquals(CarEditActivity.CAR_EDITED, shadowOf(a).getResultCode());
        // The held seed JSON is read after the bind to check the new owner name and that both
        // licence URLs are unchanged.
        assertEquals("李四", car.getString("ownerName"));
        assertEquals(item.getDrivingLicenseMainPage() + item.getDrivingLicenseSecondPage(),
                car.getString("drivingLicenseMainPage") + car.getString("drivingLicenseSecondPage"));
    }

    // The device's media store: a row per image file.
    public static class Media extends ContentProvider {
        /**
         * Filled by picker before the picker screen is built, one entry per image the store
         * reports.
         */
        final List<File> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (File file : files) {
                rows.addRow(new Object[]{file.getPath(), "Camera"});
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Two images are written into the cache: a.jpg at 1600x900 and b.jpg at 300x200. Only the
     * given permissions are granted. The list is measured and laid out at 1000x2000, so view
     * holders exist for findViewHolderForAdapterPosition.
     */
    private RecyclerView picker(Media media, String... permissions) throws IOException {
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            media.files.add(new File(context.getCacheDir(), name));
        }
        writeImage(new FileOutputStream(media.files.get(0)), 1600, 900);
        writeImage(new FileOutputStream(media.files.get(1)), 300, 200);
        shadowOf(context).grantPermissions(permissions);
        RecyclerView rv = Robolectric.buildActivity(ChooseSinglePicActivity.class).setup().get().findViewById(R.id.rv_choose_single);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private static void assertReturnsJpeg(RecyclerView rv, int width, int height) {
        Activity a = (Activity) rv.getContext();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        byte[] bytes = shadowOf(a).getResultIntent().getByteArrayExtra("cutImg");
        // The first two bytes must be 0xFF 0xD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
        Bitmap picked = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(width + "x" + height, picked.getWidth() + "x" + picked.getHeight());
    }

    @Test // a camera tile and the device's images; a picked one comes back as JPEG, its longest side cut to 800
    public void picksADeviceImage() throws IOException {
        RecyclerView rv = picker(Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Three rows: the camera tile at position 0 and one row for each of the two files.
        assertEquals(3, rv.getAdapter().getItemCount());
        // Position 1 is a.jpg at 1600x900; its longest side is cut to 800, and 900*800/1600 gives
        // 450, so 800x450 is expected.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertReturnsJpeg(rv, 800, 450);
    }

    @Test // the camera tile asks for a capture into a file, played here by the test, and returns that shot
    public void takesACameraShot() throws IOException {
        RecyclerView rv = picker(Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Position 0 is the camera tile; CAMERA is granted as well for this test.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult capture = shadowOf((Activity) rv.getContext()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.solranex.ehighway.fileprovider/camera/" + output.getLastPathSegment(), output.toString());
        // The test writes the shot into the cache's camera folder, under the URI's last path
        // segment, and then returns RESULT_OK with no data. At 640x480 its longest side is under
        // 800, so it comes back unscaled.
        writeImage(new FileOutputStream(new File(context.getCacheDir(), "camera/" + output.getLastPathSegment())), 640, 480);
        shadowOf((Activity) rv.getContext()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertReturnsJpeg(rv, 640, 480);
    }
}
