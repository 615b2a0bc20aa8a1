/*
 * Shows a paged list of customer ride requests in a RecyclerView, binding each CustmerItem into a
 * row with status, route, time, fare, photo, and accept, call and chat buttons. Scrolling near the
 * end calls OnLoadMoreListener once and sets isMoreLoading, and no further request fires until the
 * caller resets it with setMoreLoading(false). setProgressMore adds or removes a null item, which
 * getItemViewType turns into a progress row. Photos go through ImgTask: imageDownload fetches or
 * reuses a cached file in the background, and the result is downsampled, rotated and set on the UI
 * thread only while the ImageView's tag still names that photo. The chat button logs in to
 * EMClient when needed before opening ChatActivity, and imchat_refreshChatData copies unread
 * counts and last messages into the items for the next bind.
 */
package com.priterel.carpoold.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.priterel.carpoold.DriverCurrentActivity;
import com.priterel.carpoold.LocationApplication;
import com.priterel.carpoold.LogicManager;
import com.priterel.carpoold.MapActivity;
import com.priterel.carpoold.R;
import com.priterel.carpoold.UserUtil.UtilCarPool;
import com.priterel.carpoold.UserUtil.UtilImgTask;
import com.priterel.carpoold.items.CustmerItem;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.imchat.IMChatHelper;
import com.priterel.imchat.db.IMChatDBManager;
import com.priterel.imchat.ui.ChatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Every clickable view carries its adapter position as a tag, and each listener reads itemList at
 * that position. A tag therefore points at the right item only until the list changes and the row
 * is bound again.
 */
