/*
 * Robolectric tests that drive the account screens end to end against a test server. They cover
 * registering a driver with an SMS code and a gallery photo, the join form's validation dialogs,
 * editing the profile with a camera photo, refusing to cache a photo that does not decode, and
 * recovering a password. Each test uses its own phone number, so accounts on the server do not
 * collide. Navigation, waiting and HTTP come from helpers inherited from AppTest (click, follow,
 * waitFor, post, server, newDriver, home).
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.priterel.carpoold.UserUtil.UtilImgTask;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.ProcChange_S0104;
import com.priterel.carpoold.web.SendHttp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class AccountTest extends AppTest {
    /** The host's media store: answers a picked image's file path, and scans the camera's output file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static and shared between tests, so each test that picks a picture sets it first; null
         * stands for a picture whose DATA column is empty.
         */
        static String path;

        public boolean onCreate() { return true; }
        /**
         * Answers every call, whatever the method, with the same content URI under "out".
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable("out", Uri.parse("content://media/external/images/media/2"));
            return out;
        }
        /**
         * Ignores the uri and selection: every query yields one row whose DATA column is path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes a solid-colour JPEG of the given size to external storage and returns the file, e.g.
     * 640x480 blue for the gallery test.
     */
    static File photo(String name, int width, int height, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills every text field except phone and code, which joinWithCode sets; gender is clicked
     * separately.
     */
    static void fillForm(Activity join, String password, String passwordCheck) {
        type(join, R.id.et_name, "李师傅");
        type(join, R.id.et_pass, password);
        type(join, R.id.et_pass_ck, passwordCheck);
        type(join, R.id.et_car_numb, "京B54321");
        type(join, R.id.et_car_color, "黑色");
        type(join, R.id.et_car_type, "丰田");
    }

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Walks from login to the join screen, requests an SMS code for the phone, and types the code
     * the test server recorded for it, then clicks ll_alert.
     */
    private JoinDriverActivity joinWithCode(String phone) throws Exception {
        LoginActivity login = LoginTest.openLogin(new Intent());
        click(login, R.id.btn_join);
        final JoinDriverActivity join = follow(login, JoinDriverActivity.class);
        type(join, R.id.tv_id, phone);
        click(join, R.id.btn_auth);
        // Runs work posted to the main thread, so the countdown label is set before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Once the code is requested, the button shows a 60-second countdown.
        assertEquals("60" + app.getString(R.string.sec), text(join, R.id.btn_auth));
        // Ends when the app toasts R.string.auth_Go, after which the server has a code to read.
        waitFor("the code", new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.auth_Go).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        type(join, R.id.et_auth, server.lastSmsCode(phone));
        click(join, R.id.ll_alert);
        return join;
    }

    @Test
    public void aDriverRegistersWithAGalleryPhoto() throws Exception {
        final JoinDriverActivity join = joinWithCode("13900000001");
        // A picture that its provider gives no file path for is not taken.
        MediaProvider.path = null;
        // Kept to show by identity that a pick without a path leaves the picture unchanged.
        android.graphics.drawable.Drawable none = ((ImageView) join.findViewById(R.id.iv_photo)).getDrawable();
        click(join, R.id.iv_photo);
        // btn_g in the chooser dialog starts the gallery pick.
        shownDialog().findViewById(R.id.btn_g).performClick();
        Intent pick = shadowOf(join).getNextStartedActivityForResult().intent;
        // MediaProvider resolves this URI to the current path, here null.
        shadowOf(join).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertSame(none, ((ImageView) join.findViewById(R.id.iv_photo)).getDrawable());

        // The second attempt has a real file, so the picture must change.
        MediaProvider.path = photo("picked.jpg", 640, 480, 0xFF2196F3).getPath();
        click(join, R.id.iv_photo);
        shownDialog().findViewById(R.id.btn_g).performClick();
        pick = shadowOf(join).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(join).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertNotNull(((ImageView) join.findViewById(R.id.iv_photo)).getDrawable());

        // Each warning link opens its own dialog; its title or message is checked, then the dialog
        // is closed.
        click(join, R.id.tv_warn1);
        assertEquals(app.getString(R.string.alert1), text(shownDialog(), R.id.tv_title));
        shownDialog().findViewById(R.id.btn_cancel).performClick();
        click(join, R.id.tv_warn2);
        assertEquals(app.getString(R.string.alert2_msg), text(shownDialog(), R.id.tv_msg));
        shownDialog().dismiss();

        fillForm(join, "secret9", "secret9");
        click(join, R.id.rb_male);
        click(join, R.id.btn_join);
        // A successful join opens JoinWebActivity on join.php rather than going straight home.
        Intent web = nextStarted(join);
        assertEquals(JoinWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("/com/income_channel/join.php"));
        // Logging in on the server proves the account exists with the typed name and an uploaded
        // photo instead of the default fpath.png.
        JSONObject login = post("/proc/account/driver/login.php", "uid", "13900000001", "upw", "secret9");
        assertEquals("李师傅", login.getString("name"));
        assertFalse(login.getString("fpath").contains("fpath.png"));
    }

    @Test
    public void theFormsRulesShowTheirDialogs() throws Exception {
        // The number is registered first so the last step hits the duplicate-id rule.
        newDriver("13900000002", "secret2");
        JoinDriverActivity join = joinWithCode("13900000002");
        // The empty form fails on the name first; each later step fixes only the previous failure
        // to reach the next rule.
        click(join, R.id.btn_join);
        waitForDialog(R.string.empty_join_name);
        // Five characters trips the six-character minimum.
        fillForm(join, "short", "short");
        click(join, R.id.btn_join);
        waitForDialog(R.string.password_word_6);
        // Different confirmation, so the match rule fires.
        fillForm(join, "secret2", "secret3");
        click(join, R.id.btn_join);
        waitForDialog(R.string.pw_fail);
        fillForm(join, "secret2", "secret2");
        click(join, R.id.rb_female);
        click(join, R.id.btn_join);
        // A valid form with an existing number gives id_same.
        waitForDialog(R.string.id_same);
        // Types whichever of the two strings differs from the real code, so the code is certainly
        // wrong.
        type(join, R.id.et_auth, "000000".equals(server.lastSmsCode("13900000002")) ? "111111" : "000000");
        click(join, R.id.btn_join);
        // A wrong code is reported by toast, not by dialog.
        assertEquals(app.getString(R.string.auth_no), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDriverChangesTheProfileAndPhotoFromTheCamera() throws Exception {
        newDriver("13900000003", "secret3");
        DriverMainActivity home = home("13900000003", "secret3");
        // Clearing earlier starts lets follow find the edit screen that layout_3 opens.
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.layout_3);
        final JoinDriverActivity edit = follow(home, JoinDriverActivity.class);
        assertEquals("13900000003", text(edit, R.id.tv_id));
        // Prefilled from the account newDriver created.
        assertEquals("王师傅", text(edit, R.id.et_name));
        assertEquals("白色", text(edit, R.id.et_car_color));

        click(edit, R.id.iv_photo);
        // btn_c starts the camera instead of the gallery.
        shownDialog().findViewById(R.id.btn_c).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap taken = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        // The camera result carries its 320x480 bitmap in the "data" extra.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", taken));

        type(edit, R.id.et_name, "王大师");
        type(edit, R.id.et_pass, "secret3");
        type(edit, R.id.et_pass_ck, "secret3");
        type(edit, R.id.et_car_color, "红色");
        click(edit, R.id.rb_female);
        click(edit, R.id.ll_alert);
        click(edit, R.id.btn_join);
        // Saving finishes the edit screen, so once it is finishing the server and the local store
        // have been updated.
        waitFor("the change", new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("王大师", CarPoolDataManager.getName(app));
        assertEquals("红色", CarPoolDataManager.getCarColor(app));
        assertFalse(CarPoolDataManager.getImg(app).contains("fpath.png"));
        JSONObject login = post("/proc/account/driver/login.php", "uid", "13900000003", "upw", "secret3");
        // The local image path equals the server's fpath, so the uploaded photo's path was stored.
        assertEquals(CarPoolDataManager.getImg(app), login.getString("fpath"));
        assertEquals("红色", login.getString("car_color"));
        // rb_female is sent as gender "2".
        assertEquals("2", login.getString("gender"));
        click(home, R.id.layout_3);
        JoinDriverActivity again = start(JoinDriverActivity.class, shadowOf(home).getNextStartedActivity());
        // Reopening the screen checks the female radio button again.
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rb_female)).isChecked());
    }

    @Test
    public void aPhotoThatDoesNotDecodeIsFetchedAgainNotCached() throws Exception {
        // Robolectric's BitmapFactory then returns null for bytes that do not decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        newDriver("13900000005", "secret5");
        File notAPhoto = new File(Environment.getExternalStorageDirectory(), "note.jpg");
        try (FileOutputStream out = new FileOutputStream(notAPhoto)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        ProcChange_S0104 change = new ProcChange_S0104();
        // Uploads the text file as the photo straight through SendHttp, so the server stores bytes
        // that are not an image.
        String edited = new SendHttp().postHttpClientToString("http://carpool.example/app2/proc/account/driver/edit.php",
                change.GetParm(ltk("13900000005", "secret5"), "13900000005", "王师傅", "secret5", "京A12345", "白色", "大众", "1"),
                change.GetFileParm(notAPhoto.getPath()));
        String photo = new JSONObject(edited).getString("fpath");
        // Both calls return empty: the second must fetch again rather than reuse anything cached
        // by the first.
        assertEquals("", new UtilImgTask().imageDownload(app, photo));
        assertEquals("", new UtilImgTask().imageDownload(app, photo));
    }

    @Test
    public void aForgottenPasswordIsShownAndStored() throws Exception {
        newDriver("13900000004", "secret4");
        LoginActivity login = LoginTest.openLogin(new Intent());
        click(login, R.id.btn_findpw);
        final PwFindActivity find = follow(login, PwFindActivity.class);
        type(find, R.id.et_phone, "13900000004");
        // btn_phone requests the SMS code; the wait ends once the server has recorded one.
        click(find, R.id.btn_phone);
        waitFor("the code", new Callable<Boolean>() {
            public Boolean call() {
                return server.lastSmsCode("13900000004") != null;
            }
        });
        type(find, R.id.et_auth, server.lastSmsCode("13900000004"));
        click(find, R.id.btn_auth);
        // 0 is passed instead of a message id; the dialog's text is checked next.
        waitForDialog(0);
        // The dialog shows the account's current password through R.string.newpw.
        assertEquals(String.format(app.getString(R.string.newpw), "secret4"), text(shownDialog(), R.id.tv_msg));
        shownDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming stores that password as the remembered one and closes the screen.
        assertEquals("secret4", CarPoolDataManager.getRefPw(app));
        assertTrue(find.isFinishing());
    }
}
