/*
 * Shows an advertisement image whose URL or path arrives in the "fPath" intent extra and then
 * hands off to LoginActivity. getData starts an ImgTask, which calls the outer imageDownload off
 * the UI thread and puts the bitmap into iv_advertise. The close button becomes enabled three
 * seconds after onCreate, and the back key is ignored, so closing is the only way out. On close, a
 * ticked checkbox stores the "idx" extra through CarPoolDataManager before LoginActivity starts
 * and this screen finishes.
 */
package com.priterel.carpoold;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.priterel.carpoold.UserUtil.UtilImgTask;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class AdvertiseActivity extends AppCompatActivity implements View.OnClickListener {


    ImageView iv_advertise;
    CheckBox check_view;
    Button btn_close;

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * enableCloseRunnable runs there and can touch the button.
     */
    private Handler handler = new Handler();
    Runnable enableCloseRunnable = new Runnable() {
        @Override
        public void run() {
            btn_close.setEnabled(true);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise);
        getData();
        // getData runs first so btn_close is assigned before this runnable can fire 3000 ms later.
        handler.postDelayed(enableCloseRunnable, 3000);
    }

    private void getData() {
        // A null extra makes the StringTokenizer in imageDownload throw; the catch there returns
        // null, and the image view is left unchanged.
        String f_path = getIntent().getStringExtra("fPath");
        iv_advertise = findViewById(R.id.iv_advertise);
        ImgTask task = new ImgTask();
        task.setImv(iv_advertise);
        task.execute(f_path);
        check_view = findViewById(R.id.check_view);
        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if(v == btn_close){
            // The idx extra falls back to 0 when it is absent, and it is saved only when the
            // checkbox is ticked.
            if (check_view.isChecked()) CarPoolDataManager.setPrefAdvertise(this, getIntent().getIntExtra("idx", 0));
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * The empty body swallows the back key, so the user cannot skip the advertisement.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * setImv must be called before execute, because onPostExecute writes into imv on the UI
     * thread; a null bitmap leaves the view untouched.
     */
    class ImgTask extends AsyncTask<String, Void, Bitmap> {
        int i=0;
        private ImageView imv;

        @Override
        protected Bitmap doInBackground(String... params) {
            return imageDownload(params[0]);
        }

        public void setImv(ImageView a) {
            imv = a;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if(result != null) {
                imv.setImageBitmap(result);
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

    public Bitmap imageDownload(String sUrl) {
        try {
            // URL의 마지막 부분을 파일명으로 사용합니다.
            StringTokenizer sTokener = new StringTokenizer(sUrl, "\\/");
            String fName = "";
            while(sTokener.hasMoreTokens()) {
                fName = sTokener.nextToken();
            }
            File fFile = new File(Environment.getExternalStorageDirectory(), "/" + fName);
            System.out.println("fFile" + fFile.getPath() + fFile.exists());
            if(fFile.exists()) { // 이미 있다면 다시 다운로드 하지 않는다.
                return BitmapFactory.decodeFile(fFile.getPath());

            } else {
                // 이미지를 받아온다.
                URL imgUrl = new URL(sUrl);
                URLConnection ucon = imgUrl.openConnection();
                ucon.connect();
                BufferedInputStream bis = new BufferedInputStream(ucon.getInputStream());

                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                bis.close();

                // 해당 파일이 없다면 생성한다.
                if(!fFile.exists()) {
                    fFile.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(fFile);
                UtilImgTask.saveCache(bitmap, Bitmap.CompressFormat.JPEG, fFile, fos);
                // The freshly decoded bitmap is returned directly, so the first display does not
                // depend on reading the cache file back.
                return bitmap;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
