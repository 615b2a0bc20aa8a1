/*
 * Shows the driver's coin wallet: a header with the user's name and photo, the balance split into
 * whole and decimal parts, and a list of money items. onCreate binds the views, creates the web
 * client and requests the balance. OnWebReturn parses the "wallet2" reply into the data manager
 * and fills the views and adapter from it. The profile photo is fetched on a background task and
 * cached in the app's external pictures folder. It is downsampled when its longest side is over
 * 800 px and rotated by its EXIF orientation before display.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.carpoold.UserUtil.UtilImgTask;
import com.priterel.carpoold.adapter.MoneyAdapter;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.items.MoneyItem;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.ProcMoney_S0211;
import com.priterel.carpoold.web.WEBDefine;
import com.priterel.carpoold.web.WebProc;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Money2Activity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener{

    TextView tv_wallet, tv_wallet_decimal;
    CarPoolDataManager manager;
    WebProc mWebProc;
    ProcMoney_S0211 mProcMoney_S0211;
    RelativeLayout back;
    MoneyAdapter adapter;
    /**
     * The list bound to the adapter, replaced by the manager's list after each successful reply.
     */
    private ArrayList<MoneyItem> alMoney = new ArrayList<>();
    ListView list;
    private TextView tv_name;
    private CircleImageView iv_driver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money2);
        init();
        webInit();
        setWallet();
    }

    public void init() {
        tv_wallet=(TextView) findViewById(R.id.tv_wallet);
        tv_wallet_decimal=(TextView) findViewById(R.id.tv_wallet_decimal);
        manager = CarPoolDataManager.getIntance();
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        String name = CarPoolDataManager.getName(Money2Activity.this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(String.format(getResources().getString(R.string.wallet_name), name));
        SpannableStringBuilder ssb3 = new SpannableStringBuilder(tv_name.getText().toString());
        // Colors and bolds the first name.length()+2 characters of the formatted text, so a
        // 3-character name styles characters 0 to 5. The formatted string must be at least that
        // long.
        ssb3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_bg)), 0, name.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb3.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_name.setText(ssb3);
        iv_driver = (CircleImageView) findViewById(R.id.iv_driver);
        // The photo task runs only when a stored image URL is present.
        if (!CarPoolDataManager.getImg(Money2Activity.this).equals("")) {
            ImgTask task = new ImgTask();
            task.setImv(iv_driver);
            task.execute(CarPoolDataManager.getImg(Money2Activity.this));
        }
        list = (ListView) findViewById(R.id.list);
        // The adapter starts with the empty list and is refilled in OnWebReturn.
        adapter = new MoneyAdapter(Money2Activity.this, alMoney);
        list.setAdapter(adapter);
    }

    public void webInit() {
        mWebProc = new WebProc(this, this, false);
        mProcMoney_S0211 = new ProcMoney_S0211();
    }

    public void setWallet() {
        // Posts the login-token parameters to the driver coin endpoint. The reply comes back in
        // OnWebReturn under the id "wallet2".
        String protocol = WEBDefine.URL + "/proc/cash/driver/coin.php";
        HashMap<String, String> param = mProcMoney_S0211.GetParm(CarPoolDataManager.getLtk(Money2Activity.this));
        mWebProc.setURL(protocol);
        mWebProc.SendWeb("wallet2", param, "");
    }

    @Override
    public void onClick(View v) {
        if (v==back) {
            finish();
        }
    }

    @Override
    public void OnWebReturnInBackground(String strFuncID, String strRet) {

    }
    @Override
    public void OnWebReturn(String strFuncID, String strRet, boolean isFailed, String Orgstr) {
        // Only the wallet reply is handled here.
        if (strFuncID == "wallet2") {
            if (mProcMoney_S0211.Parsing(strRet)) {

                // "12.50" shows as "12." and "50". Without a dot, only the whole part is set and
                // the decimal view keeps its old text.
                String[] strTmp = manager.getCash2().split("\\.");
                if (strTmp.length >=1) {
                    System.out.println("cash" + strTmp[0]);
                    tv_wallet.setText(strTmp[0]+".");
                }
                if (strTmp.length>=2) {
                    tv_wallet_decimal.setText(strTmp[1]);

                }
                // Parsing filled the manager's money list. The adapter takes it before the list
                // view refreshes.
                alMoney = manager.getAlMoney();
                adapter.setItem(alMoney);
                adapter.notifyDataSetChanged();

            } else {
                // E0101 shows RELOGIN, and any other failure SERVER_FAIL. Both reset only the
                // whole part to "0.".
                if (strRet.contains("E0101")) {
                    CarPoolDialog dialog = new CarPoolDialog(Money2Activity.this);
                    dialog.setType(CarPoolDialog.RELOGIN);
                    dialog.show();
                    tv_wallet.setText("0.");
                } else {
                    CarPoolDialog dialog = new CarPoolDialog(Money2Activity.this);
                    dialog.setType(CarPoolDialog.SERVER_FAIL);
                    dialog.show();
                    tv_wallet.setText("0.");

                }
            }
        }
    }
    /**
     * Fetches or reuses the cached photo off the main thread, then decodes it and sets it on the
     * view given by setImv. setImv must be called before execute.
     */
    class ImgTask extends AsyncTask<String ,Void,String> {
        int index=0;
        Bitmap rotatedBitmap;
        private ImageView imv;
        @Override
        protected String doInBackground(String... params) {
            // imageDownload returns "" on failure, not null, so onPostExecute still decodes.
            // Decoding "" yields null, and the view is left unchanged.
            String path = imageDownload(params[0]);
            return path;
        }

        public void setImv(ImageView imv) {
            this.imv = imv;
        }

        @Override
        protected void onPostExecute(String result) {

            if(result!=null) {
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the dimensions and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result, options);

                int width = options.outWidth;
                int height = options.outHeight;
                int th = 800;
                int maxSize = height;
                if(width > height)
                    maxSize = width;
                Matrix matrix;

                // Samples only when the longest side exceeds 800 px. For 2000x1500, sampleSize is
                // 2000/800 = 2, so the decoder reads about 1000x750. Images of 800 px or less
                // decode at full size.
                if (th < maxSize) {
                    int sampleSize = maxSize / th;

                    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                    bfOptions.inSampleSize = sampleSize;
                    bitmap = BitmapFactory.decodeFile(result, bfOptions);
                    matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(result));
                    if(bitmap != null)
                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,	true);
                } else {
                    bitmap = BitmapFactory.decodeFile(result);
                    matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(result));
                    if(bitmap != null)
                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,	true);
                }

                // rotatedBitmap is set only when bitmap decoded, so this check keeps a null from
                // reaching the view.
                if(bitmap != null){
                    imv.setImageBitmap(rotatedBitmap);
                }


            }
        }

        /**
         * Returns null for a null or empty path. Otherwise it returns a mini video thumbnail from
         * loadContactPhoto.
         */
        public Bitmap getPhoto(String data) {
            Bitmap bitmap =null;
            if(data==null)
                return bitmap;
            if(data.equals(""))
                return bitmap;
            return  loadContactPhoto(data);
        }
        public Bitmap loadContactPhoto(String data) {
            // createVideoThumbnail returns null when no frame can be read.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data, MediaStore.Images.Thumbnails.MINI_KIND);
            if(bitmap==null)
            {
                return null;
            }

            return bitmap;
        }
    }
    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees for Matrix.postRotate. Any other value,
     * including the mirrored ones, and a read error give 0.
     */
    public static int getImageOrientation(String imagePath){
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile
                    .getAbsolutePath());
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

    /**
     * Returns a local path for the image at imgurl and downloads only when no file of the same
     * name is cached. Any exception makes it return "".
     */
    public String imageDownload(String imgurl){
        String retpath = "";
        try{
            // the last path segment of the URL is used as the local file name
            StringTokenizer s = new StringTokenizer(imgurl,"\\/");
            String tmp="";
            while(s.hasMoreTokens())
                tmp=s.nextToken();
            File fFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES ), "/"+ tmp);
            System.out.println("fFile"+fFile.getPath()+fFile.exists());
            File rootDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES ), "/");
            if(!rootDir.exists())
            {
                rootDir.mkdirs();
            }
            Bitmap bitmap;
            if(fFile.exists())
            {
                // This decoded bitmap is not returned, because the caller decodes the path again
                // itself.
                bitmap = BitmapFactory.decodeFile(fFile.getPath());
            }
            else{
                URL url = new URL(imgurl);
                URLConnection conection = url.openConnection();
                conection.connect();

                // download the file
                InputStream input = new BufferedInputStream(conection.getInputStream());
                // The image is decoded in memory and then handed to saveCache with PNG format. The
                // cached file is therefore written as PNG whatever the source format.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();

                if(!fFile.exists())
                    fFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(fFile);
                UtilImgTask.saveCache(bitmap, Bitmap.CompressFormat.PNG, fFile, fos);
            }
            retpath = fFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return retpath;
    }
}
