/*
 * Carries one passenger's answer for the trip: photo path, boarding index, name, distance text,
 * map position, accept flag and two ids. Only id has a public getter; the other fields are
 * package-private.
 */
package com.priterel.carpoold.items;

import com.baidu.mapapi.model.LatLng;

/** A passenger of the trip as list_consumer.php answers it. */
public class DriverCustRespItem {
  String fpath;
  String idx_boarding;
  String name;
  String distance;
  LatLng latLng;
  String accept;
  String id;
  String rid;

  public DriverCustRespItem(String fpath, String idx_boarding, String name, String distance, LatLng latLng, String accept, String id, String rid) {
    this.fpath = fpath;
    this.idx_boarding = idx_boarding;
    this.name = name;
    this.distance = distance;
    this.latLng = latLng;
    this.accept = accept;
    this.id = id;
    this.rid = rid;
  }

  public String getId() {
    return id;
  }
}
