/*
 * Holds one money history record: a registration date, a process code and an amount, all kept as
 * strings. The constants are the code strings that getFlacContent recognises. It maps a code to a
 * localized label taken from the app's string resources.
 */
package com.priterel.carpoold.items;

import android.content.Context;

import com.priterel.carpoold.R;

public class MoneyItem {
  /**
   * Codes are compared as strings, so "0" matches but the integer 0 or " 0" would not.
   */
  public static final String CALL_MONEY = "0";
  public static final String CHARGE = "1";
  public static final String PRESENT = "2";
  public static final String PROMOTION = "3";
  public static final String RECOMMAND = "4";
  /**
   * Refund uses "9", so the codes run 0 to 4 and then 9.
   */
  public static final String REFUND = "9";

  String regdate;
  String flg_proc;
  String amount;

  public MoneyItem(String regdate, String flg_proc, String amount) {
    this.regdate = regdate;
    this.flg_proc = flg_proc;
    this.amount = amount;
  }

  public String getRegdate() {
    return regdate;
  }

  public void setRegdate(String regdate) {
    this.regdate = regdate;
  }

  public String getFlg_proc() {
    return flg_proc;
  }

  public void setFlg_proc(String flg_proc) {
    this.flg_proc = flg_proc;
  }

  public String getAmount() {
    return amount;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  /**
   * Reads the flg_proc argument, not the field, so callers pass the code explicitly, for example
   * getFlg_proc(). For "9" it returns the refund label. Any other unknown code returns an empty
   * string. A null code makes the String switch throw a NullPointerException.
   */
  public String getFlacContent(Context context, String flg_proc) {
    // Stays empty unless one of the cases matches.
    String str = "";
    switch (flg_proc) {
      case CALL_MONEY:
        str = context.getString(R.string.money_type_call_money);
        break;
      case CHARGE:
        str = context.getString(R.string.money_type_charge);
        break;
      case PROMOTION:
        str = context.getString(R.string.money_type_promotion);
        break;
      case PRESENT:
        str = context.getString(R.string.money_type_present);
        break;
      case REFUND:
        str = context.getString(R.string.money_type_refund);
        break;
      case RECOMMAND:
        str = context.getString(R.string.money_type_recommand);
        break;
    }
    return str;
  }
}
