/*
 * Checks the rules beneath the screens: reading socket-frame bytes as ints, the location socket's
 * frame loop against a local server socket, converting GPS coordinates to the map's datum, and
 * what SendHttp answers when a request fails. The socket test stops the app's shared socket and
 * releases the thread instance in finally, so later tests get fresh singletons.
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priterel.carpoold.SOCKET.SocketManager;
import com.priterel.carpoold.SOCKET.SocketThread;
import com.priterel.carpoold.UserUtil.Util_Byte;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.services.Gps;
import com.priterel.carpoold.services.PositionUtil;
import com.priterel.carpoold.web.SendHttp;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** The rules under the jobs: frames, datum conversion, and what a failed request answers. */
public class RulesTest extends AppTest {
    @Test
    public void frameLengthsReadEachByteUnsigned() {
        byte[] frame = {2, 0, 17, 0, 0, 0x01, (byte) 0x88};
        // Bytes 3 to 6 are 00 00 01 88. Read big-endian they give 0x188, which is 392; read
        // little-endian they give 0x88010000. 0x88 is negative as a Java byte, so both results
        // show each byte is masked rather than sign-extended.
        assertEquals(0x188, Util_Byte.byteToInt32(frame, 3, true));
        assertEquals(0x88010000, Util_Byte.byteToInt32(frame, 3, false));
    }

    @Test
    public void theLocationSocketHandlesEachFrameOfAReadAndNoticesTheServerLeaving() throws Exception {
        // The app's own socket is stopped so the singleton connects to the local server set up
        // below.
        SocketManager.getInstance(app).exit();
        // Port 0 picks any free loopback port, and a backlog of 1 is enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CarPoolDataManager.getIntance().setIp("127.0.0.1");
            CarPoolDataManager.getIntance().setPort(String.valueOf(server.getLocalPort()));
            final SocketThread socket = SocketThread.getInstance(app, null);
            // The assertion expects Connect to return 0 once the connection is made.
            assertEquals(0, socket.Connect(false));
            Socket peer = server.accept();
            // Two position frames in one write: passenger 1, then passenger 2.
            ByteBuffer frames = ByteBuffer.allocate(48);
            for (int id = 1; id <= 2; id++) {
                // Each frame has three single bytes, five 4-byte fields and a closing byte, 24
                // bytes in all; two frames fill the 48 allocated.
                frames.put((byte) 2).put((byte) 0).put((byte) 17).putInt(16).putInt(1).putInt(id).putFloat(39.9f).putFloat(116.4f).put((byte) 3);
            }
            peer.getOutputStream().write(frames.array());
            // The position list ends with one item, id 2, which shows that the second frame of the
            // same read was parsed and replaced the first.
            waitFor("the second frame's positions", new Callable<Boolean>() {
                public Boolean call() {
                    return CarPoolDataManager.getIntance().getDriverPositem().size() == 1
                            && CarPoolDataManager.getIntance().getDriverPositem().get(0).getId() == 2;
                }
            });
            // Closing the peer ends the stream, and IsConnected must then turn false.
            peer.close();
            waitFor("the closed connection", new Callable<Boolean>() {
                public Boolean call() {
                    return !socket.IsConnected();
                }
            });
        } finally {
            SocketThread.releaseInstance();
        }
    }

    @Test
    public void gpsFixesBecomeBaiduCoordinatesInChinaAndStayOutsideIt() {
        Gps gcj = PositionUtil.gps84_To_Gcj02(39.9087, 116.3975);
        // Inside China the converted point moves north by 0.001 to 0.002 degrees and east by 0.005
        // to 0.007 degrees.
        assertTrue(gcj.getWgLat() - 39.9087 > 0.001 && gcj.getWgLat() - 39.9087 < 0.002);
        assertTrue(gcj.getWgLon() - 116.3975 > 0.005 && gcj.getWgLon() - 116.3975 < 0.007);
        Gps bd = PositionUtil.gcj02_To_Bd09(gcj.getWgLat(), gcj.getWgLon());
        // Going from GCJ-02 to BD-09 here adds about 0.006 to the latitude and 0.0065 to the
        // longitude.
        assertEquals(gcj.getWgLat() + 0.006, bd.getWgLat(), 0.001);
        assertEquals(gcj.getWgLon() + 0.0065, bd.getWgLon(), 0.001);
        // A point outside China comes back unchanged, compared with zero tolerance.
        Gps abroad = PositionUtil.gps84_To_Gcj02(48.85, 2.35);
        assertEquals(48.85, abroad.getWgLat(), 0);
        assertEquals(2.35, abroad.getWgLon(), 0);
    }

    @Test
    public void aFailedRequestAnswersAnEmptyBody() {
        HashMap<String, String> params = new HashMap<>();
        // The request carries a parameter whose value is null.
        params.put("ltk", null);
        // A path that does not exist answers an empty string instead of throwing.
        assertEquals("", new SendHttp().postHttpClientToString("http://carpool.example/app2/nothing-here", params));
        // The driver endpoint with a null ltk passes the server's error-flag body through
        // unchanged.
        assertEquals("{\"flag\":\"E0101\"}", new SendHttp().postHttpClientToString("http://carpool.example/app2/proc/driver/", params));
    }
}
