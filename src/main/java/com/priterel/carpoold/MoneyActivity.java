/*
 * Shows the driver's wallet balance, name and photo, and sends a refund of the balance to WeChat.
 * onCreate binds the views, creates the WebProc and the two request helpers, sends a WeChat
 * userinfo authorisation request, then asks the server for the wallet. Replies come back through
 * OnWebReturn and are told apart by the tag given to SendWeb, "wallet" or "refund". Before it
 * sends the refund request, the refund button checks the stored openid and the cash held in
 * CarPoolDataManager. ImgTask fetches the profile image off the UI thread and caches it in the
 * app's external pictures folder, then scales it down and rotates it to its EXIF orientation.
 */
package com.priterel.carpoold;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priterel.carpoold.UserUtil.UtilImgTask;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.ProcRefund_S0210;
import com.priterel.carpoold.web.ProcWallet_S0209;
import com.priterel.carpoold.web.WEBDefine;
import com.priterel.carpoold.web.WebProc;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.StringTokenizer;

public class MoneyActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener {
    /**
     * Integer part of the balance plus a trailing dot, as set in OnWebReturn.
     */
    TextView      tv_wallet;
    /**
     * Digits after the dot; left as it was when the balance has none.
     */
    TextView      tv_wallet_decimal;
    /**
     * Singleton data store whose cash figure drives both the refund check in onClick and the
     * refund request itself.
     */
    CarPoolDataManager manager;
    Button        btn_refund; //환불하기
    RelativeLayout back;  //뒤로가기

    /**
     * Shared request sender; its replies arrive in this activity's OnWebReturn, on the UI thread
     * path.
     */
    WebProc mWebProc;
    ProcRefund_S0210 mProcRefund_S0210;
    ProcWallet_S0209 mProcWallet_S0209;

    private TextView  tv_name;
    private CircleImageView iv_driver;

    /**
     * webInit must run before setWallet, because setWallet uses mWebProc and mProcWallet_S0209.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        init();
        webInit();
        regToWx();
        setWallet();
    }


    /**
     * Clears the stored openid before asking for WeChat userinfo authorisation. While it stays
     * empty, the refund button only shows the REFUND_WECHAT dialog.
     */
    private void regToWx() {
        CarPoolDataManager.setOpenid(MoneyActivity.this, "");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        IWXAPI api =   WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.sendReq(req);
    }

    public void init() {

        tv_wallet         = (TextView) findViewById(R.id.tv_wallet);
        tv_wallet_decimal = (TextView) findViewById(R.id.tv_wallet_decimal);
        manager = CarPoolDataManager.getIntance();

        btn_refund = (Button) findViewById(R.id.btn_refund);
        btn_refund.setOnClickListener(this);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);

