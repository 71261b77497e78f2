/*
 * Opens the history screen for a signed-in user and checks the list from the server, the toolbar
 * search that narrows it, and the message shown when the server cannot be reached.
 */
package com.example.pmis_cobra_mobile.Cobra;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis_cobra_mobile.AppTestBase;
import com.example.pmis_cobra_mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cobra's clamp history, its search, and an error answer. */
@RunWith(RobolectricTestRunner.class)
public class YourHistoryTest extends AppTestBase {

    @Before
    public void signInFirst() {
        signIn("jokello", "clamp2026");
    }

    @Test
    public void listsTheClampedVehiclesAndTheSearchNarrowsThem() {
        YourHistory history = Robolectric.buildActivity(YourHistory.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerViewClampedList);
        // The adapter is only set once the server's answer arrives, and that answer lists two
        // vehicles.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        // Laying out the list binds its first row so the plate can be read.
        list.layout(0, 0, 480, 1600);
        TextView plate = list.getChildAt(0).findViewById(R.id.historyPlate);
        assertEquals("UAX 456B", plate.getText().toString());

        Toolbar toolbar = history.findViewById(R.id.includeInProfile);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.searchClampedList).getActionView();
        // Searching for ubf leaves one row, and an empty query brings both back; the count changes
        // only after the main looper runs, so the test waits for it.
        search.setQuery("ubf", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void anErrorAnswerShowsInASnackbar() {
        // With the server stopped before the screen opens, the request fails and the snackbar
        // shows the error text.
        server.stop();
        YourHistory history = Robolectric.buildActivity(YourHistory.class).setup().get();
        waitForSnackbar(history, "Server is not connected to internet.");
    }
}