public class CostumerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "CostumerAdapter";

    /**
     * These are overwritten on every scroll event and read only inside the scroll listener, for
     * the load check and the debug logs.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount, lastVisibleItem;
    private LinearLayoutManager mLinearLayoutManager;
    private Context mContext;
    /**
     * Gate for the load-more trigger: the scroll listener sets it after asking for more, and only
     * setMoreLoading clears it.
     */
    public boolean isMoreLoading = false;
    /**
     * Number of rows of slack allowed before the end of the list triggers a load.
     */
    private int visibleThreshold = 1;
    /**
     * While the progress row is shown, the last element is a null placeholder rather than a
     * CustmerItem.
     */
    private ArrayList<CustmerItem> itemList;
    private OnLoadMoreListener onLoadMoreListener;

    private OnCallListener onCallListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Must be set before the first scroll, because the listener from setRecyclerView dereferences
     * this field on every event.
     */
    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    /**
     * Registers the load-more scroll listener on the given RecyclerView. It relies on
     * setLinearLayoutManager having been called first.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                Log.d("total", totalItemCount + "");
                Log.d("visible", visibleItemCount + "");
                Log.d("first", firstVisibleItem + "");
                Log.d("last", lastVisibleItem + "");
                if (!isMoreLoading) {


                    // Example: with totalItemCount 20 and visibleItemCount 5, the left side is 15.
                    // A first visible position of 14 gives 14 + 1 = 15, which meets the limit and
                    // loads. A first position of 13 gives 14, which does not.
                    if ((totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so scrolling stays
                        // silent until setMoreLoading(false) is called.
                        isMoreLoading = true;
                    }
                }
            }
        });

    }

    /**
     * Callback fired by btn_get with the position of the row whose button was pressed.
     */
    public interface OnCallListener {
        public void onCall(int position);
    }

    /**
     * The list starts empty. onCallListener stays null until setOnCallListener runs, and pressing
     * btn_get dereferences it.
     */
    public CostumerAdapter(Context context, OnLoadMoreListener onLoadMoreListener) {
        this.mContext = context;
        this.onLoadMoreListener = onLoadMoreListener;
        itemList = new ArrayList<CustmerItem>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The null placeholder of setProgressMore shows as a progress row.
        if (viewType == 1) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the ProgressBar.
            // onBindViewHolder only handles StudentViewHolder, so this holder is never bound.
            return new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) {};
        }
        return new StudentViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_customer, parent, false));
    }

    /**
     * Replaces the whole contents with the given items, dropping any progress placeholder along
     * with them.
     */
    public void addAll(List<CustmerItem> items) {
        itemList.clear();
        itemList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, then refreshes every position from 0 to the new size.
     */
    public void addItemMore(List<CustmerItem> items) {
        itemList.addAll(items);
        notifyItemRangeChanged(0, itemList.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StudentViewHolder) {
            // The item cannot be the null placeholder here, because null positions get view type 1
            // and a ProgressBar holder.
            CustmerItem item = itemList.get(position);
            // Three status codes each choose a text and a background. Any other value falls
            // through to accom_ok2 with the state_agree background. btn_get is visible only for
            // "30" and "20".
            if (item.getFlg_proc().equals("30")) {
                ((StudentViewHolder) holder).btn_get.setVisibility(View.VISIBLE);
                ((StudentViewHolder) holder).tv_state.setText(mContext.getString(R.string.ready_customer));
                ((StudentViewHolder) holder).layout_state.setBackgroundResource(R.color.white);
            } else if (item.getFlg_proc().equals("20")) {
                ((StudentViewHolder) holder).btn_get.setVisibility(View.VISIBLE);
                SpannableStringBuilder spnStatus = new SpannableStringBuilder(String.format(mContext.getString(R.string.cust_accom)));
                // Colours the text from index 2 to its end, leaving the first two characters in
                // the default colour. This assumes cust_accom is at least two characters long.
                spnStatus.setSpan(new ForegroundColorSpan(0xFF15BDBB), 2, String.format(mContext.getString(R.string.cust_accom)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((StudentViewHolder) holder).tv_state.setText(spnStatus);
                ((StudentViewHolder) holder).layout_state.setBackgroundResource(R.color.white);
            } else if (item.getFlg_proc().equals("70")) {
                ((StudentViewHolder) holder).btn_get.setVisibility(View.GONE);
                ((StudentViewHolder) holder).tv_state.setText(R.string.get_in);
                ((StudentViewHolder) holder).layout_state.setBackgroundResource(R.color.state_agree2);
            } else {
                ((StudentViewHolder) holder).btn_get.setVisibility(View.GONE);
                ((StudentViewHolder) holder).tv_state.setText(R.string.accom_ok2);
                ((StudentViewHolder) holder).layout_state.setBackgroundResource(R.color.state_agree);
            }

            ((StudentViewHolder) holder).tv_start.setText(UtilCarPool.strArea(mContext, item.getStart()));
            ((StudentViewHolder) holder).tv_dest.setText(UtilCarPool.strArea(mContext, item.getDestination()));
            ((StudentViewHolder) holder).tv_time.setText(UtilCarPool.strTime(mContext, item.getTrandate()));

            ((StudentViewHolder) holder).tv_name.setText(item.getName());
            ((StudentViewHolder) holder).tv_sit.setText(item.getPeople() + mContext.getString(R.string.people));
            // Gender codes "2" and "1" choose a short label. Any other value hides the label, so a
            // recycled row never shows the previous customer's gender.
            if (item.getGender().equals("2")) {
                ((StudentViewHolder) holder).tv_gender.setText(R.string.gender_small2);
                ((StudentViewHolder) holder).tv_gender.setVisibility(View.VISIBLE);
            } else if (item.getGender().equals("1")) {
                ((StudentViewHolder) holder).tv_gender.setText(R.string.gender_small1);
                ((StudentViewHolder) holder).tv_gender.setVisibility(View.VISIBLE);
            } else {
                ((StudentViewHolder) holder).tv_gender.setVisibility(View.GONE);
            }
            ((StudentViewHolder) holder).layout.setTag(position);
            ((StudentViewHolder) holder).layout.setOnClickListener(clicklistener);

            ((StudentViewHolder) holder).btn_get.setTag(position);
            // The accept button is disabled when the RefID stored by CarPoolDataManager equals
            // this item's phone. Both branches set the state explicitly because a recycled row
            // keeps its old enabled flag.
            if (CarPoolDataManager.getRefID(mContext).equals(item.getPhone())) {
                ((StudentViewHolder) holder).btn_get.setEnabled(false);

            } else {
                ((StudentViewHolder) holder).btn_get.setEnabled(true);
            }
            ((StudentViewHolder) holder).btn_get.setOnClickListener(clicklistenerBtn);
            ((StudentViewHolder) holder).tv_won.setText(item.getPay() + item.getBonus() + "");
            ((StudentViewHolder) holder).tv_remark.setText(item.getRemark() + "");
            // The row's tag names the photo it waits for, so a late task of an earlier customer
            // sets nothing, and a recycled row drops the old photo.
            if (item.getFpath().equals("") || item.getFpath().contains("fpath.png")) {
                ((StudentViewHolder) holder).iv_photo.setImageDrawable(null);
                ((StudentViewHolder) holder).iv_photo.setTag(null);

            } else {
                // The image is cleared only when the tag names a different photo. Rebinding the
                // same photo keeps the current image on screen while the new task runs.
                if (!item.getFpath().equals(((StudentViewHolder) holder).iv_photo.getTag())) ((StudentViewHolder) holder).iv_photo.setImageDrawable(null);
                ((StudentViewHolder) holder).iv_photo.setTag(item.getFpath());
                // Each bind starts its own task. imageDownload reuses the cached file when it
                // exists, so repeated binds of one photo touch the network only once.
                ImgTask task = new ImgTask();
                // The task keeps the view so onPostExecute can compare the view's tag with the URL
                // it loaded.
                task.setImv(((StudentViewHolder) holder).iv_photo);
                task.execute(item.getFpath());
            }

            ((StudentViewHolder) holder).btn_call.setTag(position);
            ((StudentViewHolder) holder).btn_call.setOnClickListener(clicklistenerCall);

            // Fills in the chat button, the unread badge and the name from the chat fields copied
            // in by imchat_refreshChatData.
            imchat_onBindViewHolder(holder, position, item);
        }
    }

    public String imageDownload(String url) {
        try {
            // 경로 정리
            StringTokenizer path = new StringTokenizer(url, "\\/");
            String fileName = "";
            while (path.hasMoreTokens()) {
                fileName = path.nextToken();
            }
            // 이미지 가져올 캐시 파일 포인터 생성
            File fFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + fileName);
            File fPath = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            System.out.println("fFile" + fFile.getPath() + fFile.exists());
            // 설정한 디렉토리에 해당 파일경로 없을 시 디렉토리를 만들어줌
            if (!fPath.exists()) {
                fPath.mkdirs();
            }
            Bitmap bm1 = null;
            // A cache hit skips the network entirely. Nothing ever expires or replaces a cached
            // file.
            if (fFile.exists()) {
                // 디바이스에 이미지 파일 존재시 이미지 읽어오기

                bm1 = BitmapFactory.decodeFile(fFile.getPath());
            } else {
                // 디바이스에 이미지 파일 없으면 URL로 부터 다운로드 받기.
                URL myImageURL = new URL(url);
                URLConnection connection = myImageURL.openConnection();
                connection.connect();
                BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
                bm1 = BitmapFactory.decodeStream(bis);
                bis.close();
                // 디바이스에 캐시파일 생성
                if (!fFile.exists()) {
                    fFile.createNewFile();
                }
                // 디바이스에 생성된 파일을 FileOutputStream에 연결
                FileOutputStream fos = new FileOutputStream(fFile);
                // The downloaded bitmap is re-encoded as PNG into the cache file, whatever the
                // file name's extension says.
                UtilImgTask.saveCache(bm1, Bitmap.CompressFormat.PNG, fFile, fos);//캐시파일에 이미지 쓰기
            }
            return fFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Converts the EXIF orientation tag into degrees for Matrix.postRotate. Only the three plain
     * rotations map to 270, 180 or 90. A missing tag, flipped orientations or an IOException all
     * give 0.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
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


    private View.OnClickListener clicklistenerBtn = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The tag was set to the bound position in onBindViewHolder. The cast unboxes that
            // Integer.
            int pos = (int) view.getTag();

            // The position goes to the listener, which must already have been set with
            // setOnCallListener.
            onCallListener.onCall(pos);
        }
    };

    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            int pos = (int) view.getTag();

            // The chosen item is stored in the CarPoolDataManager singleton before MapActivity
            // starts, because the intent carries no extras.
            CarPoolDataManager.getIntance().setCustmerItem(itemList.get(pos));
            // Both branches start MapActivity with the same plain intent, whatever the status
            // code.
            if (itemList.get(pos).getFlg_proc().equals("30") || itemList.get(pos).getFlg_proc().equals("20")) {
                Intent intent = new Intent(mContext, MapActivity.class);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, MapActivity.class);
                mContext.startActivity(intent);
            }
        }
    };

    private View.OnClickListener clicklistenerCall = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            int pos = (int) view.getTag();

            // The static flag DriverCurrentActivity.isDial is set before leaving the app.
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            DriverCurrentActivity.isDial = true;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + itemList.get(pos).getPhone()));
            mContext.startActivity(intent);
        }
    };

    /**
     * Clearing the flag lets the next scroll near the end request another page.
     */
    public void setMoreLoading(boolean isMoreLoading) {
        this.isMoreLoading = isMoreLoading;
    }

    public void setOnCallListener(OnCallListener onCallListener) {
        this.onCallListener = onCallListener;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    // Appends a null placeholder item while more items load, removes it otherwise
    public void setProgressMore(final boolean isProgress) {
        // The add is posted to a Handler on the calling thread's Looper, so it runs after the
        // current work finishes. The remove happens at once. Example: with 10 items, showing
        // appends null at index 10 and notifies insertion at 10. Hiding removes index 10 and
        // notifies removal at 10, which is the size after removal. The remove takes whatever
        // element is last and requires a non-empty list.
        if (isProgress) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    itemList.add(null);
                    notifyItemInserted(itemList.size() - 1);
                }
            });
        } else {
            itemList.remove(itemList.size() - 1);
            notifyItemRemoved(itemList.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 means the null placeholder, which shows as a progress row. Type 0 means a
        // customer row.
        return itemList.get(position) == null ? 1 : 0;
    }

    /**
     * Looks up and caches the child views of item_customer once, so each bind only sets their
     * values.
     */
    static class StudentViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layout;
        public CircleImageView iv_photo;
        public TextView tv_name;
        public TextView tv_gender;
        public TextView tv_time;
        public TextView tv_sit;
        public TextView tv_start;
        public TextView tv_dest;
        public TextView tv_state;
        public TextView tv_won;
        public TextView tv_remark;
        public Button btn_get;
        public LinearLayout layout_state;
        Button btn_call;
        ImageView btn_im;
        TextView tv_count;

        public StudentViewHolder(View itemView) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            iv_photo = (CircleImageView) itemView.findViewById(R.id.iv_photo);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_gender = (TextView) itemView.findViewById(R.id.tv_gender);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_sit = (TextView) itemView.findViewById(R.id.tv_sit);
            tv_start = (TextView) itemView.findViewById(R.id.tv_start);
            tv_dest = (TextView) itemView.findViewById(R.id.tv_dest);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_won = (TextView) itemView.findViewById(R.id.tv_won);
            tv_remark = (TextView) itemView.findViewById(R.id.tv_remark);
            btn_get = (Button) itemView.findViewById(R.id.btn_get);
            layout_state = (LinearLayout) itemView.findViewById(R.id.layout_state);
            btn_call = (Button) itemView.findViewById(R.id.btn_call);
            btn_im = (ImageView) itemView.findViewById(R.id.btn_im);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

    /**
     * Single-use AsyncTask: doInBackground downloads or reads the cache off the UI thread, and
     * onPostExecute decodes and shows the image on the UI thread. A new instance is needed for
     * every photo.
     */
    class ImgTask extends AsyncTask<String, Void, String> {
        Bitmap rotatedBitmap;
        int i = 0;
        private ImageView imv;
        private String url;

        @Override
        protected String doInBackground(String... params) {
            // The URL is kept so onPostExecute can check that the view still waits for this photo.
            url = params[0];
            return imageDownload(params[0]);
        }

        public void setImv(ImageView imv) {
            this.imv = imv;
        }

        @Override
        protected void onPostExecute(String path) {
            // If the row was rebound to another customer, the tag no longer equals url and nothing
            // is set. On a failed download, path is "": the bounds decode reports -1 sizes, the
            // else branch runs, decodeFile returns null and the view is left unchanged.
            if (path != null && url.equals(imv.getTag())) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the width and height without allocating pixels, so
                // the longer side can be measured cheaply.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int comp = 0;
                int h = options.outHeight;
                if (options.outWidth > options.outHeight) {
                    h = options.outWidth;
                }

                Matrix matrix = new Matrix();
                // Images whose longer side exceeds 800 pixels are decoded with inSampleSize = h /
                // 800. Example: 2000x1500 gives h = 2000, comp = 2 and a roughly 1000x750 bitmap.
                // An 800-pixel or smaller image is decoded at full size.
                if (800 < h) {
                    comp = h / 800;
                    options = new BitmapFactory.Options();
                    options.inSampleSize = comp;
                    Bitmap src = BitmapFactory.decodeFile(path, options);
                    // The EXIF rotation is applied after decoding, through a filtered copy of the
                    // sampled bitmap. A null decode leaves the view unchanged.
                    matrix.postRotate(getImageOrientation(path));
                    if (src != null) {
                        rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                    }
                    if (src != null) {
                        imv.setImageBitmap(rotatedBitmap);
                    }
                } else {
                    Bitmap src = BitmapFactory.decodeFile(path);
                    matrix.postRotate(getImageOrientation(path));
                    if (src != null) {
                        rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                    }
                    if (src != null) {
                        imv.setImageBitmap(rotatedBitmap);
                    }
                }
            }
        }

        /**
         * Returns null for a null or empty string. Otherwise it returns whatever loadContactPhoto
         * produces.
         */
        public Bitmap getPhoto(String uriString) {
            if (uriString == null) {
                return null;
            }
            if (uriString.equals("")) {
                return null;
            }
            Bitmap photo = loadContactPhoto(uriString);
            return photo;
        }

        /**
         * Asks ThumbnailUtils for a MINI_KIND video thumbnail of the path, which is null when none
         * can be made.
         */
        public Bitmap loadContactPhoto(String dataString) {
            Bitmap b = ThumbnailUtils.createVideoThumbnail(dataString, MediaStore.Video.Thumbnails.MINI_KIND);
            if (b == null) {
                return null;
            } else {
                return b;
            }
        }
    }

    /**
     * Copies each item's unread count and last message digest from EMClient's conversation map,
     * looked up by imchat_getUsername. An item without a conversation gets 0 and "". This does not
     * notify the adapter, so the caller must refresh the list to show the new values.
     */
    public void imchat_refreshChatData() {
        int i, unread_msg_count;
        String last_msg = "";
        Map<String, EMConversation> chat_list_map = EMClient.getInstance().chatManager().getAllConversations();
        for(i=0; i<itemList.size(); i++) {
            CustmerItem item = itemList.get(i);

            unread_msg_count = 0;
            last_msg = "";
            // The lookup runs while holding the conversation map's own monitor.
            synchronized (chat_list_map) {
                EMConversation emc = chat_list_map.get(item.imchat_getUsername());
                if (emc != null) {
                    unread_msg_count = emc.getUnreadMsgCount();
                    EMMessage emm = emc.getLastMessage();
                    if (emm != null) {
                        // The digest text comes from EaseCommonUtils using the application
                        // context, not the adapter's context.
                        last_msg = EaseCommonUtils.getMessageDigest(emm, LocationApplication.getInstance().getApplicationContext());
                    }
                }
            }
            item.imchat_setUnreadCount(unread_msg_count);
            item.imchat_setLastMessage(last_msg);
        }
    }

    /**
     * The badge is hidden for a count of 0, shows the number from 1 to 99, and reads "99+" from
     * 100 up. For example, 42 shows "42" and 150 shows "99+". The chat button gets the row
     * position as its tag, like the other buttons.
     */
    private void imchat_onBindViewHolder(RecyclerView.ViewHolder holder, int position, CustmerItem item) {
        ((StudentViewHolder) holder).btn_im.setTag(position);
        ((StudentViewHolder) holder).btn_im.setOnClickListener(clicklistenerIMChat);

        int unread_msg_count = item.imchat_getUnreadCount();
        if (unread_msg_count == 0) {
            ((StudentViewHolder) holder).tv_count.setVisibility(View.GONE);
            ((StudentViewHolder) holder).tv_count.setText("");
        } else if (unread_msg_count < 100){
            ((StudentViewHolder) holder).tv_count.setVisibility(View.VISIBLE);
            ((StudentViewHolder) holder).tv_count.setText(""+unread_msg_count);
        } else {
            ((StudentViewHolder) holder).tv_count.setVisibility(View.VISIBLE);
            ((StudentViewHolder) holder).tv_count.setText("99+");
        }

        ((StudentViewHolder) holder).tv_name.setText(item.getName());
    }

    /**
     * Without an earlier EMClient login, the chat button first logs in, and gotoChat runs from the
     * login success callback. Otherwise the chat opens at once.
     */
    private View.OnClickListener clicklistenerIMChat = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            int pos = (int) view.getTag();

            if (!EMClient.getInstance().isLoggedInBefore()) {
                imchat_login(pos);
                return;
            }
            gotoChat(pos);
        }
    };

    /**
     * Opens ChatActivity with chatType 1 and the item's chat user name, display name and photo
     * path. It then sets the application flag isChatActivityFromList to true.
     */
    public void gotoChat(int pos) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("chatType", 1);
        intent.putExtra("userId", itemList.get(pos).imchat_getUsername());
        intent.putExtra("nickname", itemList.get(pos).getName());
        intent.putExtra("fpath", itemList.get(pos).getFpath());
        mContext.startActivity(intent);
        LocationApplication.getInstance().isChatActivityFromList = true;
    }

    /**
     * Shows a toast and stops when there is no network. Otherwise it builds the chat user name
     * from the stored my-id and RefID through LogicManager. Before calling login, it closes the
     * chat database and sets the helper's current user name. On success it loads groups and
     * conversations, then opens the chat for the same position.
     */
    private void imchat_login(final int pos) {

        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }

        final String myid = CarPoolDataManager.getMyid(mContext);
        final String customer_id = CarPoolDataManager.getRefID(mContext);
        final String currentUsername = LogicManager.getInstance().imchat_userNameFormat(myid, customer_id);
        final String currentPassword = LogicManager.getInstance().imchat_password();

        Log.d(TAG, "currentUsername: "+currentUsername);

        IMChatDBManager.getInstance().closeDB();
        IMChatHelper.getInstance().setCurrentUserName(currentUsername);

        final long start = System.currentTimeMillis();
        Log.d(TAG, "EMClient.getInstance().login");
        EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "login: onSuccess");

                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // The push nickname is set from the stored name, and a failure is only logged, so
                // the chat still opens.
                boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(CarPoolDataManager.getName(mContext));
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }

                gotoChat(pos);
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                Log.d(TAG, "login: onError: " + code);
                // The error callback makes no assumption about its thread, so the toast is posted
                // to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        String loginFail = mContext.getString(R.string.imchat_notlogin);
                        Toast.makeText(mContext, loginFail + " " + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
