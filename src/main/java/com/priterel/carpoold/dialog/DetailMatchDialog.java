/*
 * Shows a pop-up with one match's details (photo, name, time, headcount, start, destination and
 * pay) and lets the user end the match, cancel it, or dial its phone number. The constructor fills
 * every text view at once. When the photo URL is non-empty, it also starts ImgTask. ImgTask's
 * background step calls imageDownload, which returns a local file path: either an existing file in
 * the app's external Pictures directory or a newly downloaded and saved one. Back on the UI
 * thread, onPostExecute decodes that file, downsamples it if large, rotates it by
 * getImageOrientation's EXIF angle and shows it in the photo view.
 */
package com.priterel.carpoold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterel.carpoold.R;
import com.priterel.carpoold.UserUtil.UtilImgTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class DetailMatchDialog extends Dialog implements View.OnClickListener{
    Context mContext;

    CircleImageView iv_photo;

    TextView tv_name, tv_time, tv_people, tv_start, tv_destinaiton, tv_pay;

    Button btn_end, btn_cancel, btn_phone;

    /**
     * Constructor arguments are kept so the end button can pass them unchanged to DetailEndDialog.
     */
    String url;
    String name;
    String time;
    String people;
    String start;
    String destination;
    String pay;
    String phone;

    public DetailMatchDialog(@NonNull Context context, String url, String name, String time, String people, String start, String destination, String pay, String phone) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_detail_match);

        iv_photo = findViewById(R.id.iv_photo);

        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);
        tv_people = findViewById(R.id.tv_people);
        tv_start = findViewById(R.id.tv_start);
        tv_destinaiton = findViewById(R.id.tv_destinaiton);
        tv_pay = findViewById(R.id.tv_pay);

        btn_end = findViewById(R.id.btn_end);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_phone = findViewById(R.id.btn_call);

        this.url = url;
        this.name = name;
        this.time = time;
        this.people = people;
        this.start = start;
        this.destination = destination;
        this.pay = pay;
        this.phone = phone;

        // url must not be null here. An empty URL skips the download, so the photo view keeps
        // whatever the layout gives it.
        if(!url.equals(""))
            new ImgTask().execute(url);

        tv_name.setText(name);
        // Time, start and destination get a bullet prefix; people and pay get a unit suffix.
        tv_time.setText("● "+time);
        tv_people.setText(people+"명");
        tv_start.setText("● "+start);
        tv_destinaiton.setText("● "+destination);
        tv_pay.setText(pay+"원");


        btn_end.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_end) {
            // The end dialog is shown with the same details before this one is dismissed, so the
            // user never sees an empty screen between them.
            DetailEndDialog detailEndDialog = new DetailEndDialog(mContext, url, name, time, people, start, destination, pay, phone, false);
            detailEndDialog.show();
            dismiss();
        } else if (view == btn_cancel) {
            // Shows a confirmation dialog on top and leaves this dialog open behind it.
            CheckAlertDialog cardialog = new CheckAlertDialog(mContext);
            cardialog.setPositiveButton(new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });
            cardialog.show();
        } else if(view == btn_phone){
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
            mContext.startActivity(intent);
        }
    }

    /**
     * Called on ImgTask's background thread because it may open a network connection. Returns the
     * local path of the image, or an empty string if any step throws.
     */
    public String imageDownload(String imgURL) {
        try {
            StringTokenizer st = new StringTokenizer(imgURL, "\\/");
            String temp="";
            while ( st.hasMoreTokens() ) {
                temp = st.nextToken();
            }

            File fFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/"+temp);
            System.out.println("fFile"+fFile.getPath()+fFile.exists());

            // Makes sure the Pictures directory exists before a new file is created in it.
            File fFolder = new File(
                    mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");

            if (!fFolder.exists()) {
                fFolder.mkdirs();
            }
            Bitmap bm;

            // A file that is already present counts as a cache hit, and no network request is
            // made.
            if(fFile.exists())
            {
                bm = BitmapFactory.decodeFile(fFile.getPath());
            }
            else
            {
                URL img_url = new URL(imgURL);
                URLConnection urlConnection = img_url.openConnection();
                urlConnection.connect();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                bm = BitmapFactory.decodeStream(in);
                in.close();

                if(!fFile.exists()) {
                    fFile.createNewFile();
                }

                // The downloaded bitmap is passed to UtilImgTask.saveCache with PNG as the format,
                // whatever format the source used.
                FileOutputStream fos = new FileOutputStream(fFile);
                UtilImgTask.saveCache(bm, Bitmap.CompressFormat.PNG, fFile, fos);
            }
            return fFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs imageDownload off the UI thread and applies the decoded result to iv_photo when it
     * finishes.
     */
    class ImgTask extends AsyncTask<String, Void, String> {
        private ImageView imv;
        int i = 0;

        /**
         * Holds the decoded and rotated image; if decoding yields nothing it stays null, and the
         * photo view is left unchanged.
         */
        Bitmap bitmap;

        @Override
        protected String doInBackground(String... strUrl) {
            String url = strUrl[0];
            String savefilePath = "";

            savefilePath = imageDownload(url) ;

            return savefilePath;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                // A bounds-only decode reads width and height without allocating pixels, so
                // checking the size costs no bitmap memory.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result,options);
                int imgSize = options.outHeight;

                if(options.outWidth>options.outHeight)
                    imgSize = options.outWidth;

                // When the longer side exceeds 800, the sample size is the integer ratio. A
                // 2000-pixel side gives 2000/800 = 2, which loads half the width and height; a
                // 1500-pixel side gives 1 and loads full size.
                if(800 < imgSize) {
                    int exactSize = 1;
                    exactSize = imgSize / 800;

                    options = new BitmapFactory.Options();
                    options.inSampleSize = exactSize;
                    Bitmap original = BitmapFactory.decodeFile(result, options);
                    Matrix matrix = new Matrix();
                    // Rotating by the EXIF angle makes the photo appear upright; createBitmap with
                    // the matrix produces the rotated copy.
                    matrix.postRotate(getImageOrientation(result));
                    if(original!=null)
                        bitmap = Bitmap.createBitmap(original,0,0,original.getWidth(),original.getHeight(),matrix,true);

                } else {
                    Bitmap original = BitmapFactory.decodeFile(result);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(result));
                    if(original!=null)
                        bitmap = Bitmap.createBitmap(original,0,0,original.getWidth(),original.getHeight(),matrix,true);

                }

                if(bitmap!=null)
                    iv_photo.setImageBitmap(bitmap);

            }
        }

        public Bitmap getPhoto(String url) {
            if (url == null) {
                return null;
            }
            if (url.equals("")) {
                return null;
            }
            Bitmap originalImage = loadContactPhoto(url);
            return originalImage;
        }

        public Bitmap loadContactPhoto(String url) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                return null;
            } else
                return bitmap;

        }

    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle in degrees: 90, 180 or 270 for the
     * matching rotate tags. It returns 0 for normal orientation, any other tag value such as a
     * flip, a missing tag, or a read error.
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
