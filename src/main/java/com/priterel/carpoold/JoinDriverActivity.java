/*
 * Runs the driver sign-up form and, when started with the "change" extra set to true, the form for
 * editing an existing driver's details. init wires the views and, in edit mode, fills them from
 * CarPoolDataManager and starts ImgTask to download and show the stored profile picture. onClick
 * validates the form and calls setJoin, setChange or setSMS, which all send through the single
 * WebProc; its replies come back to OnWebReturn, which branches on the tag each send used. fpath
 * carries the photo to upload from onActivityResult and createThumbnail into the send methods.
 * auth_num holds the SMS code fetched after setSMS and is cleared whenever the phone field
 * changes.
 */
package com.priterel.carpoold;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.priterel.carpoold.UserUtil.UtilImgTask;
import com.priterel.carpoold.dialog.AlertDialog;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.dialog.PictureDialog;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.services.SetImage;
import com.priterel.carpoold.web.ProcChange_S0104;
import com.priterel.carpoold.web.ProcJoin_S0102;
import com.priterel.carpoold.web.ProcSMS_S0107;
import com.priterel.carpoold.web.WEBDefine;
import com.priterel.carpoold.web.WebProc;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Acts as the click listener for most views and as the result listener for the one WebProc, so
 * every request reply arrives in OnWebReturn and is told apart only by its tag string.
 */
public class JoinDriverActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener {
    RelativeLayout back;
    CircleImageView iv_photo;
    TextView tv_top;
    EditText et_id, et_name, et_pass, et_pass_ck, et_car_numb, et_car_color, et_car_type, et_auth, et_recommand;
    LinearLayout ll_alert, ll_auth, ll_recommand;
    TextView alert1, alert2;
    ToggleButton cb_alert;
    RadioButton rb_male, rb_female;

    Button btn_join, btn_auth;
    /**
     * Path of the last photo taken or picked; onActivityResult sets it before deciding whether the
     * file must be shrunk.
     */
    String tempPictuePath_1;
    /**
     * Path of the image to upload with the form; while it stays empty, setJoin and setChange send
     * the text fields without a file part.
     */
    String fpath = "";
    /**
     * Read from the launching intent; true selects edit mode, which skips SMS authentication and
     * calls setChange instead of setJoin.
     */
    boolean change;
    /**
     * Read from the "nogender" extra; while true, both the system back key and the on-screen back
     * view show a toast instead of leaving.
     */
    boolean isGender = false;

    WebProc mWebProc;
    ProcJoin_S0102 mProcJoinS0102;
    ProcChange_S0104 mProcChangeS0104;
    ProcSMS_S0107 mProcSMSS0107;
    CarPoolDataManager manager;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int TAKE_CAMERA = 1;
    public static final int TAKE_GALLERY = 2;

