/*
 * Holds one trip entry: call index, time, start, destination, seat count, people count, a road
 * code and a remark. Seven constructors each fill a different subset of these. Fields a
 * constructor skips keep their initial values: time "", sit 4, people 0, road 0, and idx_call and
 * remark null. Every field has a getter and a setter.
 */
package com.priterel.carpoold.items;

public class DriverItem {
  String idx_call;
  /**
   * Starts as an empty string instead of null, so only the start-and-destination constructor
   * leaves it at this value.
   */
  String time = "";
  String start;
  String destination;
  /**
   * Four unless a constructor or setSit supplies another count.
   */
  int sit = 4;
  int people = 0;
  int road = 0;
  String remark;

  /**
   * Sets only the two places, so idx_call and remark stay null and time, sit, people and road keep
   * their initial values.
   */
  public DriverItem(String start, String destination) {
    this.start = start;
    this.destination = destination;
  }

  /**
   * Has no idx_call, so that stays null and people stays 0.
   */
  public DriverItem(String time, String start, String destination, int sit, int road, String remark) {
    this.time = time;
    this.start = start;
    this.destination = destination;
    this.sit = sit;
    this.road = road;
    this.remark = remark;
  }

  /**
   * Like the one above but without road, which stays 0.
   */
  public DriverItem(String time, String start, String destination, int sit, String remark) {
    this.time = time;
    this.start = start;
    this.destination = destination;
    this.sit = sit;
    this.remark = remark;
  }

  /**
   * Leaves road at 0 and remark null.
   */
  public DriverItem(String idx_call, String time, String start, String destination, int sit, int people) {
    this.idx_call = idx_call;
    this.time = time;
    this.start = start;
    this.destination = destination;
    this.sit = sit;
    this.people = people;
  }

  /**
   * Adds road but leaves remark null.
   */
  public DriverItem(String idx_call, String time, String start, String destination, int sit, int people, int road) {
    this.idx_call = idx_call;
    this.time = time;
    this.start = start;
    this.destination = destination;
    this.sit = sit;
    this.people = people;
    this.road = road;
  }

  /**
   * The only constructor that sets all eight fields.
   */
  public DriverItem(String idx_call, String time, String start, String destination, int sit, int people, int road, String remark) {
    this.idx_call = idx_call;
    this.time = time;
    this.start = start;
    this.destination = destination;
    this.sit = sit;
    this.people = people;
    this.road = road;
    this.remark = remark;
  }

  /**
   * Leaves people and road at 0.
   */
  public DriverItem(String idx_call, String time, String start, String destination, int sit, String remark) {
    this.idx_call = idx_call;
    this.time = time;
    this.start = start;
    this.destination = destination;
    this.sit = sit;
    this.remark = remark;
  }

  public String getIdx_call() {
    return idx_call;
  }

  public void setIdx_call(String idx_call) {
    this.idx_call = idx_call;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public String getStart() {
    return start;
  }

  public void setStart(String start) {
    this.start = start;
  }

  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }

  public int getSit() {
    return sit;
  }

  public void setSit(int sit) {
    this.sit = sit;
  }

  public int getPeople() {
    return people;
  }

  public void setPeople(int people) {
    this.people = people;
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
