/*
 * Builds one reusable popup whose message and button behaviour are picked by an integer type code
 * from the constants declared here. Construction inflates popup_dialog, binds every button to this
 * class's onClick and leaves a single visible button labelled with the ok string. setType then
 * stores the code and calls dialogs, which fills in the message and relabels or reveals buttons
 * for that code. onClick branches on the same stored code to call the positive or negative
 * listener, finish the host Activity, or just dismiss. Any listener a type uses must be set before
 * its buttons can be tapped.
 */
package com.priterel.carpoold.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.carpoold.LoginActivity;
import com.priterel.carpoold.R;

public class CarPoolDialog extends Dialog implements View.OnClickListener {

    public Context mContext;
    LinearLayout popup;
    LinearLayout reg_dialog;
    Button mbtnOk;
    Button mbtnNo;
    Button mbtnOk2;
    Button mbtnNo2;
    /**
     * This is the current type code, read by both dialogs and onClick. It stays 0, which equals
     * EXIT, until setType is called, so an untouched dialog gets the default dismiss-only click
     * handling.
     */
    int type;
    /**
     * Holds the uuid constructor argument. It becomes the whole title for PUSH_CANCEL and the
     * format argument for COMPLETE_SET and CANCEL_SET, so those types need a constructor that sets
     * it.
     */
    String name;
    TextView tv_msg;
    TextView tv_1, tv_2;
    TextView tv_name;
    private DialogInterface.OnClickListener mPositiveButtonListener = null;
    private DialogInterface.OnClickListener mNagativeButtonListener = null;
    /**
     * These are the type codes for setType. Every value is distinct, but they are not in
     * declaration order (ERR_104 is 34, CASH_500 is 39, ERR_502 is 502). A new code needs an
     * unused value, because dialogs and onClick run only the first branch whose code matches. EXIT
     * (0) also serves as the message code for the handler below.
     */
    public static final int EXIT = 0;
    public static final int PUSH = 1;
    public static final int SET_LOC = 2;
    public static final int PW_FAIL = 3;
    public static final int PASS_GET = 4;
    public static final int PUSH_CALL = 5;
    public static final int PUSH_CANCEL = 6;
    public static final int ERROR_GPS = 7;
    public static final int COMPLETE_SET = 8;
    public static final int CANCEL_SET = 9;
    public static final int SIT_UN = 10;
    public static final int CATCHING = 11;
    public static final int NO_CASH = 12;
    public static final int LOG_FAIL = 13;
    public static final int ID_SAME = 14;
    public static final int EXPLANE = 15;
    public static final int UPDATE = 16;
    public static final int UPDATE_FORCE = 17;
    public static final int PERMISSIONPLEASE = 18;
    public static final int NO_SET = 19;
    public static final int RELOGIN = 20;
    public static final int SERVER_FAIL = 21;
    public static final int PUBLISH_FAIL = 22;
    public static final int PULLSEAT = 23;
    public static final int PICKUP_FAIL = 24;
    public static final int START_ARRIVAL = 25;
    public static final int PICKUP_FAIL2 = 26;
    public static final int LIMIT = 27;
    public static final int TODAY_SET = 28;

    /*위약 확인용*/
    public static final int CANCEL_TYPE_0 = 29;
    public static final int CANCEL_TYPE_1 = 30;
    public static final int CANCEL_TYPE_2 = 31;
    public static final int CASH_500 = 39;

    public static final int ERR_502 = 502;
    public static final int LOG_FAIL2 = 36;
    public static final int ERR_404 = 35;
    public static final int ERR_405 = 37;
    public static final int ERR_104 = 34;
    public static final int ERR_106 = 38;

    public static final int REFUND_0 = 32;
    public static final int REFUND_WECHAT = 33;
    public static final int NO_PHONE = 40;
    public static final int NO_NAME = 41;
    public static final int NO_PW = 42;
    public static final int NO_PW_CK = 43;
    public static final int NO_CAR_NUMB = 44;
    public static final int NO_CAR_COLOR = 45;
    public static final int NO_CAR_TYPE = 46;
    public static final int MIN_PASSWORD_NOT = 47;
    public static final int PUBLISH_POPUP = 48;
    public static final int PUB_12HOURAFTER = 49;

    boolean is = false;

