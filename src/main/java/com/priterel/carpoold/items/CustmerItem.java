/*
 * Holds one passenger row as plain values filled once by the constructor. Only the two chat
 * fields, the unread count and the last message, have setters, so a list can update its chat badge
 * in place while the boarding and fare data stay as constructed.
 */
package com.priterel.carpoold.items;

/**
 * One passenger's boarding on the driver's trip, as consumers.php lists it, with the passenger's chat name, unread count
 * and last chat message.
 */
public class CustmerItem {
  /**
   * Fields are package-private, so classes in this package can read them directly as well as
   * through the getters.
   */
  String idx_boarding;
  String trandate;
  int people;
  String start;
  String destination;
  /**
   * Money amounts are doubles, so sums of pay, bonus and tax carry binary rounding, e.g. 0.1 + 0.2
   * gives 0.30000000000000004.
   */
  double pay;
  double bonus;
  double tax;
  /**
   * Kept as the raw string given to the constructor; nothing here checks or parses it.
   */
  String flg_proc;
  String fpath;
  String id;
  String phone;
  String name;
  String gender;
  String remark;
  String imchat_username;
  /**
   * The only int that changes after construction, through imchat_setUnreadCount.
   */
  int imchat_unreadCount;
  String imchat_lastMessage;

  /**
   * Arguments are assigned in declaration order; most are Strings, so a caller that swaps two of
   * them still compiles and silently stores the wrong values.
   */
  public CustmerItem(String idx_boarding, String trandate, int people, String start, String destination, double pay, double bonus, double tax,
                     String flg_proc, String fpath, String id, String phone, String name, String gender, String remark,
                     String imchat_username, int imchat_unreadCount, String imchat_lastMessage) {
    this.idx_boarding = idx_boarding;
    this.trandate = trandate;
    this.people = people;
    this.start = start;
    this.destination = destination;
    this.pay = pay;
    this.bonus = bonus;
    this.tax = tax;
    this.flg_proc = flg_proc;
    this.fpath = fpath;
    this.id = id;
    this.phone = phone;
    this.name = name;
    this.gender = gender;
    this.remark = remark;
    this.imchat_username = imchat_username;
    this.imchat_unreadCount = imchat_unreadCount;
    this.imchat_lastMessage = imchat_lastMessage;
  }

  public String getIdx_boarding() {
    return idx_boarding;
  }

  public String getTrandate() {
    return trandate;
  }

  public int getPeople() {
    return people;
  }

  public String getStart() {
    return start;
  }

  public String getDestination() {
    return destination;
  }

  public double getPay() {
    return pay;
  }

  public double getBonus() {
    return bonus;
  }

  public double getTax() {
    return tax;
  }

  public String getFlg_proc() {
    return flg_proc;
  }

  public String getFpath() {
    return fpath;
  }

  public String getId() {
    return id;
  }

  public String getPhone() {
    return phone;
  }

  public String getName() {
    return name;
  }

  public String getGender() {
    return gender;
  }

  public String getRemark() {
    return remark;
  }

  /**
   * The chat accessors put the imchat_ prefix before get or set, so tools that look for plain
   * getXxx names will not find them.
   */
  public String imchat_getUsername() {
    return imchat_username;
  }

  public int imchat_getUnreadCount() {
    return imchat_unreadCount;
  }

  /**
   * A new count replaces the old one; nothing here keeps it from going negative.
   */
  public void imchat_setUnreadCount(int imchat_unreadCount) {
    this.imchat_unreadCount = imchat_unreadCount;
  }

  public void imchat_setLastMessage(String imchat_lastMessage) {
    this.imchat_lastMessage = imchat_lastMessage;
  }
}
