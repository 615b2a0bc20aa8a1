// Stand-in for the Baidu map SDK's MapView (a renderer, not rebuilt): a plain map area holding one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(226, 236, 214));
    }

    public BaiduMap getMap() {
        return map;
    }
}