    /**
     * Code expected in et_auth. It is null until the first SMS reply, and equals(null) is false,
     * so no typed code can pass before a code has been fetched.
     */
    String auth_num;
    Handler mHandler = new Handler();
    /**
     * Seconds left before the auth button is re-enabled; btn_auth resets it to 60 before each
     * countdown.
     */
    int time = 60;
    /**
     * Each run shows the remaining seconds, decrements them and posts itself again one second
     * later. Starting from 60, the label reads 60, 59 … 1; on the run that finds 0, the button
     * label is restored and the button is enabled again.
     */
    Runnable countdown = new Runnable() {
        @Override
        public void run() {
            if (time > 0) {

                btn_auth.setText(time + getString(R.string.sec));
                time--;
                mHandler.postDelayed(countdown, 1000);
            } else {
                btn_auth.setText(getString(R.string.auth_get));
                btn_auth.setEnabled(true);
                // Drops any queued copy of this runnable so the one-second loop ends here.
                mHandler.removeCallbacks(countdown);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.actvity_joindriver);
        init();
        webInit();
    }

    public void init() {
        // The shared data manager instance; OnWebReturn later reads the auth number, image URL and
        // gender from it.
        manager = CarPoolDataManager.getIntance();
        back = (RelativeLayout) findViewById(R.id.back);
        iv_photo = (CircleImageView) findViewById(R.id.iv_photo);
        tv_top = (TextView) findViewById(R.id.tv_top);
        et_id = (EditText) findViewById(R.id.tv_id);
        et_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit of the phone number discards the fetched code, so a code sent for one
                // number cannot be used after the number changes; the user must request a new one.
                auth_num = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ll_alert = (LinearLayout) findViewById(R.id.ll_alert);
        ll_alert.setOnClickListener(this);
        ll_auth = (LinearLayout) findViewById(R.id.ll_auth);
        ll_recommand = (LinearLayout) findViewById(R.id.ll_recommand);
        alert1 = (TextView) findViewById(R.id.tv_warn1);
        alert2 = (TextView) findViewById(R.id.tv_warn2);
        // The two warning labels are underlined so they look tappable; onClick opens a dialog for
        // each.
        alert1.setPaintFlags(alert1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        alert2.setPaintFlags(alert2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        cb_alert = (ToggleButton) findViewById(R.id.cb_alert);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the earlier state, this sequence leaves male checked and female
                // unchecked, so the two buttons stay mutually exclusive.
                rb_female.setChecked(true);
                rb_male.setChecked(true);
                rb_female.setChecked(false);
            }
        });
        rb_female = (RadioButton) findViewById(R.id.rb_female);
        rb_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the male handler: it ends with female checked and male unchecked.
                rb_male.setChecked(true);
                rb_male.setChecked(false);
                rb_female.setChecked(true);
            }
        });
        et_name = (EditText) findViewById(R.id.et_name);
        et_pass = (EditText) findViewById(R.id.et_pass);
        et_pass_ck = (EditText) findViewById(R.id.et_pass_ck);
        et_car_numb = (EditText) findViewById(R.id.et_car_numb);
        et_car_color = (EditText) findViewById(R.id.et_car_color);
        et_car_type = (EditText) findViewById(R.id.et_car_type);
        et_auth = (EditText) findViewById(R.id.et_auth);
        et_recommand = (EditText) findViewById(R.id.et_recommand);

        btn_join = (Button) findViewById(R.id.btn_join);
        btn_auth = (Button) findViewById(R.id.btn_auth);

        alert1.setOnClickListener(JoinDriverActivity.this);
        alert2.setOnClickListener(JoinDriverActivity.this);
        iv_photo.setOnClickListener(JoinDriverActivity.this);
        btn_join.setOnClickListener(JoinDriverActivity.this);
        btn_auth.setOnClickListener(JoinDriverActivity.this);
        back.setOnClickListener(JoinDriverActivity.this);

        Intent intent = getIntent();
        // Both extras default to false, which gives the plain sign-up form with back navigation
        // allowed.
        change = intent.getBooleanExtra("change", false);
        isGender = intent.getBooleanExtra("nogender", false);
        if (change) {
            // Edit mode hides the SMS code and recommender rows, because the change path neither
            // checks a code nor sends a recommender.
            ll_auth.setVisibility(View.GONE);
            ll_recommand.setVisibility(View.GONE);
            et_id.setText(CarPoolDataManager.getRefID(this));
            et_name.setText(CarPoolDataManager.getName(this));
            // The ID field is made unfocusable so the stored ID sent with setChange cannot be
            // edited.
            et_id.setFocusable(false);
            et_pass.setText(CarPoolDataManager.getRefPw(this));
            et_pass_ck.setText(CarPoolDataManager.getRefPw(this));
            et_car_numb.setText(CarPoolDataManager.getCarNumb(this));
            et_car_color.setText(CarPoolDataManager.getCarColor(this));
            et_car_type.setText(CarPoolDataManager.getCarType(this));
            // Gender is stored as "1" for male and "2" for female; any other value leaves both
            // buttons unchecked, so setChange will refuse to send until one is picked.
            if (CarPoolDataManager.getIntance().getGender().equals("2")) {
                rb_male.setChecked(false);
                rb_female.setChecked(true);
            } else if (CarPoolDataManager.getIntance().getGender().equals("1")) {
                rb_male.setChecked(true);
                rb_female.setChecked(false);
            } else {
                rb_male.setChecked(false);
                rb_female.setChecked(false);
            }
            tv_top.setText(R.string.change);
            // Only a non-empty stored image URL starts the download, which runs in ImgTask off the
            // main thread.
            if (!CarPoolDataManager.getImg(this).equals("")) {

                new ImgTask().execute(CarPoolDataManager.getImg(this));
            }


            btn_join.setText(R.string.change_btn);
        }
    }

    @Override
    public void onBackPressed() {
        // Blocks leaving the screen while isGender is set, showing the gender prompt instead.
        if (isGender) {
            Toast.makeText(this, getString(R.string.sel_gender), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    public void webInit() {
        // Creates one request helper shared by all three requests; this activity is passed as both
        // the context and the result listener.
        mWebProc = new WebProc(this, this, false);
        mProcJoinS0102 = new ProcJoin_S0102();
        mProcChangeS0104 = new ProcChange_S0104();
        mProcSMSS0107 = new ProcSMS_S0107();


    }

    /**
     * Collects the form fields, turns the radio state into "1" or "2", builds the request map with
     * ProcJoin_S0102 and posts it to the registration endpoint under the tag "join_driver".
     */
    public void setJoin() {
        String id = et_id.getText().toString();
        String name = et_name.getText().toString();
        String pass = et_pass.getText().toString();
        String car_numb = et_car_numb.getText().toString();
        String color = et_car_color.getText().toString();
        String type = et_car_type.getText().toString();
        String gender = "";
        String recommand = et_recommand.getText().toString();

        // With neither gender chosen the method shows a toast and returns before any request is
        // built.
        if (!rb_male.isChecked() && !rb_female.isChecked()) {
            Toast.makeText(this, getString(R.string.sel_gender), Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (rb_male.isChecked()) {
                gender = "1";
            } else
                gender = "2";
        }

        String url = WEBDefine.URL + "/proc/account/driver/regist.php";
        HashMap<String, String> a = mProcJoinS0102.GetParm(id, name, pass, car_numb, color, type, gender, recommand);
        // A photo path makes the request carry a second map from GetFileParm, which is passed to
        // the four-argument SendWeb.
        if (!fpath.equals("")) {
            HashMap<String, String> b = mProcJoinS0102.GetFileParm(fpath);
            mWebProc.setURL(url);
            mWebProc.SendWeb("join_driver", a, b, "");
        } else {
            mWebProc.setURL(url);
            mWebProc.SendWeb("join_driver", a, "");
        }

        // The car number is stored locally as soon as the request is sent, before the server has
        // replied.
        CarPoolDataManager.setCarNumb(this, car_numb);
    }

    /**
     * Builds the edit request like setJoin, but adds the stored login token from getLtk, sends no
     * recommender and posts to the edit endpoint under the tag "change_driver".
     */
    public void setChange() {

        String id = et_id.getText().toString();
        String name = et_name.getText().toString();
        String pass = et_pass.getText().toString();
        String car_numb = et_car_numb.getText().toString();
        String color = et_car_color.getText().toString();
        String type = et_car_type.getText().toString();
        String gender = "";

        if (!rb_male.isChecked() && !rb_female.isChecked()) {
            Toast.makeText(this, getString(R.string.sel_gender), Toast.LENGTH_SHORT).show();
            return;
        } else {

            if (rb_male.isChecked()) {
                gender = "1";
            } else
                gender = "2";
        }

        String url = WEBDefine.URL + "/proc/account/driver/edit.php";
        HashMap<String, String> a = mProcChangeS0104.GetParm(CarPoolDataManager.getLtk(this), id, name, pass, car_numb, color, type, gender);

        if (!fpath.equals("")) {
            HashMap<String, String> b = mProcChangeS0104.GetFileParm(fpath);
            mWebProc.setURL(url);
            mWebProc.SendWeb("change_driver", a, b, "");
        } else {
            mWebProc.setURL(url);
            mWebProc.SendWeb("change_driver", a, "");
        }

        // Car number, colour and type are saved at send time; name, password, image and gender are
        // saved only after a successful reply in OnWebReturn.
        CarPoolDataManager.setCarNumb(this, car_numb);
        CarPoolDataManager.setCarColor(this, color);
        CarPoolDataManager.setCarType(this, type);
    }

    /**
     * Asks the server to send an SMS code to the number in the ID field; the reply comes back
     * under the tag "sms".
     */
    public void setSMS() {
        String url = WEBDefine.URL + "/proc/utl/sms_sender.php";
        HashMap<String, String> a = mProcSMSS0107.GetParm(et_id.getText().toString());
        mWebProc.setURL(url);
        mWebProc.SendWeb("sms", a, "");
    }

    @Override
    public void onClick(View v) {
        if (v == iv_photo) {
            PictureDialogShow();
        } else if (v == btn_join) {
            // The sign-up path checks, in order: the consent toggle, a non-empty code, the code
            // matching auth_num, then each field. The first failure shows its dialog or toast, and
            // setJoin runs only after every check passes.
            if (!change) {
                if (cb_alert.isChecked()) {
                    if (!et_auth.getText().toString().equals("")) {
                        if (et_auth.getText().toString().equals(auth_num)) {
                            if (et_id.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_PHONE);
                                a.show();
                            } else if (et_name.getText().toString().trim().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_NAME);
                                a.show();
                            } else if (et_pass.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_PW);
                                a.show();
                            } else if (et_pass.getText().toString().length() < 6) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.MIN_PASSWORD_NOT);
                                a.show();
                            } else if (et_pass_ck.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_PW_CK);
                                a.show();
                            } else if (et_car_numb.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_CAR_NUMB);
                                a.show();
                            } else if (et_car_color.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_CAR_COLOR);
                                a.show();
                            } else if (et_car_type.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_CAR_TYPE);
                                a.show();
                            } else if (et_pass.getText().toString().equals(et_pass_ck.getText().toString())) {
                                setJoin();
                            } else {

                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.PW_FAIL);
                                a.show();
                            }
                        } else {
                            Toast.makeText(this, R.string.auth_no, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.auth_ok, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.unchecked), Toast.LENGTH_SHORT).show();
                }
            } else {
                // The edit path runs the same field checks as sign-up but without any SMS code;
                // the consent toggle must still be checked.
                if (cb_alert.isChecked()) {
                    if (cb_alert.isChecked()) {
                        if (et_id.getText().toString().equals("")) {
                            CarPoolDialog a = new CarPoolDialog(this);
                            a.setType(CarPoolDialog.NO_PHONE);
                            a.show();
                        } else {
                            if (et_name.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_NAME);
                                a.show();
                            } else if (et_pass.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_PW);
                                a.show();
                            } else if (et_pass.getText().toString().length() < 6) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.MIN_PASSWORD_NOT);
                                a.show();
                            } else if (et_pass_ck.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_PW_CK);
                                a.show();
                            } else if (et_car_numb.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_CAR_NUMB);
                                a.show();
                            } else if (et_car_color.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_CAR_COLOR);
                                a.show();
                            } else if (et_car_type.getText().toString().equals("")) {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.NO_CAR_TYPE);
                                a.show();
                            } else if (et_pass.getText().toString().equals(et_pass_ck.getText().toString())) {
                                setChange();
                            } else {
                                CarPoolDialog a = new CarPoolDialog(this);
                                a.setType(CarPoolDialog.PW_FAIL);
                                a.show();
                            }


                        }
                    } else {

                        Toast.makeText(this, getResources().getString(R.string.unchecked), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.unchecked), Toast.LENGTH_SHORT).show();
                }
            }

        } else if (v == ll_alert) {
            // Tapping anywhere on the consent row flips the toggle.
            cb_alert.setChecked(!cb_alert.isChecked());
        } else if (v == back) {
            if (isGender) {
                Toast.makeText(this, getString(R.string.sel_gender), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } else if (v == btn_auth) {
            // A code is requested only when a phone number is entered. The button is disabled and
            // the countdown starts at once, and the button becomes usable again only when the
            // countdown ends, whatever the server replies.
            if (!et_id.getText().toString().equals("")) {
                btn_auth.setEnabled(false);
                time = 60;
                mHandler.post(countdown);
                setSMS();
            } else {
                Toast.makeText(this, R.string.enter_phone, Toast.LENGTH_SHORT).show();
            }
        } else if (v == alert1) {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle(R.string.alert1);
            dialog.setMessage(R.string.alert1_msg);
            dialog.show();
        } else if (v == alert2) {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle(R.string.alert2);
            dialog.setMessage(R.string.alert2_msg);
            dialog.show();
        }
    }

    /**
     * Chooses the side createThumbnail scales to 240: true for landscape images (height), false
     * otherwise (width). onActivityResult sets it just before each call.
     */
    boolean isH = false;

    /**
     * Writes the image, scaled so that its chosen side becomes 240 pixels, as a JPEG at quality
     * 100 to filePath + fileName. For example, 4000x3000 with isH true gives 320x240, and
     * 3000x4000 with isH false gives 240x320.
     */
    public void createThumbnail(Bitmap image, String filePath, String fileName) {

        File thumbnailFile = null;

        // Creates the target folder if it is missing, so the file can be created inside it.
        File Thumnail = new File(filePath);
        if (!Thumnail.exists()) {
            Thumnail.mkdirs();
        }

        thumbnailFile = new File(filePath + fileName);
        OutputStream out = null;
        try {
            int h, w;
            h = image.getHeight();
            w = image.getWidth();

            thumbnailFile.createNewFile();
            out = new FileOutputStream(thumbnailFile);

            Bitmap thumb;

            if (isH) {
                // The ratio is computed in double before the cast; integer division of 240 by the
                // height would give 0 for any height above 240.
                thumb = Bitmap.createScaledBitmap(image, (int) (w * (240 / (double) h)), 240, true);
            } else {
                thumb = Bitmap.createScaledBitmap(image, 240, (int) (h * (240 / (double) w)), true);
            }


            thumb.compress(Bitmap.CompressFormat.JPEG, 100, out); // 100에 저장할 압축률 넣기

        } catch (Exception e) {
            e.printStackTrace();

        } finally { // 파일 핸들러 닫기

            try {
                out.close();
                // After the stream closes, fpath is pointed at temp.png, the file name every
                // caller passes, so the upload uses the scaled copy.
                fpath = Environment.getExternalStorageDirectory() + "/temp.png";
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private BitmapFactory.Options getBitmapSize(File f) {

        //비트맵 크기 알아내기
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
        // outHeight without loading pixels, which keeps large photos out of memory.
        options.inJustDecodeBounds = true;
        final BitmapFactory.Options op = options;
        BitmapFactory.decodeFile(f.getAbsolutePath(), op);

        return op;
    }

    /**
     * Offers camera or gallery. The camera is told to write its picture to temp.png, and each
     * choice returns to onActivityResult with its own request code.
     */
    public void PictureDialogShow() {
        PictureDialog p_dialog = new PictureDialog(this);
        p_dialog.setbtnClickListener(new PictureDialog.btnClickListener() {
            @Override
            public void onButton1() {
                Intent intent = new Intent();
                // The same temp.png is later overwritten by createThumbnail, so the full-size
                // capture is replaced by its scaled copy.
                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/temp.png"));

                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, TAKE_CAMERA);
            }

            @Override
            public void onButton0() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent, TAKE_GALLERY);
            }
        });
        p_dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SetImage setImage = new SetImage();
        // Any result other than RESULT_OK, including a cancel, leaves fpath and the preview
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_CAMERA) {

                File f = new File(Environment.getExternalStorageDirectory() + "/temp.png");
                Log.d("크기", "" + f.length());
                Bitmap bitmap;

                // When no intent data comes back, the picture is read from temp.png, the file the
                // camera was asked to write.
                if (data == null) {
                    tempPictuePath_1 = f.getPath();
                    setImage.setAlbumImageDrawble(tempPictuePath_1, iv_photo);
                    fpath = tempPictuePath_1;
                    // 크기 구하기
                    BitmapFactory.Options op = getBitmapSize(f);

                    // The shorter side decides: a landscape image is compared by height and any
                    // other by width, against 240. Only images whose shorter side exceeds 240 are
                    // scaled; for example, 320x200 is uploaded as is. A square image takes the
                    // portrait branch.
                    if (op.outWidth > op.outHeight) { // 가로형

                        if (op.outHeight > 240) {
                            isH = true;
                            // 큰거
                            bitmap = BitmapFactory.decodeFile(tempPictuePath_1);
                            // 240 으로 만들어버리기 (외부저장소 폴더, 폴더에 만들기)
                            createThumbnail(bitmap, Environment
                                    .getExternalStorageDirectory().getPath(), "/temp.png");
                        } else {
                            // 작은거
                            fpath = tempPictuePath_1;
                        }
                    } else { // 세로형

                        if (op.outWidth > 240) {
                            isH = false;
                            // 큰거
                            bitmap = BitmapFactory.decodeFile(tempPictuePath_1);
                            // 240 으로 만들어버리기
                            createThumbnail(bitmap, Environment
                                    .getExternalStorageDirectory().getPath(), "/temp.png");
                        } else {
                            // 작은거
                            fpath = tempPictuePath_1;
                        }
                    } // 크기 구하기

                } else {

                    // Here the preview and the thumbnail use the bitmap from the intent's "data"
                    // extra, while the size test below still reads the bounds of temp.png.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    tempPictuePath_1 = f.getPath();
                    setImage.setCameraImageDrawable(bitmap, iv_photo, tempPictuePath_1);
                    fpath = tempPictuePath_1;
                    // 크기 구하기
                    BitmapFactory.Options op = getBitmapSize(f);

                    if (op.outWidth > op.outHeight) { // 가로형

                        if (op.outHeight > 240) {
                            isH = true;
                            // 240 으로 만들어버리기 (외부저장소 폴더, 폴더에 만들기)
                            createThumbnail(bitmap, Environment
                                    .getExternalStorageDirectory().getPath(), "/temp.png");
                        } else {
                            // 작은거
                            fpath = tempPictuePath_1;
                        }
                    } else { // 세로형

                        if (op.outWidth > 240) {
                            isH = false;
                            // 240 으로 만들어버리기
                            createThumbnail(bitmap, Environment
                                    .getExternalStorageDirectory().getPath(), "/temp.png");
                        } else {
                            // 작은거
                            fpath = tempPictuePath_1;
                        }
                    } // 크기 구하기
                }

            } else if (requestCode == TAKE_GALLERY) {//앨범에서 가져오기
                // A gallery pick returns a content URI, which getRealPathFromURI turns into a file
                // path through the MediaStore data column.
                Uri currImageURI = data.getData();//이미지의 정보를 가지고 있는 변수 currImageURI
                tempPictuePath_1 = getRealPathFromURI(currImageURI);
                // A picture whose provider gives no file path is not taken.
                if (tempPictuePath_1 == null) return;

                File f = new File(tempPictuePath_1);
                // Integer division logs whole megabytes, so any file under 1 MB logs as 0MB.
                Log.d("크기", "" + f.length() / 1024 / 1024 + "MB");
                setImage.setAlbumImageDrawble(tempPictuePath_1, iv_photo);

                // 크기 구하기
                BitmapFactory.Options op = getBitmapSize(f);

                if (op.outWidth > op.outHeight) { // 가로형

                    // Same rule as the camera branch: a landscape picture taller than 240 is
                    // scaled to a height of 240 and written to temp.png.
                    if (op.outHeight > 240) { // 높이가 240보다 크면,
                        isH = true;
                        // 큰거
                        Bitmap bitmap = BitmapFactory.decodeFile(tempPictuePath_1);
                        // 240 으로 만들어버리기 (외부저장소 폴더, 폴더에 만들기)
                        createThumbnail(bitmap, Environment
                                .getExternalStorageDirectory().getPath(), "/temp.png");
                    } else {
                        // 작은거
                        fpath = tempPictuePath_1;
                    }
                } else { // 세로형

                    // Portrait or square pictures wider than 240 are scaled to a width of 240.
                    if (op.outWidth > 240) { // 너비가 240보다 크면,
                        isH = false;
                        // 큰거
                        Bitmap bitmap = BitmapFactory.decodeFile(tempPictuePath_1);
                        // 240 으로 만들어버리기
                        createThumbnail(bitmap, Environment
                                .getExternalStorageDirectory().getPath(), "/temp.png");
                    } else {
                        // 작은거
                        fpath = tempPictuePath_1;
                    }
                } // 크기 구하기

            }
        } else {
            System.out.println("camera return error");
        }
    }

    /**
     * Queries only the data column for the URI, moves to the first row and returns that row's file
     * path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void OnWebReturn(String TAG, String result, boolean len, String fpath) {
        if (TAG == "join_driver") {
            if (len) {
                // On a successful parse the temp photo is deleted, and the screen is replaced by
                // JoinWebActivity opened at the URL the parser extracted.
                if (mProcJoinS0102.Parsing(result)) {
                    File f = new File(Environment.getExternalStorageDirectory() + "/temp.png");
                    if (f.exists()) {
                        f.delete();
                    }
                    Toast.makeText(this, getResources().getString(R.string.joined), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(this, JoinWebActivity.class);
                    intent.putExtra("url", mProcJoinS0102.url);
                    startActivity(intent);
                    finish();
                }
            } else {

                // A failed sign-up reply is searched for error codes: "E0102" shows the ID_SAME
                // dialog and "E0104" shows ERR_104; any other failure shows nothing.
                if (result.contains("E0102")) {
                    CarPoolDialog a = new CarPoolDialog(this);
                    a.setType(CarPoolDialog.ID_SAME);
                    a.show();

                } else if (result.contains("E0104")) {
                    CarPoolDialog a = new CarPoolDialog(this);
                    a.setType(CarPoolDialog.ERR_104);
                    a.show();

                }
            }

        } else if (TAG == "change_driver") {
            if (len) {
                // A successful edit stores the new name, password and image URL, and the gender in
                // the same "1"/"2" codes init reads back; a failed parse shows SERVER_FAIL.
                if (mProcChangeS0104.Parsing(result)) {
                    File f = new File(Environment.getExternalStorageDirectory() + "/temp.png");
                    if (f.exists()) {
                        f.delete();
                    }
                    Toast.makeText(this, getResources().getString(R.string.changed), Toast.LENGTH_SHORT).show();
                    CarPoolDataManager.setName(this, et_name.getText().toString());
                    CarPoolDataManager.setRefPw(this, et_pass.getText().toString());
                    CarPoolDataManager.setImg(this, manager.getImg_url());
                    manager.setGender(rb_male.isChecked() ? "1" : "2");

                    finish();
                } else {
                    CarPoolDialog a = new CarPoolDialog(this);
                    a.setType(CarPoolDialog.SERVER_FAIL);
                    a.show();
                }

            }
        } else if (TAG == "sms") {
            // Success shows a toast; the two error codes each show their own toast.
            if (mProcSMSS0107.Parsing(result)) {
                Toast.makeText(this, R.string.auth_Go, Toast.LENGTH_SHORT).show();
                auth_num = manager.getAuth_numb();
            } else if (result.contains("E0121")) {

                Toast.makeText(this, R.string.auth_err, Toast.LENGTH_SHORT).show();

            } else if (result.contains("E0122")) {

                Toast.makeText(this, R.string.auth_over, Toast.LENGTH_SHORT).show();
            }
            // Whatever the reply, auth_num is reloaded from the manager, so it holds whatever code
            // the manager has at this point.
            auth_num = manager.getAuth_numb();


        }
    }

    /**
     * No background work is done for any request.
     */
    @Override
    public void OnWebReturnInBackground(String TAG, String fpath) {

    }

    /**
     * Downloads an image once and caches it in the app's pictures folder under the last segment of
     * its URL, splitting on both slash and backslash. For example, a URL ending in /img/p1.jpg is
     * cached as p1.jpg. It returns the cached file path, or "" if any step throws.
     */
    public String imageDownload(String mUrl) {
        try {
            URL url = null;
            StringTokenizer st = new StringTokenizer(mUrl, "\\/");
            String id = "";
            while (st.hasMoreTokens()) {
                id = st.nextToken();
            }

            File fFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "/" + id);

            System.out.println("fFile" + fFile.getPath() + fFile.exists());
            File path = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "/");
            if (!path.exists()) {
                path.mkdirs();
            }

            // An existing cached file is reused and no network request is made.
            if (fFile.exists()) {
                BitmapFactory.decodeFile(fFile.getPath());
            } else {
                url = new URL(mUrl);
                URLConnection conn = url.openConnection();
                conn.connect();

                InputStream is = new BufferedInputStream(conn.getInputStream());
                Bitmap bm = BitmapFactory.decodeStream(is);
                is.close();

                if (!fFile.exists()) {
                    fFile.createNewFile();
                }

                OutputStream os = new FileOutputStream(fFile);
                // The downloaded image is saved through UtilImgTask.saveCache in PNG format,
                // whatever the source format.
                UtilImgTask.saveCache(bm, Bitmap.CompressFormat.PNG, fFile, os);

            }
            return fFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    class ImgTask extends AsyncTask<String,Void,String> {

        private ImageView imv;
        int sampleSize = 0 ;
        Bitmap rotatedBitmap ;
        @Override
        protected String doInBackground(String... strings) {

            // Runs off the main thread, so the network download does not block the UI.
            String fFile = imageDownload(strings[0]);
            return fFile;

        }

        @Override
        protected void onPostExecute(String strings) {
            // Reads the bounds first and takes the longer side. If it exceeds 800, the image is
            // decoded with inSampleSize set to longer / 800, using integer division: 3000 gives 3,
            // and 1700 gives 2. The bitmap is then rotated by the EXIF angle before it is shown.
            if (strings != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(strings, opts);
                Bitmap image;
                int maxHeight = opts.outHeight;
                if(opts.outWidth>opts.outHeight){
                    maxHeight = opts.outWidth;
                }
                // 긴 변이 800보다 크면 축소해서 읽기

                int scale = 800;

                // A longer side of exactly 800 or less is decoded at full size.
                if (scale < maxHeight) {

                    int imgScale = maxHeight / scale;
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inSampleSize = imgScale;
                    image = BitmapFactory.decodeFile(strings, op);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(strings));
                    if (image != null) {
                        rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    }
                } else {
                    image = BitmapFactory.decodeFile(strings);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(strings));
                    if (image != null) {
                        rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    }
                }
                // If decoding failed, image is null and the preview is left unchanged.
                if (image != null) {
                    iv_photo.setImageBitmap(rotatedBitmap);
                }
            }

        }


        public Bitmap getPhoto(String path) {
            if (path == null) {
                return null;

            }
            if (path.equals(""))
                return null;

            Bitmap result = loadContactPhoto(path);

            return result;
        }

        public Bitmap loadContactPhoto(String file) {
            Bitmap imageBitmap = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.MINI_KIND);

            if (imageBitmap == null) {
                return null;
            }
            return imageBitmap;

        }
    }


    /**
     * Converts the EXIF orientation tag to degrees for a clockwise rotation. Only the 90, 180 and
     * 270 rotation values map to a non-zero angle; normal, flipped or missing tags, and files that
     * cannot be read, give 0.
     */
    public static int getImageOrientation(String imagePath) {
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
            e.printStackTrace();
        }
        return rotate;
    }
}
