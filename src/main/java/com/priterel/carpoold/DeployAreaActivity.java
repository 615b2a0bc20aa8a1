/*
 * Lets a driver choose start and destination areas plus a road type, then saves them into the
 * shared DriverItem held by CarPoolDataManager and opens DeployDetailActivity. The "type" intent
 * extra (nType) swaps the two group labels and which area list each side's controls open. Each
 * dialog callback still writes to the field of the side that opened it. Selections are kept as
 * comma-joined area codes in starts and destinations, and an empty string means nothing is chosen.
 * On creation the driver's stored image is fetched and cached in the background by ImgTask, then
 * downsampled and rotated by its EXIF orientation on the UI thread.
 */
package com.priterel.carpoold;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priterel.carpoold.UserUtil.UtilCarPool;
import com.priterel.carpoold.UserUtil.UtilImgTask;
import com.priterel.carpoold.dialog.DeployareaDialog;
import com.priterel.carpoold.items.DriverAreaitem;
import com.priterel.carpoold.items.DriverItem;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.ProcStart;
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

//출발지 및 도착지 화면.
public class DeployAreaActivity extends AppCompatActivity implements View.OnClickListener,WebProc.OnResultListener{
    /**
     * Caption labels of the two sides; getData fills them in normal order when nType is 1 and
     * swapped otherwise.
     */
    TextView tv_start_group, tv_destination_group;
    TextView tv_start, tv_destination;
    Button btn_start, btn_destination;
    RadioButton road_ex, road_nat;
    Button btn_sel;

    RelativeLayout back;
    LinearLayout layout_start,layout_destination;

    TextView tv_name;

    private WebProc mWebProc;
    ProcStart mProcStart;

    private CircleImageView iv_driver;

