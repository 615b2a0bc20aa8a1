// Stand-in for the Baidu map SDK's TextOptions: a text at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
    private String text;
    private int fontSize;
    private int fontColor;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int size) {
        fontSize = size;
        return this;
    }

    public TextOptions fontColor(int color) {
        fontColor = color;
        return this;
    }

    public TextOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public String getText() {
        return text;
    }
}
