/*
 * Holds an image path, name and gender as package-private strings.
 */
package com.priterel.carpoold.items;

public class AccomItem {
  String strImgPath;
  String strName;
  String strGender;
}
