package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priterel.carpoold.UserUtil.Util_Byte;
import com.priterel.carpoold.services.Gps;
import com.priterel.carpoold.services.PositionUtil;
import com.priterel.carpoold.web.SendHttp;

import org.junit.Test;

import java.util.HashMap;

/** The rules under the jobs: frame lengths, datum conversion, and what a failed request answers. */
public class RulesTest extends AppTest {
    @Test
    public void frameLengthsReadEachByteUnsigned() {
        byte[] frame = {2, 0, 17, 0, 0, 0x01, (byte) 0x88};
        assertEquals(0x188, Util_Byte.byteToInt32(frame, 3, true));
        assertEquals(0x88010000, Util_Byte.byteToInt32(frame, 3, false));
    }

    @Test
    public void gpsFixesBecomeBaiduCoordinatesInChinaAndStayOutsideIt() {
        Gps gcj = PositionUtil.gps84_To_Gcj02(39.9087, 116.3975);
        assertTrue(gcj.getWgLat() - 39.9087 > 0.001 && gcj.getWgLat() - 39.9087 < 0.002);
        assertTrue(gcj.getWgLon() - 116.3975 > 0.005 && gcj.getWgLon() - 116.3975 < 0.007);
        Gps bd = PositionUtil.gcj02_To_Bd09(gcj.getWgLat(), gcj.getWgLon());
        assertEquals(gcj.getWgLat() + 0.006, bd.getWgLat(), 0.001);
        assertEquals(gcj.getWgLon() + 0.0065, bd.getWgLon(), 0.001);
        Gps abroad = PositionUtil.gps84_To_Gcj02(48.85, 2.35);
        assertEquals(48.85, abroad.getWgLat(), 0);
        assertEquals(2.35, abroad.getWgLon(), 0);
    }

    @Test
    public void aFailedRequestAnswersAnEmptyBody() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ltk", null);
        assertEquals("", new SendHttp().postHttpClientToString("http://carpool.example/app2/nothing-here", params));
        assertEquals("{\"flag\":\"E0101\"}", new SendHttp().postHttpClientToString("http://carpool.example/app2/proc/driver/", params));
    }
}