    /**
     * Defaults to 1 when the intent carries no "type" extra; any other value takes the swapped
     * branches throughout.
     */
    int nType =1;
    /**
     * Comma-joined area codes such as "3,7"; btn_sel will not proceed while either string is
     * empty.
     */
    String starts = "";
    String destinations = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deploy_area);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initRes must run before getData, because getData writes into the views that initRes
        // looks up.
        initRes();
        getData();
        webInit();

        // The image task starts only when a stored image path or URL exists; it is read twice,
        // once for the check and once as the task argument.
        if(!CarPoolDataManager.getImg(this).equals("")) {
            ImgTask task = new ImgTask(); // 전송쓰레드 생성
            task.setImv(iv_driver);
            task.execute(CarPoolDataManager.getImg(this));// 쓰레드 시작
        }
    }

    private void getData() {
        nType = getIntent().getIntExtra("type",1);
        if(nType == 1) {
            tv_start_group.setText(getString(R.string.start_name));
            tv_destination_group.setText(getString(R.string.dest_name));
        }else {
            tv_start_group.setText(getString(R.string.dest_name));
            tv_destination_group.setText(getString(R.string.start_name));
        }

        // Prefills from a previously stored item so the screen can be reopened and edited; road
        // value 0 checks road_ex and any other value checks road_nat, the same encoding btn_sel
        // writes back.
        DriverItem driverItem = CarPoolDataManager.getIntance().getProcedingDriverItemPrev();
        if(driverItem != null) {
            starts = driverItem.getStart();
            destinations = driverItem.getDestination();
            btn_start.setText(UtilCarPool.strAreaName(starts));
            btn_destination.setText(UtilCarPool.strAreaName(destinations));
            if(driverItem.getRoad() ==0)
                road_ex.setChecked(true);
            else road_nat.setChecked(true);
        }
    }

    private void initRes() {
        back = (RelativeLayout)findViewById(R.id.back);
        back.setOnClickListener(this);
        iv_driver = (CircleImageView) findViewById(R.id.iv_driver);

        tv_start_group = (TextView)findViewById(R.id.tv_start_group);
        tv_destination_group = (TextView)findViewById(R.id.tv_destination_group);

        btn_start = (Button)findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        btn_destination = (Button)findViewById(R.id.btn_destination);
        btn_destination.setOnClickListener(this);

        road_ex = (RadioButton)findViewById(R.id.road_ex);
        road_nat = (RadioButton)findViewById(R.id.road_nat);

        tv_start = (TextView)findViewById(R.id.tv_start);
        tv_destination = (TextView)findViewById(R.id.tv_destination);

        layout_start = (LinearLayout)findViewById(R.id.layout_start);
        layout_start.setOnClickListener(this);
        layout_destination = (LinearLayout)findViewById(R.id.layout_dest);
        layout_destination.setOnClickListener(this);

        btn_sel= (Button)findViewById(R.id.btn_sel);
        btn_sel.setOnClickListener(this);


        String name = CarPoolDataManager.getName(this);
        tv_name =  (TextView)findViewById(R.id.tv_name);
        // The span covers the first name.length()+3 characters of the formatted text, e.g. a
        // 4-character name colors and bolds characters 0 to 6. It matches the name only when the
        // formatted string begins with it.
        tv_name.setText(String.format(getResources().getString(R.string.wallet_name),name));
        SpannableStringBuilder ssnew = new SpannableStringBuilder(tv_name.getText().toString());
        ssnew.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_bg)), 0, name.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssnew.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_name.setText(ssnew);
    }

    public void webInit()
    {
        // This activity is passed as the result listener, so replies to SendWeb arrive in
        // OnWebReturn and OnWebReturnInBackground.
        mWebProc=new WebProc(this,this,false);
        mProcStart=new ProcStart();
    }

    //이미지 각도 구해오기
    public int getImageOrientation(String img_path)
    {
        // Maps the EXIF orientation tag to clockwise degrees (90, 180 or 270). Normal, missing,
        // mirrored or transposed values all yield 0, as does an IOException reading the file.
        int ori = 0;
        try
        {
            File file = new File(img_path);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());

            int ori2 = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (ori2)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    ori = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    ori = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    ori = 270;
                    break;
            }
        }
        catch (IOException e)
        {
            ori = 0;
        }

        return ori;
    }

    /**
     * Called from ImgTask.doInBackground, so it runs off the UI thread and may block on the
     * network. It returns the local file path, or "" if any exception occurs.
     */
    public String imageDownload(String image_url)
    {
        String filename = "";
        try
        {//보고있는 주소를 따로 빼내여 파일이름을 만든다
            StringTokenizer st = new StringTokenizer(image_url, "\\/");
            while (st.hasMoreTokens())
                filename = st.nextToken();

            File fFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + filename);
            System.out.println("fFile" + fFile.getPath() + fFile.exists());
            // Ensures the app's external pictures directory exists before a new file is created
            // inside it.
            File file_path = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            if (!file_path.exists())//디렉토리있는지 체크한다
            {//없으면 만들어 준다
                file_path.mkdirs();
            }

            // An already cached file is used as is, with no network request.
            if (fFile.exists())
            {//파일이 있으면 파일을 바로 가져온다.
                Bitmap bm = BitmapFactory.decodeFile(fFile.getPath());
            }
            else
            {//파일이 없으면 주소를 참조하여 다운로드한다
                // Downloads and decodes the image in one pass, then saveCache writes it to the
                // cache file as PNG through the opened stream.
                URL myFileUrl = new URL(image_url);
                URLConnection conn = myFileUrl.openConnection();
                conn.connect();//연결짖고

                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                //바로 비트맵으로 받고
                Bitmap bm = BitmapFactory.decodeStream(bis);
                bis.close();
                //있었나 없었나 한번더 체크
                if (!fFile.exists())
                {//만들고
                    fFile.createNewFile();
                }
                //쓰기 위한 스트림을 열었다
                FileOutputStream fos = new FileOutputStream(fFile);//fos는 쓰기위한 확장
                //비트맵을 압축한다 png형태로
                UtilImgTask.saveCache(bm, Bitmap.CompressFormat.PNG, fFile, fos);
            }

            return fFile.getPath();//파일명 리턴
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        // The start-side controls open the start list when nType is 1 and the destination list
        // otherwise, and the destination-side controls do the reverse. Either dialog callback
        // writes back to the side that opened it.
        if(view == btn_start || view == layout_start) {
            if(nType == 1) {
                startDialog();
            }else {
                destinationDialog();
            }
        }else if(view == btn_destination || view == layout_destination) {
            if(nType == 1) {
                destinationDialog();
            }else {
                startDialog();
            }
        }else if(view == back)
            finish();
        else if(view == btn_sel) {
            // Start is checked before destination, so when both are empty only the start message
            // appears.
            if(starts.equals("")) {
                Toast.makeText(DeployAreaActivity.this,R.string.start_no_sel,Toast.LENGTH_SHORT).show();
                return;
            }
            if(destinations.equals("")) {
                Toast.makeText(DeployAreaActivity.this,R.string.dest_no_sel,Toast.LENGTH_SHORT).show();
                return;
            }
            // An existing stored item is updated in place; otherwise a new one is built from the
            // codes. Either way the road is 0 when road_ex is checked and 1 otherwise, and the
            // item is put back into the shared manager.
            CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
            DriverItem driverItem = carPoolDataManager.getProcedingDriverItemPrev();
            if(driverItem != null) {
                driverItem.setStart(starts);
                driverItem.setDestination(destinations);
                driverItem.setRoad(road_ex.isChecked()?0:1);
                carPoolDataManager.setProcedingDriverItemPrev(driverItem);
            }else {
                driverItem = new DriverItem(starts,destinations);
                driverItem.setRoad(road_ex.isChecked()?0:1);
                carPoolDataManager.setProcedingDriverItemPrev(driverItem);
            }
            // The choices reach the next screen only through CarPoolDataManager, since the intent
            // carries no extras.
            Intent intent = new Intent(this, DeployDetailActivity.class);
            startActivity(intent);
        }
    }

    public  void  setStart() {
        // Posts the parameters from mProcStart.GetParm to the destination endpoint under the tag
        // "start", which OnWebReturn checks.
        String sURL= WEBDefine.URL + "/proc/ref/destination.php";
        HashMap<String, String> sParm= mProcStart.GetParm();
        mWebProc.setURL(sURL);
        mWebProc.SendWeb("start", sParm,"");
    }

    @Override
    public void OnWebReturnInBackground(String imsi, String sReturn) {

    }

    @Override
    public void OnWebReturn(String imsi, String sReturn, boolean bResult, String eMsg) {
        // Acts only on the "start" tag, and only when the request succeeded and mProcStart parsed
        // the reply; it then opens the start dialog.
        if(imsi=="start") {
            if (bResult) {
                if (mProcStart.Parsing(sReturn)) {

                    startDialog();

                }
            }
        }
    }

    /**
     * Offers the start area list; its callback writes starts and btn_start when nType is 1, and
     * destinations and btn_destination otherwise.
     */
    private void startDialog() {
        DeployareaDialog dialog = new DeployareaDialog(this);
        dialog.setAlArea(CarPoolDataManager.getIntance().getStartItemMaps(),CarPoolDataManager.getIntance().getAlStartTitle());
        dialog.setType(nType);
        if(nType == 1)
            dialog.setTVTitle(getString(R.string.start_sel));
        else dialog.setTVTitle(getString(R.string.destination_sel));
        dialog.setListener(new DeployareaDialog.StateListener() {
            @Override
            public void onState(ArrayList<DriverAreaitem> alArea) {
                StringBuffer titleBuffer = new StringBuffer();
                StringBuffer codeBuffer = new StringBuffer();
                int size = 0;
                // Only checked items that have a non-null code count. Codes are joined with ","
                // and titles with ", ", e.g. codes 3 and 7 titled A and B give "3,7," and "A, B,
                // ".
                for(DriverAreaitem driverAreaitem:alArea) {
                    if(driverAreaitem.getIscheck() && driverAreaitem.getIdx_code()!=null) {
                        codeBuffer.append(driverAreaitem.getIdx_code()+",");
                        titleBuffer.append(driverAreaitem.getTitle()+", ");
                        size++;
                    }
                }
                String areaTitle = titleBuffer.toString();
                if(size > 0) {
                    // Trims the trailing separators, so "A, B, " becomes "A, B" and "3,7," becomes
                    // "3,7". This runs only when size > 0, which keeps substring in range.
                    areaTitle = areaTitle.substring(0,areaTitle.length()-2);
                    if(nType == 1) {
                        starts = codeBuffer.toString();
                        starts = starts.substring(0,starts.length()-1);
                    }else {
                        destinations = codeBuffer.toString();
                        destinations = destinations.substring(0,destinations.length()-1);
                    }

                    if(nType == 1) {
                        btn_start.setText(areaTitle);
                    }else {
                        btn_destination.setText(areaTitle);
                    }
                }else {
                    // When nothing is checked, the side's codes are cleared, so btn_sel will
                    // block, and the button falls back to its prompt text.
                    if(nType == 1) {
                        starts = "";
                    }else {
                        destinations = "";
                    }
                    if(nType == 1) {
                        btn_start.setText(getString(R.string.start_sel));
                    }else {
                        btn_destination.setText(getString(R.string.destination_sel));
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Offers the destination area list through setAlAreaForBj; with nType 1 the result goes to
     * destinations and btn_destination, otherwise to starts and btn_start.
     */
    private void destinationDialog() {
        DeployareaDialog dialog = new DeployareaDialog(this);
        dialog.setAlAreaForBj(CarPoolDataManager.getIntance().getDestItemMaps(),CarPoolDataManager.getIntance().getAlDestTitle());
        dialog.setType(nType);
        if(nType == 1)
            dialog.setTVTitle(getString(R.string.destination_sel));
        else dialog.setTVTitle(getString(R.string.start_sel));
        dialog.setListener(new DeployareaDialog.StateListener() {
            @Override
            public void onState(ArrayList<DriverAreaitem> alArea) {
                StringBuffer titleBuffer = new StringBuffer();
                StringBuffer codeBuffer = new StringBuffer();
                int size = 0;
                for(DriverAreaitem driverAreaitem:alArea) {
                    // Same filtering and joining as the start dialog: checked items with a code,
                    // "," between codes, ", " between titles.
                    if(driverAreaitem.getIscheck() && driverAreaitem.getIdx_code()!=null) {
                        codeBuffer.append(driverAreaitem.getIdx_code()+",");
                        titleBuffer.append(driverAreaitem.getTitle()+", ");
                        size++;
                    }
                }
                String areaTitle = titleBuffer.toString();
                if(size > 0) {
                    // Separators are trimmed only when at least one item was taken.
                    areaTitle = areaTitle.substring(0,areaTitle.length()-2);
                    if(nType == 1) {
                        destinations = codeBuffer.toString();
                        destinations = destinations.substring(0,destinations.length()-1);
                    }else {
                        starts = codeBuffer.toString();
                        starts = starts.substring(0,starts.length()-1);
                    }

                    if(nType == 1) {
                        btn_destination.setText(areaTitle);
                    }else {
                        btn_start.setText(areaTitle);
                    }
                }else {
                    // Clearing resets the code string to empty and restores the side's prompt text
                    // on its button.
                    if(nType == 1) {
                        destinations = "";
                    }else {
                        starts = "";
                    }
                    if(nType == 1) {
                        btn_destination.setText(getString(R.string.destination_sel));
                    }else {
                        btn_start.setText(getString(R.string.start_sel));
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Runs imageDownload on a background thread, then in onPostExecute decodes the returned file
     * on the UI thread, scales it down if large, rotates it upright and sets it on imv.
     */
    class ImgTask extends AsyncTask<String, Void, String> {

        /**
         * Set through setImv before execute; onPostExecute writes the bitmap to it.
         */
        private ImageView imv;
        /**
         * Rotated result kept as a field; it is assigned only when a bitmap was decoded.
         */
        Bitmap rotatedBitmap;
        int i = 0;

        @Override
        protected String doInBackground(String... data) {

            return imageDownload(data[0]);
        }

        public void setImv(ImageView iv) {
            imv = iv;
        }

        @Override

        protected void onPostExecute(String str) {
            // imageDownload returns "" rather than null on failure, so this check passes even
            // then.
            if(str != null) {

                BitmapFactory.Options options = new BitmapFactory.Options();

                // A bounds-only decode reads outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(str,options);

                // width1 ends up as the longer side, e.g. 1200x3000 gives 3000.
                int width1 = options.outHeight;

                int MAX_IMAGE_SIZE = 800;

                if(options.outWidth > options.outHeight) {
                    width1 = options.outWidth;

                }

                Bitmap Img2 =null;

                // Above 800 pixels the sample size is the integer quotient, e.g. 3000/800 gives 3.
                // BitmapFactory rounds that down to a power of two, so the image decodes at half
                // size.
                if(MAX_IMAGE_SIZE < width1){

                    //이미지 사이즈가 클 경우 사이즈 줄임

                    int nScale = width1/MAX_IMAGE_SIZE;

                    BitmapFactory.Options options2 = new BitmapFactory.Options();

                    // Only the sample size is set, so the full-file decode below loads the reduced
                    // bitmap directly.
                    options2.inSampleSize = nScale;

                    Img2 = BitmapFactory.decodeFile(str, options2);



                    // Rotates by the EXIF angle so the image displays upright, with filtering
                    // enabled on the new bitmap.
                    Matrix m2 = new Matrix();
                    int rot = getImageOrientation(str);
                    m2.postRotate(rot);
                    if (Img2 != null) {
                        // new image with Matrix applied
                        rotatedBitmap = Bitmap.createBitmap(Img2, 0, 0, Img2.getWidth(), Img2.getHeight(), m2, true);
                    }

                }else{

                    // Images whose longer side is 800 or less are decoded at full size, then
                    // rotated the same way.
                    Img2 = BitmapFactory.decodeFile(str);
                    Matrix m2 = new Matrix();
                    int rot = getImageOrientation(str);
                    m2.postRotate(rot);
                    if (Img2 != null) {
                        // new image with Matrix applied
                        rotatedBitmap = Bitmap.createBitmap(Img2, 0, 0, Img2.getWidth(), Img2.getHeight(), m2, true);
                    }

                }
                // The view is updated only when a decode succeeded, so a failed download leaves
                // its current image in place.
                if(Img2!=null) {
                    imv.setImageBitmap(rotatedBitmap);
                }

            }

        }
    }
}
