/*
 * Holds one selectable location entry: an index code, title, kind, coordinate and direction
 * strings, a checked flag and a running people count. The title-only constructor leaves every
 * other string null. People can only be reset or increased through its two methods, never set
 * directly.
 */
package com.priterel.carpoold.items;

public class DriverAreaitem {
  String idx_code;
  String title;
  String loc_kind;
  String latitude;
  String longitude;
  String direction;
  /**
   * Starts false in both constructors, since neither one assigns it.
   */
  boolean ischeck = false;
  /**
   * Accumulated through addPeople rather than assigned.
   */
  int people = 0;

  public DriverAreaitem(String title) {
    this.title = title;
  }

  public DriverAreaitem(String idx_code, String title, String loc_kind , String latitude, String longitude, String direction) {
    this.idx_code = idx_code;
    this.title = title;
    this.loc_kind = loc_kind;
    this.latitude = latitude;
    this.longitude = longitude;
    this.direction = direction;
  }

  public String getIdx_code() {
    return idx_code;
  }

  public void setIdx_code(String idx_code) {
    this.idx_code = idx_code;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  public Boolean getIscheck() {
    return ischeck;
  }

  /**
   * The Boolean argument is unboxed into the primitive field, so passing null throws a
   * NullPointerException.
   */
  public void setIscheck(Boolean ischeck) {
    this.ischeck = ischeck;
  }

  public String getLoc_kind() {
    return loc_kind;
  }

  public void setLoc_kind(String loc_kind) {
    this.loc_kind = loc_kind;
  }

  public int getPeople() {
    return people;
  }

  public void clearPeople() {
    this.people = 0;
  }

  /**
   * Adds to the current count, so clearPeople, then addPeople(2), then addPeople(3) leaves 5. A
   * negative len lowers the count.
   */
  public void addPeople(int len) {
    this.people += len;
  }
}
