/*
 * Posts a form through GetResponseFromAPI to an endpoint that prints a notice line before its
 * JSON, and records what reaches the OnDataSendToActivity listener. post() builds a new activity,
 * runs the task and waits for the first callback. The flag passed in comes back as the method name
 * and decides whether the notice is cut off before the first brace.
 */
package com.talsato.httpconnection;

import android.app.Activity;

import com.talsato.view.OnDataSendToActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appserver.AppServer;
import appserver.TestServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GetResponseFromAPITest {

    private AppServer server;
    private final List<String[]> received = new ArrayList<>();
    /**
     * Each callback is stored as a message and method-name pair; the tests read the first pair
     * only.
     */
    private final OnDataSendToActivity listener = (message, methodname) -> received.add(new String[]{message, methodname});

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // A PHP notice before the JSON, as the real server sometimes prints.
        server.endpoints.put("notice_echo", form -> "Notice: undefined index\n{\"resp_status\":\"1\",\"name\":\"" + form.get("p_name") + "\"}");
    }

    private String[] post(String flag) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> form = new HashMap<>();
        // The ampersand checks that the form is encoded, so the value arrives whole instead of
        // being split into two fields.
        form.put("p_name", "Asha & Ravi");
        new GetResponseFromAPI(activity, listener, "notice_echo.php", form, flag, false).execute();
        TestServer.await(() -> !received.isEmpty());
        return received.get(0);
    }

    @Test
    public void formReachesEndpointAndReplyFromFirstBraceReachesSendData() throws Exception {
        String[] reply = post("patients");
        assertEquals("{\"resp_status\":\"1\",\"name\":\"Asha & Ravi\"}", reply[0]);
        assertEquals("patients", reply[1]);
    }

    @Test
    public void previewFlagGetsTheWholeBody() throws Exception {
        assertEquals("Notice: undefined index\n{\"resp_status\":\"1\",\"name\":\"Asha & Ravi\"}", post("preview")[0]);
    }

    @Test
    public void unreachableServerGivesAnEmptyReply() throws Exception {
        // With the server stopped and the reference cleared, the failed connection still calls
        // back, with an empty message.
        server.stop();
        TestServer.server = null;
        assertEquals("", post("patients")[0]);
    }
}
