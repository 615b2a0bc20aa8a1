/*
 * Base screen for pages that share the navigation drawer: it keeps the screen on and provides
 * drawer navigation, the profile header and logout. setList wires the toolbar, drawer toggle and
 * menu rows, and must run before onStart, which fills et_name and iv_photo from values stored in
 * CarPoolDataManager. The profile photo is downloaded into the app's pictures directory by
 * ImgTask, then downsampled and rotated by its EXIF tag before display. Logout checks the shared
 * manager's state. It is blocked while catching. While seated, it asks for confirmation and sends
 * an end-call request through WebProc before returning to LoginActivity.
 */
package com.priterel.carpoold;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.carpoold.UserUtil.UtilImgTask;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.ProcEnd;
import com.priterel.carpoold.web.WEBDefine;
import com.priterel.carpoold.web.WebProc;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.StringTokenizer;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener {
    LinearLayout layout_1, layout_2, layout_3, layout_4, layout_5, layout_6, layout_7;
    RelativeLayout layout_logout;
    EditText et_name;
    CircleImageView iv_photo;
    ImageView iv_sound;
    TextView tv_ver;
    Bitmap bitmap;

    /**
     * Assigned in setList; the logout branch of onClick and setEnd both read it, so they rely on
     * setList having run.
     */
    CarPoolDataManager manager;

    /**
     * Created fresh in setEnd and read again in OnWebReturn to parse the "end" response.
     */
    ProcEnd mProcEnd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies to every subclass, keeping the display awake while one of these screens is
        // shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    String menu_name;
    TextView tv_bigtitle;
    /**
     * The given name is only stored; the big title always shows the same fixed text.
     */
    public void setMenu_name(String name){
        menu_name = name;
        tv_bigtitle = findViewById(R.id.tv_bigtitle);
        tv_bigtitle.setText("无忧闪拼");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only a non-empty stored name overwrites the text field; et_name comes from setList.
        if(!CarPoolDataManager.getName(this).equals("")){
            et_name.setText(CarPoolDataManager.getName(this));
        }

        // A stored photo URL starts an asynchronous load into iv_photo, which setList must already
        // have assigned.
        if(!CarPoolDataManager.getImg(this).equals("")){
            ImgTask imgTask = new ImgTask();
            imgTask.setImv(iv_photo);
            imgTask.execute(CarPoolDataManager.getImg(this));
        }

    }

    public void setList(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        manager = CarPoolDataManager.getIntance();

        // Triggers onCreateOptionsMenu, which returns false, so no options menu appears.
        invalidateOptionsMenu();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Brings the hamburger icon in line with the drawer's current open or closed state.
        toggle.syncState();


        layout_1 = findViewById(R.id.layout_1);
        layout_2 = findViewById(R.id.layout_2);
        layout_3 = findViewById(R.id.layout_3);
        layout_4 = findViewById(R.id.layout_4);
        layout_5 = findViewById(R.id.layout_5);
        layout_6 = findViewById(R.id.layout_6);
        layout_7 = findViewById(R.id.layout_7);
        layout_logout = findViewById(R.id.layout_logout);
        et_name = findViewById(R.id.et_name);
        iv_photo = findViewById(R.id.iv_photo);
        iv_sound = findViewById(R.id.iv_sound);

        layout_1.setOnClickListener(this);
        layout_2.setOnClickListener(this);
        layout_3.setOnClickListener(this);
        layout_4.setOnClickListener(this);
        layout_5.setOnClickListener(this);
        layout_6.setOnClickListener(this);
        layout_7.setOnClickListener(this);
        layout_logout.setOnClickListener(this);
        iv_sound.setOnClickListener(this);

        tv_ver = findViewById(R.id.tv_ver);

        tv_ver.setText(WEBDefine.VER);


    }

    /**
     * doInBackground returns a local file path rather than a bitmap, and onPostExecute decodes it
     * on the UI thread. A failed download yields an empty path, which passes the null check.
     * Decoding that path gives no bitmap, so the view stays as it was.
     */
    class ImgTask extends AsyncTask<String, Void, String> {
        int i=0;
        private ImageView imv;
        Bitmap rotatedBitmap;
        @Override
        protected String doInBackground(String... params) {
            return imageDownload(params[0]);
        }

        public void setImv(ImageView a) {
            imv = a;
        }

        @Override
        protected void onPostExecute(String path) {
            if(path != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // bitmap1 is still null after this call.
                options.inJustDecodeBounds = true;
                Bitmap bitmap1 = BitmapFactory.decodeFile(path, options);

                // 가로, 세로 중 긴 쪽의 길이
                int realWidth;
                if (options.outWidth > options.outHeight) {
                    realWidth = options.outWidth;
                } else {
                    realWidth = options.outHeight;
                }

                // The sample size is the integer ratio of the longer side to 800. For example, a
                // 2000x1500 photo gives 2000/800 = 2, so it is decoded at half size, about
                // 1000x750. A side of 800 or less is decoded at full size.
                if (800 < realWidth) {
                    int ratio = realWidth / 800;
                    options = new BitmapFactory.Options();
                    options.inSampleSize = ratio;
                    bitmap1 = BitmapFactory.decodeFile(path, options);
                    Matrix matrix = new Matrix();
                    // Rotating by the EXIF angle shows camera photos upright; the filter flag
                    // smooths the rotated pixels.
                    matrix.postRotate(getImageOrientation(path));
                    if (bitmap1 != null) {
                        rotatedBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
                    }
                } else {
                    bitmap1 = BitmapFactory.decodeFile(path);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(path));
                    if (bitmap1 != null) {
                        rotatedBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
                    }
                }

                // rotatedBitmap is built only when bitmap1 decoded, so this guard also keeps
                // rotatedBitmap non-null here.
                if(bitmap1 != null) imv.setImageBitmap(rotatedBitmap);
            }
        }



        public Bitmap getPhoto(String st) {
            if(st == null) {
                return null;
            } else {
                if(st.equals("")) {
                    return null;
                }

                return loadContactPhoto(st);
            }
        }

        public Bitmap loadContactPhoto(String vThumbnail) {
            Bitmap video = ThumbnailUtils.createVideoThumbnail(vThumbnail, MediaStore.Video.Thumbnails.MINI_KIND);

            if(video == null) {
                return null;
            }

            return video;

        }
    }

    /**
     * Uses the same naming rule as a last path token, but caches inside the app-specific external
     * pictures directory, which is created if missing. New downloads are saved as PNG. The method
     * returns the file path for ImgTask to decode, and returns an empty string when anything
     * throws.
     */
    public String imageDownload(String sUrl) {
        try {
            // URL의 마지막 부분을 파일명으로 사용합니다.
            StringTokenizer sTokener = new StringTokenizer(sUrl, "\\/");
            String fName = "";
            while(sTokener.hasMoreTokens()) {
                fName = sTokener.nextToken();
            }
            File fFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + fName);
            System.out.println("fFile" + fFile.getPath() + fFile.exists());


            File dirs = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            if(!dirs.exists()) {
                dirs.mkdirs();
            }
            if(fFile.exists()) { // 이미 있다면 다시 다운로드 하지 않는다.
                BitmapFactory.decodeFile(fFile.getPath());
                return fFile.getPath();

            } else {
                // 이미지를 받아온다.
                URL imgUrl = new URL(sUrl);
                URLConnection ucon = imgUrl.openConnection();
                ucon.connect();
                BufferedInputStream bis = new BufferedInputStream(ucon.getInputStream());

                Bitmap bitmap2 = BitmapFactory.decodeStream(bis);
                bis.close();

                // 해당 파일이 없다면 생성한다.
                if(!fFile.exists()) {
                    fFile.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(fFile);
                UtilImgTask.saveCache(bitmap2, Bitmap.CompressFormat.PNG, fFile, fos);
                return fFile.getPath();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void onClick(View v) {
        // The first drawer row and the sound icon both open NoticeActivity.
        if(v == layout_1 ||v == iv_sound){

            DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
            dl.closeDrawer(Gravity.START);

            Intent intent = new Intent(this, NoticeActivity.class);
            // With CLEAR_TOP plus SINGLE_TOP, an existing instance of the target in the task is
            // brought forward and receives the intent, and the activities above it are removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if(v == layout_2){
            DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
            dl.closeDrawer(Gravity.START);

            Intent intent = new Intent(this, MoneyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if(v == layout_5){
            DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
            dl.closeDrawer(Gravity.START);

            Intent intent = new Intent(this, Money2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if(v == layout_3){
            DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
            dl.closeDrawer(Gravity.START);

            Intent intent = new Intent(this, JoinDriverActivity.class);
            // Only CLEAR_TOP is set here, so an existing JoinDriverActivity is finished and
            // recreated with the "change" extra instead of being reused.
            intent.putExtra("change", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else if(v == layout_4){
            DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
            dl.closeDrawer(Gravity.START);

            Intent intent = new Intent(this, ReviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if(v == layout_6){
            DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
            dl.closeDrawer(Gravity.START);

            Intent intent = new Intent(this, DriverEventActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if(v == layout_7){
            DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
            dl.closeDrawer(Gravity.START);

            Intent intent = new Intent(this, UseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if(v == layout_logout){
            DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
            dl.closeDrawer(Gravity.START);

            // Logout while catching is refused outright: the dialog is shown and nothing else
            // happens.
            if(manager.getIscatch()){
                CarPoolDialog dialog = new CarPoolDialog(this);
                dialog.setType(CarPoolDialog.CATCHING);
                dialog.show();
                return;
            }

            // While seated, logout waits for the user's confirmation in a non-cancelable dialog.
            // It then flags the manager and sends the end-call request, and navigation happens
            // only after OnWebReturn succeeds.
            if(manager.getIsSit()){
                CarPoolDialog dialog = new CarPoolDialog(this);
                dialog.setType(CarPoolDialog.SIT_UN);
                dialog.setCancelable(false);
                dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.setLogout(true);
                        setEnd();
                    }
                });
                dialog.show();
                return;
            }else{
                // With no active catch or seat, the app returns to login at once, passing
                // logout=true.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("logout", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees for 90, 180 and 270. Every other value, a
     * missing tag, or an IOException while reading gives 0, which means no rotation.
     */
    public static int getImageOrientation(String imagePath){
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }


        } catch (IOException e) {
        }
        return rotate;
    }


    /**
     * Posts the login token and the current call index to the calling_fin endpoint under the
     * request id "end"; the reply arrives in OnWebReturn.
     */
    public void setEnd(){
        WebProc webProc = new WebProc(this, this, false);

        mProcEnd = new ProcEnd();

        String url = WEBDefine.URL + "/app/proc/driver/calling_fin.php";
        HashMap<String, String> parms = mProcEnd.GetParm(CarPoolDataManager.getLtk(this), manager.getIdx_call());
        webProc.setURL(url);
        webProc.SendWeb("end", parms, "");
    }

    @Override
    public void OnWebReturn(String strID, String strResult, boolean bResult, String strErrCode) {
        // Only a response that parses successfully clears the stored call index and sends the user
        // to login with the logout flag. Otherwise the current screen stays.
        if(strID == "end"){
            if(mProcEnd.Parsing(strResult)){
                manager.setIdx_call("");

                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("logout", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Background results need no handling here.
     */
    @Override
    public void OnWebReturnInBackground(String strID, String strResult) {

    }
}