    /**
     * The default handler is bound to the Looper of the thread that constructs the dialog. A
     * message whose what is EXIT (0) dismisses the dialog; any other message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == EXIT) {
                dismiss();
            }
        }
    };

    /**
     * This only swaps the stored handler reference; the replacement does not get the
     * dismiss-on-EXIT behaviour unless it implements it itself.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public CarPoolDialog(Context context) {
        super(context);
        mContext = context;
        // Each constructor requests no title before setContentView, since Android rejects window
        // features once content exists, and then binds the views. The three constructors differ
        // only in which of name and is they set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_dialog);
        initResource();
    }

    public CarPoolDialog(Context context, String uuid) {
        super(context);
        mContext = context;
        name = uuid;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_dialog);
        initResource();
    }

    public CarPoolDialog(Context context, String uuid, Boolean bool) {
        super(context);
        is = bool;
        mContext = context;
        name = uuid;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_dialog);
        initResource();
    }

    /**
     * Stores the code and applies it at once. dialogs only changes text and visibility and never
     * restores the defaults, so a second setType call keeps whatever the earlier type changed
     * unless the new branch overwrites it. For example, SET_LOC followed by PW_FAIL still shows
     * mbtnOk labelled with the set string.
     */
    public void setType(int i) {
        type = i;
        dialogs();
    }

    private void initResource() {

        popup = (LinearLayout) findViewById(R.id.popup);
        reg_dialog = (LinearLayout) findViewById(R.id.reg_dialog);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        mbtnOk = (Button) findViewById(R.id.btn_ok);
        mbtnOk.setOnClickListener(this);
        mbtnNo = (Button) findViewById(R.id.btn_cancel);
        mbtnNo.setOnClickListener(this);

        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_name = (TextView) findViewById(R.id.tv_name);

        // btn_ok1 and btn_cancel1 sit in the popup panel, which only PUSH makes visible. onClick
        // checks them for PUSH and, for mbtnNo2, in the default branch.
        mbtnOk2 = (Button) findViewById(R.id.btn_ok1);
        mbtnOk2.setOnClickListener(this);
        mbtnNo2 = (Button) findViewById(R.id.btn_cancel1);
        mbtnNo2.setOnClickListener(this);
        // This is the default for every type: mbtnOk is hidden and btn_cancel is relabelled with
        // the ok string. Most informational codes therefore show one button that onClick treats as
        // mbtnNo, and two-choice codes re-show mbtnOk in dialogs.
        mbtnOk.setVisibility(View.GONE);
        mbtnNo.setText(mContext.getResources().getString(R.string.ok));
    }

