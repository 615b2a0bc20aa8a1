/*
 * Holds one route entry: time, seat, start and end names with their codes, an in-progress flag, a
 * road number and a remark. A single constructor fills all nine fields. Getters and setters then
 * read or replace each one. The seat is kept as a string here, unlike the int seat count in
 * DriverItem.
 */
package com.priterel.carpoold.items;

public class RouteItem {
  String strTime;
  String strSeat;
  String strStart;
  String strEnd;
  String strStartCode;
  String strEndCode;

  /**
   * The only constructor always overwrites this initial false.
   */
  boolean isIng = false;

  int road;
  String remark;

  /**
   * Stores each argument as given, in field order, with no checks. Null strings are therefore kept
   * and returned by the getters.
   */
  public RouteItem(String strTime, String strSeat, String strStart, String strEnd, String strStartCode, String strEndCode,
                   boolean isIng, int road, String remark) {
    this.strTime = strTime;
    this.strSeat = strSeat;
    this.strStart = strStart;
    this.strEnd = strEnd;
    this.strStartCode = strStartCode;
    this.strEndCode = strEndCode;
    this.isIng = isIng;
    this.road = road;
    this.remark = remark;
  }

  public String getStrTime() {
    return strTime;
  }

  public void setStrTime(String strTime) {
    this.strTime = strTime;
  }

  public String getStrSeat() {
    return strSeat;
  }

  public void setStrSeat(String strSeat) {
    this.strSeat = strSeat;
  }

  public String getStrStart() {
    return strStart;
  }

  public void setStrStart(String strStart) {
    this.strStart = strStart;
  }

  public String getStrEnd() {
    return strEnd;
  }

  public void setStrEnd(String strEnd) {
    this.strEnd = strEnd;
  }

  public String getStrStartCode() {
    return strStartCode;
  }

  public void setStrStartCode(String strStartCode) {
    this.strStartCode = strStartCode;
  }

  public String getStrEndCode() {
    return strEndCode;
  }

  public void setStrEndCode(String strEndCode) {
    this.strEndCode = strEndCode;
  }

  /**
   * This getter and setter pair uses the JavaBeans naming for a boolean property named "ing".
   */
  public boolean isIng() {
    return isIng;
  }

  public void setIng(boolean ing) {
    isIng = ing;
  }

  public int getRoad() {
    return road;
  }

  public void setRoad(int road) {
    this.road = road;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }
}
