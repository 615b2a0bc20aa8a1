package com.priterel.carpoold.items;

/** A passenger's position as the location socket answers it; 0, 0 when the server knows none. */
public class DriverPositem {
  int id;
  float latitude;
  float longitude;

  public DriverPositem(int id, float latitude, float longitude) {
    this.id = id;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public int getId() {
    return id;
  }

  public float getLatitude() {
    return latitude;
  }

  public float getLongitude() {
    return longitude;
  }
}