    /**
     * At most one branch runs. A code with no branch here, such as EXIT or PUSH_CALL, keeps the
     * default layout from initResource. Click listeners are never changed here, only text and
     * visibility.
     */
    public void dialogs() {
        if (type == PUSH) {
            // PUSH hides the regular message block and shows the popup panel instead, so tv_msg
            // and the default buttons are not what the user taps for this type.
            reg_dialog.setVisibility(View.GONE);
            popup.setVisibility(View.VISIBLE);
        } else if (type == SET_LOC) {
            // This uses setText rather than setTitle, so tv_msg keeps whatever visibility the
            // layout gave it.
            setText(mContext.getString(R.string.set_loc));
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnOk.setText(mContext.getResources().getString(R.string.set));
            mbtnNo.setText(mContext.getResources().getString(R.string.cancel));
        } else if (type == PW_FAIL) {
            setText(mContext.getString(R.string.pw_fail));
        } else if (type == PASS_GET) {
            // PASS_GET sets no message text; it only shows mbtnOk with its layout label and
            // relabels mbtnNo as cancel.
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnNo.setText(mContext.getResources().getString(R.string.cancel));
        } else if (type == PUSH_CANCEL) {
            setTitle(name);
        } else if (type == ERROR_GPS) {
            setTitle(mContext.getResources().getString(R.string.error_gps));
        } else if (type == COMPLETE_SET) {
            // The complete_set resource is used as a format string with name as its only argument;
            // CANCEL_SET below does the same with cancel_set.
            setTitle(String.format(mContext.getResources().getString(R.string.complete_set), name));
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
            mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
        } else if (type == CANCEL_SET) {
            setTitle(String.format(mContext.getResources().getString(R.string.cancel_set), name));
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
            mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
        } else if (type == SIT_UN) {
            // This int overload resolves to the override below, so the resource text lands in
            // tv_msg rather than in the window title.
            setTitle(R.string.sit_un);
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
            mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
        } else if (type == CATCHING) {
            setTitle(R.string.catching);
        } else if (type == NO_CASH) {
            setTitle(R.string.no_cash);
        } else if (type == LOG_FAIL) {
            setTitle(R.string.login_fail);
        } else if (type == ID_SAME) {
            setTitle(R.string.id_same);
        } else if (type == EXPLANE) {

        } else if (type == UPDATE) {
            setTitle(R.string.update);
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
            mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
        } else if (type == UPDATE_FORCE) {
            setTitle(R.string.update_force);
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnOk.setText(mContext.getResources().getString(R.string.ok3));
            mbtnNo.setText(mContext.getResources().getString(R.string.cancel3));
        } else if (type == PERMISSIONPLEASE) {
            setTitle(R.string.permission);
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
            mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
        } else if (type == NO_SET) {
            setTitle(R.string.no_set);
        } else if (type == RELOGIN) {
            setTitle(R.string.login_plz);
        } else if (type == SERVER_FAIL) {
            setTitle(R.string.server_fail);
        } else if (type == PUBLISH_FAIL) {
            setTitle(R.string.publish_fail);
        } else if (type == PULLSEAT) {
            setTitle(R.string.no_sit);
        } else if (type == PICKUP_FAIL) {
            setTitle(R.string.pickup_fail);
        } else if (type == START_ARRIVAL) {
            setTitle(R.string.pay_not);
        } else if (type == PICKUP_FAIL2) {
            setTitle(R.string.pickup_fail2);
        } else if (type == ERR_502) {
            setTitle(R.string.err_502);
        } else if (type == LIMIT) {
            setTitle(R.string.day_limit);
        } else if (type == TODAY_SET) {
            // TODAY_SET and PUBLISH_POPUP show the same popup_publish text but handle clicks
            // differently. TODAY_SET's button fires the positive listener, while PUBLISH_POPUP
            // falls to the default branch and only dismisses.
            setTitle(R.string.popup_publish);
        } else if (type == CANCEL_TYPE_0) {
            // The three CANCEL_TYPE codes differ only in their message. Each shows a list_cancel /
            // not_keep button pair, which onClick routes to the positive and negative listeners.
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnOk.setText(R.string.list_cancel);
            mbtnNo.setText(R.string.not_keep);
            setTitle(R.string.cust_0_message);
        } else if (type == CANCEL_TYPE_1) {
            setTitle(R.string.cust_1_message);
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnOk.setText(R.string.list_cancel);
            mbtnNo.setText(R.string.not_keep);
        } else if (type == CANCEL_TYPE_2) {
            setTitle(R.string.cust_2_message);
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnOk.setText(R.string.list_cancel);
            mbtnNo.setText(R.string.not_keep);
        } else if (type == REFUND_0) {
            setTitle(R.string.refund_0);
        } else if (type == REFUND_WECHAT) {
            setTitle(R.string.refund_wechat);
        } else if (type == ERR_104) {
            setTitle(R.string.err_0104);
        } else if (type == ERR_404) {
            setTitle(R.string.err_0404);
        } else if (type == LOG_FAIL2) {
            setTitle(R.string.login_fail2);
        } else if (type == ERR_405) {
            // ERR_405 reuses the day_limit message that LIMIT shows.
            setTitle(R.string.day_limit);
        } else if (type == ERR_106) {
            setTitle(R.string.area_error);
        } else if (type == CASH_500) {
            setTitle(R.string.money_many);
        } else if (type == NO_PHONE) {
            setTitle(R.string.empty_join_phone);
        } else if (type == NO_NAME) {
            setTitle(R.string.empty_join_name);
        } else if (type == NO_PW) {
            setTitle(R.string.empty_join_pw);
        } else if (type == NO_PW_CK) {
            setTitle(R.string.empty_join_pwck);
        } else if (type == NO_CAR_NUMB) {
            setTitle(R.string.empty_join_car_numb);
        } else if (type == NO_CAR_COLOR) {
            setTitle(R.string.empty_join_car_color);
        } else if (type == NO_CAR_TYPE) {
            setTitle(R.string.empty_join_car_type);
        } else if (type == MIN_PASSWORD_NOT) {
            setTitle(R.string.password_word_6);
        } else if (type == PUBLISH_POPUP) {
            setTitle(R.string.popup_publish);
        } else if (type == PUB_12HOURAFTER) {
            setTitle(getContext().getString(R.string.longtime));
            // Both buttons are shown, with mbtnOk as list_cancel and mbtnNo as close; onClick
            // routes them to the positive and negative listeners.
            mbtnOk.setVisibility(View.VISIBLE);
            mbtnOk.setText(R.string.list_cancel);
            mbtnNo.setVisibility(View.VISIBLE);
            mbtnNo.setText(R.string.close);
        }

    }

    /**
     * Both setTitle overrides write into tv_msg and force it visible instead of setting the window
     * title, which the constructor removed with FEATURE_NO_TITLE.
     */
    @Override
    public void setTitle(int titleId) {
        tv_msg.setVisibility(View.VISIBLE);
        tv_msg.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence msg) {
        tv_msg.setVisibility(View.VISIBLE);
        tv_msg.setText(msg);
    }