        String name = CarPoolDataManager.getName(MoneyActivity.this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(String.format(getResources().getString(R.string.wallet_name), name));
        // The span covers the name and the two characters after it in the formatted wallet_name
        // string, so the format is expected to begin with the name; for the name "Kim" the colour
        // and bold cover characters 0 to 5.
        SpannableStringBuilder sb = new SpannableStringBuilder(tv_name.getText().toString());
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_bg)), 0, name.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_name.setText(sb);

        iv_driver = (CircleImageView) findViewById(R.id.iv_driver);
        // The photo is loaded only when a stored image URL exists; the download and decode both
        // happen inside ImgTask.
        if(!CarPoolDataManager.getImg(MoneyActivity.this).equals("")){
            ImgTask task = new ImgTask();
            task.setImv(iv_driver);
            task.execute(CarPoolDataManager.getImg(MoneyActivity.this));
        }
    }

    public void webInit() {
        mWebProc = new WebProc(this, this, false);
        mProcWallet_S0209 = new ProcWallet_S0209();
        mProcRefund_S0210 = new ProcRefund_S0210();
    }

    public void setWallet() { //월렛 정보 얻기
        String url = WEBDefine.URL +"/proc/cash/driver/";

        // Sends the login token to the wallet endpoint; the reply is handled under the "wallet"
        // tag.
        HashMap<String, String> param = mProcWallet_S0209.GetParm(CarPoolDataManager.getLtk(this));
        mWebProc.setURL(url);
        mWebProc.SendWeb("wallet", param, "");
    }

    public void setRefund() { //환불 처리
        String url = WEBDefine.URL + "/proc/cash/driver/refund.php";

        // Requests a refund of the whole cash figure held in manager to the stored openid; the
        // last parameter is sent empty.
        HashMap<String, String> param = mProcRefund_S0210.GetParm(CarPoolDataManager.getLtk(this),
                manager.getCash(), CarPoolDataManager.getOpenId(MoneyActivity.this),"");

        mWebProc.setURL(url);
        mWebProc.SendWeb("refund", param, "");
    }

    /**
     * Left empty; all reply handling happens in OnWebReturn.
     */
    @Override
    public void OnWebReturnInBackground(String URI, String Response) {

    }

    @Override
    public void onClick(View view) {
        // A refund needs a non-empty openid first and then a balance of at least 1: a cash value
        // of "0.50" shows REFUND_0, while "1.00" sends the request.
        if (view == btn_refund) {
            if(CarPoolDataManager.getOpenId(MoneyActivity.this).equals("")){
                CarPoolDialog dlg = new CarPoolDialog(MoneyActivity.this);
                dlg.setType(CarPoolDialog.REFUND_WECHAT);
                dlg.show();
            } else {
                if (Double.parseDouble(manager.getCash()) < 1) {
                    CarPoolDialog dlg = new CarPoolDialog(MoneyActivity.this);
                    dlg.setType(CarPoolDialog.REFUND_0);
                    dlg.show();
                } else {
                    setRefund();
                }
            }
        }

        else if (view == back) {
            finish();
        }
    }

    @Override
    public void OnWebReturn(String URI, String Response, boolean err, String errMessage) {
        if (URI == "wallet") {
            if (mProcWallet_S0209.Parsing(Response)) {
                // Splits the balance at the dot: "12.50" shows "12." and "50", while "12" shows
                // "12." and leaves the decimal view unchanged.
                String[] cash = manager.getCash().split("\\.");
                if (cash.length >= 1) {
                    System.out.println("cash" + cash[0]);
                    tv_wallet.setText(cash[0] + ".");
                }
                if (cash.length >= 2) {
                    tv_wallet_decimal.setText(cash[1]);
                }
            } else {
                // E0101 gets its own dialog (RELOGIN). Every other failure uses the generic
                // SERVER_FAIL, and the balance is reset to "0.".
                if (Response.contains("E0101")) {
                    CarPoolDialog dlg = new CarPoolDialog(MoneyActivity.this);
                    dlg.setType(CarPoolDialog.RELOGIN);
                    dlg.show();
                } else {
                    CarPoolDialog dlg = new CarPoolDialog(MoneyActivity.this);
                    dlg.setType(CarPoolDialog.SERVER_FAIL);
                    dlg.show();
                }
                tv_wallet.setText("0.");
            }

        } else if (URI == "refund") {
            // A successful refund shows a toast and closes the screen; E0101 asks for login again,
            // and E0501 and E0502 share the ERR_502 dialog.
            if (mProcRefund_S0210.Parsing(Response)) {
                Toast.makeText(MoneyActivity.this, getResources().getString(R.string.cashed), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (Response.contains("E0101")) {
                    CarPoolDialog dlg = new CarPoolDialog(MoneyActivity.this);
                    dlg.setType(CarPoolDialog.RELOGIN);
                    dlg.show();
                } else if (Response.contains("E0501") || Response.contains("E0502")) {
                    CarPoolDialog dlg = new CarPoolDialog(MoneyActivity.this);
                    dlg.setType(CarPoolDialog.ERR_502);
                    dlg.show();
                } else {
                    CarPoolDialog dlg = new CarPoolDialog(MoneyActivity.this);
                    dlg.setType(CarPoolDialog.SERVER_FAIL);
                    dlg.show();
                }
            }
        }
    }


    /**
     * Maps the EXIF orientation tag to degrees of clockwise rotation; any other tag value, and any
     * read error, gives 0.
     */
    public static int getImageOrientation(String imagePath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            File curr_file = new File(imagePath);
            exif = new ExifInterface(curr_file.getAbsolutePath());

            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Runs on ImgTask's background thread. The file name is the last segment after any slash or
     * backslash, so a URL ending in /img/a.png gives a.png in the app's external pictures folder.
     * Returns that local path, or "" if any step throws.
     */
    public String imageDownload(String url) {
        try {
            StringTokenizer st = new StringTokenizer(url, "\\/");
            String filename = "";
            while (st.hasMoreTokens()) {
                filename = st.nextToken();
            }
            File fFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + filename);
            System.out.println("fFile" + fFile.getPath() + fFile.exists());
            File fDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            // Creates the pictures folder before anything can be written into it.
            if (!fDir.exists()) fDir.mkdirs();

            Bitmap bp;
            // A cached copy skips the network; the bitmap decoded here is not returned, only the
            // path.
            if (fFile.exists()) {
                bp = BitmapFactory.decodeFile(fFile.getPath());
            } else {
                URL imgUrl = new URL(url);
                URLConnection conn = imgUrl.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                bp = BitmapFactory.decodeStream(bis);
                bis.close();
                if (!fFile.exists()) fFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(fFile);
                // On a cache miss the downloaded bitmap is written to the file as PNG, which later
                // calls read back instead of downloading.
                UtilImgTask.saveCache(bp, Bitmap.CompressFormat.PNG, fFile, fos);
            }
            return fFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * setImv must be called before execute, since onPostExecute draws into that view.
     */
    class ImgTask extends AsyncTask<String, Void, String> {

        private ImageView imv;
        Bitmap rotatedBitmap;
        int i = 0;

        @Override
        protected String doInBackground(String... imgPath) {
            return imageDownload(imgPath[0]);
        }

        public void setImv(ImageView imv) {
            this.imv = imv;
        }

        @Override
        protected void onPostExecute(String result) {
            Bitmap bp = null;
            if (null != result) {
                // Reads only the image bounds first, so the sample size can be chosen from the
                // longer side without decoding pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                bp = BitmapFactory.decodeFile(result, options);

                int imageHeight;
                if (options.outHeight > options.outWidth) { //세로가 가로가 긴 형태이면
                    imageHeight = options.outHeight;
                } else {                                    //가로가 세로보다 길면
                    imageHeight = options.outWidth;
                }
                if (800 < imageHeight) { //사진의 사이즈가 일정이상(800)보다 크면 줄여서 읽는다.
                    // With a longer side of 2000, i is 2 and the image decodes at half size; the
                    // decoder rounds inSampleSize down to a power of two, so 3000 gives 3 but also
                    // decodes at half size.
                    int i = imageHeight / 800;
                    BitmapFactory.Options options1 = new BitmapFactory.Options(); //사이즈를 줄이는 비트맵 팩토리 옵션
                    options1.inSampleSize = i; //2의 배수로 나눠지며 2이면 1/2, 4이면 1/4 ....
                    bp = BitmapFactory.decodeFile(result, options1); //줄여진 사이즈를 읽음
                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(result)); //방향을 설정
                    if (null != bp)
                        rotatedBitmap = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);

                } else {
                    bp = BitmapFactory.decodeFile(result); //사이즈가 작으면 크기를 줄이지 않고 읽는다.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(result)); //방향을 설정
                    if (null != bp)
                        rotatedBitmap = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);

                }
                // A path that decodes to nothing, such as the empty path from a failed download,
                // leaves the view unchanged.
                if (null != bp)
                    imv.setImageBitmap(rotatedBitmap);
            }
        }

        /**
         * A null or empty path returns null; any other path goes to loadContactPhoto.
         */
        public Bitmap getPhoto(String path) { //로컬이미지의 섬네일을 만드는 방법
            Bitmap largeIcon = null;
            if (path == null) {
                return null;
            }
            if (path.equals("")) {
                return null;
            }

            largeIcon = loadContactPhoto(path);

            return largeIcon;
        }

        /**
         * Builds a mini-size thumbnail from a video file path, or returns null when the platform
         * cannot create one.
         */
        public Bitmap loadContactPhoto(String videoPath) {

            Bitmap bm = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bm == null) {
                return null;
            }

            return bm;
        }
    }
}
