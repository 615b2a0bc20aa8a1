/*
 * Shows a ride's details in a title-less dialog: driver photo, name, time, headcount, start,
 * destination and fare. When the photo URL is not empty it goes to ImgTask. ImgTask's worker
 * thread runs imageDownload to get a local file cached under the app's external Pictures folder.
 * Its UI-thread step then decodes that file, downsamples it if large, rotates it by its EXIF
 * orientation and puts it in the round image view. The check button opens a confirmation dialog,
 * and confirming it opens DetailMatchDialog with the same values and closes this dialog.
 */
package com.priterel.carpoold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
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

public class DetailDialog extends Dialog implements View.OnClickListener {

    CircleImageView iv_photo;
    TextView tv_name, tv_time, tv_people, tv_destinaiton, tv_start, tv_pay;
    Button btn_check;
    Context mContext;

    /**
     * These are kept as fields because the confirm listener built in onClick passes all of them on
     * later.
     */
    String url, name, time, people, start, destination, pay, phone;

    public DetailDialog(@NonNull Context context, String url, String name, String time, String people, String start, String destination, String pay, String phone) {
        super(context);
        mContext = context;

        // This must be requested before setContentView; the transparent background removes the
        // default window frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.popup_detail);

        iv_photo = (CircleImageView) findViewById(R.id.iv_photo);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_people = (TextView) findViewById(R.id.tv_people);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_destinaiton = (TextView) findViewById(R.id.tv_destinaiton);
        tv_pay = (TextView) findViewById(R.id.tv_pay);

        btn_check = (Button) findViewById(R.id.btn_check);

        this.url = url;
        this.name = name;
        this.time = time;
        this.people = people;
        this.start = start;
        this.destination = destination;
        this.pay = pay;
        this.phone = phone;

        // url must not be null here. An empty string skips the download and leaves the photo view
        // as the layout sets it.
        if (!url.equals("")) {
            new ImgTask().execute(url);
        }
        tv_name.setText(name);
        tv_time.setText("● "+time);
        // The people count is shown with the Korean counter for persons, and the fare with the won
        // unit appended.
        tv_people.setText(people+"명");
        tv_start.setText("● "+start);
        tv_destinaiton.setText("● "+destination);
        tv_pay.setText(pay+"원");

        btn_check.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the check button has this dialog registered as its click listener.
        if (v == btn_check) {
            CheckSetDialog dialog = new CheckSetDialog(mContext, name, time, start, destination);
            dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The next dialog gets the same ride values. This dialog is dismissed only
                    // inside the confirm callback, so it stays open until the user confirms.
                    new DetailMatchDialog(mContext, url, name, time, people, start, destination, pay, phone).show();
                    DetailDialog.this.dismiss();
                }
            });

            dialog.show();
        }
    }

    public void end() {
        dismiss();
    }

    /**
     * Returns a local file path for the image at gpathimg and downloads only when no cached copy
     * exists. On any exception it prints the trace and returns an empty string. It does network
     * and file work, so ImgTask calls it from its background step.
     */
    public String imageDownload(String gpathimg) {
        try {
            //파일명 자르기
            StringTokenizer stringTokenizer = new StringTokenizer(gpathimg, "\\/");
            // The file name is the last token after splitting on slashes and backslashes. For
            // example, a/b/c.png gives c.png, and a/b/ gives b because empty tokens are skipped.
            String sFileName = "";
            while (stringTokenizer.hasMoreTokens()) {
                sFileName = stringTokenizer.nextToken();
            }
            // The cache key is the file name alone, so two URLs ending in the same name map to one
            // cached file.
            File fFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/"+sFileName);
            System.out.println("fFile"+fFile.getPath() + fFile.exists());

            // Creates the Pictures folder if it is missing, so the new file can be created inside
            // it.
            File mydir = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            if (!mydir.exists()) {
                mydir.mkdirs();
            }

            // A cached file needs no network access; its path is returned as is.
            if (fFile.exists()) {
                //파일이 있을때
                BitmapFactory.decodeFile(fFile.getPath());
            } else {
                //파일이 없을때

                URL imgUrl = new URL(gpathimg);

                URLConnection conn = imgUrl.openConnection();								// imgUrl 로 연결을 한다고 해서 받은 객체. URL ---> URLConnection 으로 연결한다.
                conn.connect();															// 실제 연결!
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                Bitmap bm = BitmapFactory.decodeStream(bis);
                bis.close();

                if (!fFile.exists()) {
                    fFile.createNewFile();
                }

                FileOutputStream out = new FileOutputStream(fFile);

                // The downloaded bitmap, the PNG format, the target file and the stream opened
                // above all go to UtilImgTask.saveCache.
                UtilImgTask.saveCache(bm, Bitmap.CompressFormat.PNG, fFile, out);
            }
            return fFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Loads the photo off the UI thread. doInBackground returns the local path from imageDownload,
     * and onPostExecute runs on the UI thread to decode, scale and rotate the image into iv_photo.
     */
    class ImgTask extends AsyncTask<String, Void, String> {
        private ImageView imv;
        int i = 0;
        @Override
        protected String doInBackground(String... params) {
            String result = imageDownload(params[0]);

            return result;
        }

        Bitmap OrientedBitmap;

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                //메모리 필터가 필요할때!
                /*************** 설정 부분 ******************/
                final int MEMORY_FILTER_WIDTH = 800;
                /********************************************/

                //최소한의 메모리만 가져오기 위하여 해당 이미지 크기를 판단하기 위한 옵션 객체.
                BitmapFactory.Options tmp_options = new BitmapFactory.Options();

                // 이미지를 Bitmap이 아닌 Bound(배열)프로 불러와서 크기를 추출.
                tmp_options.inJustDecodeBounds = true;

                // 사진의 크기를 얻는다
                BitmapFactory.decodeFile(result, tmp_options);

                // 긴축 정하기
                int heightOrWidth = tmp_options.outHeight;
                // The longer side decides whether to downsample; when both sides are equal, the
                // height is used.
                if (tmp_options.outWidth > tmp_options.outHeight) {
                    // 가로 사진일 경우
                    heightOrWidth = tmp_options.outWidth;
                }

                Bitmap tmp_bitmap = null;

                // 이미지 넓이가 설정한 것보다 클 경우만...
                if (MEMORY_FILTER_WIDTH < heightOrWidth) {
                    //비율 재계산 해서 불러오기.
                    // (긴측을 기존 비율만큼 줄인다)
                    int reSizePhotoPercent = heightOrWidth / MEMORY_FILTER_WIDTH;
                    // The sample size is the long side divided by 800, rounded down. For example,
                    // a 2000x1500 photo gives 2 and decodes at 1000x750. A long side from 801 to
                    // 1599 gives 1, which means full size. The decoder rounds other values down to
                    // a power of two, so 3 acts as 2.
                    BitmapFactory.Options resize_options = new BitmapFactory.Options();
                    resize_options.inSampleSize = reSizePhotoPercent;

                    // 사진을 불러온다.
                    tmp_bitmap = BitmapFactory.decodeFile(result, resize_options);
                    /*************** 회전시키자 ***********************/
                    // 사진을 정방향으로 변경을 한다.
                    Matrix matrix = new Matrix();
                    // Rotating by the EXIF angle turns the bitmap upright. createBitmap with
                    // filtering builds the rotated copy.
                    matrix.postRotate(getImageOrientation(result));
                    if (tmp_bitmap != null) {
                        OrientedBitmap = Bitmap.createBitmap(tmp_bitmap, 0, 0, tmp_bitmap.getWidth(), tmp_bitmap.getHeight(), matrix, true);
                    }
                }
                else {
                    // 비율이 같으므로 바로 불러온다.
                    tmp_bitmap = BitmapFactory.decodeFile(result);
                    /*************** 회전시키자 ***********************/
                    // 사진을 정방향으로 변경을 한다.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(result));
                    if (tmp_bitmap != null) {
                        OrientedBitmap = Bitmap.createBitmap(tmp_bitmap, 0, 0, tmp_bitmap.getWidth(), tmp_bitmap.getHeight(), matrix, true);
                    }
                }

                // The view is updated only when decoding succeeded; otherwise it keeps its current
                // image.
                if (tmp_bitmap != null) {
                    iv_photo.setImageBitmap(OrientedBitmap);
                }
            }
            return;
        }

        /**
         * Returns null for a null or empty path; otherwise it returns the video thumbnail from
         * loadContactPhoto.
         */
        public Bitmap getPhoto(String url) {
            if (url == null) {
                return null;
            }
            if (url.equals("")) {
                return null;
            }
            Bitmap workingBg = loadContactPhoto(url);
            return workingBg;
        }

        public Bitmap loadContactPhoto(String photo_id) {
            // Builds a MINI_KIND video thumbnail for the file path, and returns null when none can
            // be made.
            Bitmap galleryPic = ThumbnailUtils.createVideoThumbnail(photo_id, MediaStore.Video.Thumbnails.MINI_KIND);
            if (galleryPic == null) return null;
            return galleryPic;
        }
    }

    /**
     * Converts the file's EXIF orientation tag to a rotation in degrees: 90, 180 or 270 for the
     * matching rotate values. It returns 0 for normal, missing, mirrored or other values, and also
     * 0 when the file can't be read.
     */
    public static int getImageOrientation(String imagePath){
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface( imageFile.getAbsolutePath() );
            int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION,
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

            return rotate;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }
}