    /**
     * Unlike setTitle, this leaves the visibility of tv_msg unchanged.
     */
    public void setText(CharSequence msg) {
        tv_msg.setText(msg);
    }

    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        mPositiveButtonListener = listener;
    }

    public void setNagativeButton(DialogInterface.OnClickListener listener) {
        mNagativeButtonListener = listener;
    }

    /**
     * Dispatches on the stored type first and on the clicked view second; a click on a view that a
     * type's branch does not list does nothing. Listener calls pass this dialog and 0 and run
     * before dismiss, without null checks, so every listener a type's branch calls must have been
     * set.
     */
    @Override
    public void onClick(View v) {
        if (type == PUSH) {
            // Both push-panel buttons fire the positive listener with the same which value of 0,
            // so the listener cannot tell them apart.
            if (v == mbtnOk2) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            } else if (v == mbtnNo2) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            }
        } else if (type == SET_LOC) {
            // For SET_LOC, cancel casts mContext to Activity and finishes it, so this type needs a
            // dialog built with an Activity context.
            if (v == mbtnOk) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            } else if (v == mbtnNo) {
                ((Activity) mContext).finish();
                dismiss();
            }
        } else if (type == PASS_GET) {
            if (v == mbtnOk) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            } else if (v == mbtnNo) {
                mNagativeButtonListener.onClick(this, 0);
                dismiss();
            }
        } else if (type == PUSH_CALL) {
            // PUSH_CALL has no dialogs branch, so its one visible button is the default
            // ok-labelled mbtnNo. Tapping it dismisses the dialog and then finishes the host
            // Activity.
            if (v == mbtnNo) {
                dismiss();
                ((Activity) mContext).finish();
            }
        } else if (type == PUSH_CANCEL) {
            // Only the single default button is visible for PUSH_CANCEL, and it fires the positive
            // listener even though it is mbtnNo.
            if (v == mbtnNo) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            }
        } else if (type == COMPLETE_SET) {
            if (v == mbtnOk) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            } else if (v == mbtnNo) {
                mNagativeButtonListener.onClick(this, 0);
                dismiss();
            }
        } else if (type == CANCEL_SET) {
            if (v == mbtnOk) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            } else if (v == mbtnNo) {
                mNagativeButtonListener.onClick(this, 0);
                dismiss();
            }
        } else if (type == SIT_UN) {
            if (v == mbtnOk) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            } else if (v == mbtnNo) {
                dismiss();
            }
        } else if (type == NO_CASH) {
            if (v == mbtnNo) {
                dismiss();
            }
        } else if (type == UPDATE) {
            if (v == mbtnOk) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            } else if (v == mbtnNo) {
                dismiss();
            }
        } else if (type == UPDATE_FORCE) {
            if (v == mbtnOk) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            } else if (v == mbtnNo) {
                mNagativeButtonListener.onClick(this, 0);
                dismiss();
            }
        } else if (type == PERMISSIONPLEASE) {
            if (v == mbtnOk) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            } else if (v == mbtnNo) {
                mNagativeButtonListener.onClick(this, 0);
                dismiss();
            }
        } else if (type == NO_SET) {
            // NO_SET's single button fires the negative listener, whereas TODAY_SET and CASH_500
            // below fire the positive one.
            if (v == mbtnNo) {
                mNagativeButtonListener.onClick(this, 0);
                dismiss();
            }
        } else if (type == RELOGIN || type == PUBLISH_FAIL) {
            // Finishes the host Activity, starts LoginActivity from that same context and then
            // dismisses. The cast again requires an Activity context.
            if (v == mbtnNo) {
                ((Activity) mContext).finish();
                Intent i = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(i);
                dismiss();
            }
        } else if (type == CANCEL_TYPE_0 || type == CANCEL_TYPE_1 || type == CANCEL_TYPE_2) {
            if (v == mbtnOk) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            } else if (v == mbtnNo) {
                mNagativeButtonListener.onClick(this, 0);
                dismiss();
            }
        } else if (type == TODAY_SET || type == CASH_500) {
            if (v == mbtnNo) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            }
        } else if (type == PUB_12HOURAFTER) {
            if (v == mbtnOk) {
                mPositiveButtonListener.onClick(this, 0);
                dismiss();
            } else if (v == mbtnNo) {
                mNagativeButtonListener.onClick(this, 0);
                dismiss();
            }
        } else {
            if (v == mbtnNo) {
                dismiss();
            }
            if (v == mbtnNo2) {
                dismiss();
            }
        }
    }
}
