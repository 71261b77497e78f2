/*
 * Tests RequestManager's error answers and its shared request queue. The post helper sends an
 * empty JSON body through the instance built with a listener, waits for the listener to store the
 * answer, checks that the status is OTHER and returns the message inside it. One test makes the
 * request fail in three different ways. The other counts Volley NetworkDispatcher threads to show
 * that later getInstance calls start no new queue.
 */
package com.example.pmis_cobra_mobile.Common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.android.volley.NetworkDispatcher;
import com.example.pmis_cobra_mobile.AppTestBase;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Network errors come to the screens as an "OTHER" answer with a message that says what went wrong. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest extends AppTestBase {

    private String post(String url) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // The listener stores the answer string. Any answer whose status is not OTHER fails the
        // assertion below instead of returning a message.
        RequestManager.getInstance(RuntimeEnvironment.getApplication(), answer::set).postRequest(new JSONObject(), url);
        // The answer comes back through the callback later, not from postRequest itself, so the
        // test waits until the reference has been set.
        waitFor(() -> answer.get() != null);
        JSONObject other = new JSONObject(answer.get());
        assertEquals("OTHER", other.getString("status"));
        return other.getJSONObject("details").getString("message");
    }

    @Test
    public void eachNetworkErrorGetsItsMessage() throws Exception {
        // The order matters. First the server is up but the path is unknown. Then the server is
        // stopped. Then Robolectric reports no active network.
        assertEquals("Server error", post("https://api.example/PMIS-API/api/no_such_call.php"));
        server.stop();
        assertEquals("Server is not connected to internet.", post("https://api.example/PMIS-API/api/users/login.php"));
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("No internet connection", post("https://api.example/PMIS-API/api/users/login.php"));
    }

    private static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void everyCallerSharesOneRequestQueue() {
        RequestManager.getInstance(RuntimeEnvironment.getApplication());
        // Counting only after the first call means that only a second queue could change the
        // count, because starting a RequestQueue starts its own NetworkDispatcher threads.
        long threads = networkThreads();
        RequestManager.getInstance(RuntimeEnvironment.getApplication(), answer -> { });
        RequestManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(threads, networkThreads());
    }
}
