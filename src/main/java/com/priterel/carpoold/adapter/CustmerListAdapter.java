/*
 * Binds a list of customer ride requests to item_customer rows, showing state, route, time, seats,
 * amount, photo and an unread-chat badge, and sends taps to the map screen, the phone dialer, a
 * caller-supplied OnCallListener or a chat screen. getView keeps a ViewHolder in each row's tag
 * and puts the row position in the tag of each clickable view, so the shared listeners can find
 * the item in items. ImgTask loads customer photos off the main thread through imageDownload,
 * which caches them as files in the app's external pictures directory. The chat button logs in to
 * the chat client when no earlier login exists, then opens ChatActivity. imchat_refreshChatData
 * copies unread counts and last messages from the chat conversations into the items, and the next
 * bind shows them.
 */
package com.priterel.carpoold.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

public class CustmerListAdapter extends BaseAdapter {

    public static final String TAG = "DriverListAdapter"; //---IMChat

	Handler handler;

	/**
	 * Held by reference and replaced only by setItem. Every listener indexes it with a position
	 * read from a view tag, so it must still hold that position when a click arrives.
	 */
	private ArrayList<CustmerItem> items = null;
	private LayoutInflater layoutInflater = null;
	private Context context;
	CarPoolDataManager manager;

	public CustmerListAdapter(Context context, ArrayList<CustmerItem> items) {
		this.context = context;
		this.items = items;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		manager = CarPoolDataManager.getIntance();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Must be set before any get button is tapped, because clicklistenerBtn calls it without a
	 * null check.
	 */
	private OnCallListener onCallListener;

	public interface OnCallListener {
		void onCall(int position);
	}

	public void setOnCallListener(OnCallListener onCallListener) {
		this.onCallListener = onCallListener;
	}

	private View.OnClickListener clicklistenerBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the position that getView set on the get button.
			int position = (Integer) v.getTag();
			onCallListener.onCall(position);
		}
	};

	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// The tapped item is stored in the shared CarPoolDataManager before MapActivity
			// starts, so it is in place when that screen opens.
			CarPoolDataManager.getIntance().setCustmerItem(items.get(position));
			if (items.get(position).getFlg_proc().equals("30")
					|| items.get(position).getFlg_proc().equals("20")) {
				Intent intent = new Intent(context, MapActivity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, MapActivity.class);
				context.startActivity(intent);
			}
		}
	};

	private View.OnClickListener clicklistenerCall = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Sets the DriverCurrentActivity.isDial flag before leaving for the dialer.
			// ACTION_DIAL fills in the item's phone as a tel: URI and does not place the call
			// itself.
			DriverCurrentActivity.isDial = true;
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"
					+ items.get(position).getPhone()));
			context.startActivity(intent);
		}
	};

	public void setItem(ArrayList<CustmerItem> items) {
		// Positions already stored in row tags point into the new list from here on;
		// notifyDataSetChanged rebinds every visible row so the tags match again.
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs are not stable across setItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new holder is built on every call, but when convertView is recycled it is replaced by
		// the holder stored in that row's tag.
		ViewHolder holder = new ViewHolder();
		int pos = position;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_customer,
					parent, false);

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.iv_photo = (CircleImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_gender = (TextView) convertView
					.findViewById(R.id.tv_gender);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_sit = (TextView) convertView.findViewById(R.id.tv_sit);
			holder.tv_start = (TextView) convertView
					.findViewById(R.id.tv_start);
			holder.tv_dest = (TextView) convertView.findViewById(R.id.tv_dest);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.tv_won = (TextView) convertView.findViewById(R.id.tv_won);
			holder.tv_remark = (TextView) convertView
					.findViewById(R.id.tv_remark);
			holder.btn_get = (Button) convertView.findViewById(R.id.btn_get);
			holder.layout_state = (LinearLayout) convertView
					.findViewById(R.id.layout_state);
			holder.btn_call = (Button) convertView.findViewById(R.id.btn_call);

            holder.btn_im = (ImageView) convertView.findViewById(R.id.btn_im);  //IMChat
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		CustmerItem item = items.get(position);
		// flg_proc picks the state look. 30 and 20 show the get button on a white band; 70 hides
		// it and shows get_in; any other value hides it and shows accom_ok2. Each branch sets all
		// three views, so a recycled row keeps nothing from its last state.
		if (item.getFlg_proc().equals("30")) {

			holder.btn_get.setVisibility(View.VISIBLE);
			holder.tv_state.setText(context.getString(R.string.ready_customer));
			holder.layout_state.setBackgroundResource(R.color.white);
		} else if (item.getFlg_proc().equals("20")) {
			holder.btn_get.setVisibility(View.VISIBLE);
			SpannableStringBuilder spannableStrBuilder = new SpannableStringBuilder(
					String.format(context.getString(R.string.cust_accom)));
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFF15BDBB);
			// The colour span runs from index 2 of cust_accom to its end, so the first two
			// characters keep the default text colour. The colour's alpha is FF, fully opaque.
			spannableStrBuilder.setSpan(foregroundColorSpan, 2, String.format(context.getString(R.string.cust_accom)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_state.setText(spannableStrBuilder);
			holder.layout_state.setBackgroundResource(R.color.white);
		} else if (item.getFlg_proc().equals("70")) {
			holder.btn_get.setVisibility(View.GONE);
			holder.tv_state.setText(R.string.get_in);
			holder.layout_state.setBackgroundResource(R.color.state_agree2);
		} else {
			holder.btn_get.setVisibility(View.GONE);
			holder.tv_state.setText(R.string.accom_ok2);
			holder.layout_state.setBackgroundResource(R.color.state_agree);
		}

		holder.tv_start.setText(UtilCarPool.strArea(context,
				item.getStart()));
		holder.tv_dest.setText(UtilCarPool.strArea(context,
				item.getDestination()));
		holder.tv_time.setText(UtilCarPool.strTime(context, item.getTrandate()));
		holder.tv_name.setText(item.getName());
        // The seat text is the people value followed by the people string resource.
        holder.tv_sit.setText(item.getPeople() + context.getString(R.string.people));
		// Any gender value other than 1 or 2 hides the label, so a recycled row never shows a
		// stale gender.
		if (item.getGender().equals("2")) {

			holder.tv_gender.setText(R.string.gender_small2);

			holder.tv_gender.setVisibility(View.VISIBLE);
		} else if (item.getGender().equals("1")) {

			holder.tv_gender.setText(R.string.gender_small1);

			holder.tv_gender.setVisibility(View.VISIBLE);
		} else
			holder.tv_gender.setVisibility(View.GONE);
		// The position tags are set again on every bind because a recycled row may now show a
		// different position.
		holder.layout.setTag(pos);
		holder.layout.setOnClickListener(clicklistener);

		holder.btn_get.setTag(pos);

			// the user's own request cannot be taken
			if (CarPoolDataManager.getRefID(context).equals(item.getPhone())) {
				holder.btn_get.setEnabled(false);
			} else {
				holder.btn_get.setEnabled(true);
			}

		holder.btn_get.setOnClickListener(clicklistenerBtn);
		// Appending "" makes the argument a String, so setText never reads a numeric result as a
		// string resource id.
		holder.tv_won.setText((item.getPay() + item.getBonus()) + "");
		holder.tv_remark.setText(item.getRemark() + "");
		// A photo loads only when fpath is non-empty and not the fpath.png placeholder. Otherwise
		// the image is cleared so a recycled row does not keep the previous photo. The row's tag
		// names the photo it waits for, so a late task of an earlier customer sets nothing.
		if (!item.getFpath().equals("")
				&& !item.getFpath().contains("fpath.png")) {
			{
				// The image is cleared only when the row now wants a different photo, so rebinding
				// the same row does not blank it while the task reloads it.
				if (!item.getFpath().equals(holder.iv_photo.getTag())) holder.iv_photo.setImageDrawable(null);
				holder.iv_photo.setTag(item.getFpath());
				// Every bind starts a new task, even for a photo already shown. After the first
				// download, imageDownload reads the cached file rather than the network.
				ImgTask task = new ImgTask();
				task.setImageView(holder.iv_photo);

				task.execute(item.getFpath());
			}
		} else {
			holder.iv_photo.setImageDrawable(null);
			holder.iv_photo.setTag(null);
		}

		holder.btn_call.setTag(pos);
		holder.btn_call.setOnClickListener(clicklistenerCall);

        imchat_onBindViewHolder(holder, position, item);  //IMChat

        return convertView;
	}

    /**IMChat*/
    private View.OnClickListener clicklistenerIMChat = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // isLoggedInBefore chooses between logging in first, where the success callback then
            // opens the chat, and opening the chat at once.
            if (!EMClient.getInstance().isLoggedInBefore()) {
                imchat_login(position);
            } else {
                gotoChat(position);
            }
        }
    };

    /**
     * Wires the chat button and sets the badge from the count last copied in by
     * imchat_refreshChatData. A count of 0 hides the badge, 1 to 99 show the number, and 100 or
     * more show 99+.
     */
    private void imchat_onBindViewHolder(ViewHolder holder, int position, CustmerItem item) {
        holder.btn_im.setTag(position);
        holder.btn_im.setOnClickListener(clicklistenerIMChat);

        int unread = item.imchat_getUnreadCount();
        if (unread == 0) {
            holder.tv_count.setVisibility(View.GONE);
            holder.tv_count.setText("");
        } else if (unread < 100) {
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_count.setText(unread + "");
        } else {
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_count.setText("99+");
        }

        holder.tv_name.setText(item.getName());

    }

    /*
     * Downloads the image once into the app's picture directory and returns the cached file path.
     */
	public String imageDownload(String address) {

		String filename = "";
		Bitmap bmImg = null;

		try {
			// The last token after splitting on slashes and backslashes becomes the file name. For
			// a/b/photo.png the name is photo.png and the cached file is photo.png.jpg in the
			// pictures directory.
			StringTokenizer st = new StringTokenizer(address, "\\/");
			while (st.hasMoreTokens())
				filename = st.nextToken();
			File fFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + filename + ".jpg");

			System.out.println("fFile" + fFile.getPath() + fFile.exists());
			File dipath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");

			// Creates the pictures directory when it is missing, so createNewFile and the output
			// stream below have a parent.
			if (!dipath.exists()) {
				dipath.mkdirs();
			}
			// A cached file is decoded and its path returned without any network access.
			if (fFile.exists()) {
				bmImg = BitmapFactory.decodeFile(fFile.getPath());
			} else {
				// Otherwise the image is downloaded, decoded, and written as JPEG to the cache
				// file through UtilImgTask.saveCache.
				URL myFileUrl = new URL(address);
				URLConnection conn = myFileUrl.openConnection();
				conn.connect();

				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				bmImg = BitmapFactory.decodeStream(bis);
				bis.close();

				if (!fFile.exists())
					fFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(fFile);
				UtilImgTask.saveCache(bmImg, Bitmap.CompressFormat.JPEG, fFile, fos);
			}

			return fFile.getPath();

		} catch (Exception e) {
			// Any exception during lookup, download or saving yields an empty path instead of a
			// file path.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Runs imageDownload on a background thread and decodes the returned file on the main thread
	 * in onPostExecute. setImageView must be called before execute, since onPostExecute reads imv.
	 * url keeps the requested address so the bitmap is applied only while the view's tag still
	 * names it.
	 */
	class ImgTask extends AsyncTask<String, Void, String> {
		private ImageView imv;
		private String url;

		int i = 0;
		Bitmap rotatedBitmap;

		public ImgTask() {
		}

		@Override
		protected String doInBackground(String... strings) {
			url = strings[0];
			String path = imageDownload(strings[0]);
			return path;
		}

		@Override
		protected void onPostExecute(String path) {
			// An empty path from a failed download decodes to null, so the view is left as it was.
			if (path != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				// The tag check drops results for a row that has since been rebound to another
				// photo or cleared.
				if (bitmap != null && url.equals(imv.getTag())) {
					imv.setImageBitmap(bitmap);
				}
			}
		}

		public void setImageView(ImageView imv) {
			this.imv = imv;
		}
	}

	/**
	 * Caches the row's child views in the row tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class ViewHolder {
		public LinearLayout layout;
		public CircleImageView iv_photo;
		public TextView tv_name, tv_gender, tv_time, tv_sit, tv_start, tv_dest,
				tv_state, tv_won, tv_remark;
		public LinearLayout layout_state;
		public Button btn_get;
        Button btn_call;

        ImageView btn_im;  //IMChat
        TextView tv_count;  //IMChat
    }


    /**IMChat*/
    public void gotoChat(int position) {
        Intent intent;

        // Starts ChatActivity with the item's chat username as userId and its name and photo path
        // as extras. The position must still be valid in items.
        intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatType", 1);
        intent.putExtra("userId", items.get(position).imchat_getUsername());
		intent.putExtra("nickname", items.get(position).getName());
		intent.putExtra("fpath", items.get(position).getFpath());
        context.startActivity(intent);

        LocationApplication.getInstance().isChatActivityFromList = true;  // imchat 확인용
    }

    private void imchat_login(final int position) {
        // With no network, a toast is shown and no login is attempted.
        if (!EaseCommonUtils.isNetWorkConnected(context)) {
            Toast.makeText(context, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }

        String refId = CarPoolDataManager.getMyid(context); //ID
        String userId = CarPoolDataManager.getRefID(context);
        // The chat username is built by LogicManager from the own id and the ref id, and the
        // password also comes from LogicManager.
        String currentUsername = LogicManager.getInstance().imchat_userNameFormat(refId, userId);
        String currentPassword = LogicManager.getInstance().imchat_password();
        Log.d(TAG, "currentUsername: " + currentUsername);

        // After logout，the DemoDB may still be accessed due to async callback, so the DemoDB will be re-opened again.
        // close it before login to make sure DemoDB not overlap
        IMChatDBManager.getInstance().closeDB();
        // reset current user name before login
        IMChatHelper.getInstance().setCurrentUserName(currentUsername);

        final long start = System.currentTimeMillis();
        // call login method
        Log.d(TAG, "EMClient.getInstance().login");
        EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "login: onSuccess");

                // On success, groups and conversations are loaded into the client before the chat
                // opens. A failed push-nickname update is only logged and does not stop the chat
                // from opening.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();

                // update current user's display name for APNs
                boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(CarPoolDataManager.getName(context));
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                gotoChat(position);
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                Log.d(TAG, "login: onError: " + code);
                // The toast is posted to the main looper so it is shown from the main thread,
                // whichever thread runs this callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        String notlogin = context.getString(R.string.imchat_notlogin);
                        Toast.makeText(context, notlogin + " " + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * For each item, looks up the conversation keyed by its chat username. Items without a
     * conversation get count 0 and an empty last message, so old values are cleared. Nothing here
     * calls notifyDataSetChanged, so the badges change only on the next bind.
     */
    public void imchat_refreshChatData() {
        int count;
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        for (int i = 0; i < items.size(); i++) {
            CustmerItem item = items.get(i);
            count = 0;
            String lastMessage = "";
            // The lookup runs while holding the map's monitor, so it is ordered with any other
            // code that synchronizes on the same map.
            synchronized (conversations) {
                EMConversation conversation = conversations.get(item.imchat_getUsername());
                if (conversation != null) {
                    count = conversation.getUnreadMsgCount();
                    EMMessage message = conversation.getLastMessage();
                    if (message != null)
                        lastMessage = EaseCommonUtils.getMessageDigest(message, LocationApplication.getInstance().getApplicationContext());
                }
            }

            item.imchat_setUnreadCount(count);
            item.imchat_setLastMessage(lastMessage);
        }
    }

}
