package com.bradavel.khmersongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.ui.activity.MainActivity;
import com.bradavel.khmersongs.ui.activity.SearchMusicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Search: a query submitted in the home screen's toolbar opens SearchMusicActivity with the
 * matching songs; there the toolbar searches again, a query without match keeps the list and says
 * so, and with no connection nothing is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestUtil.setUp();
    }

    /** Opens the toolbar's search item and submits query as the keyboard's search key does. */
    private static MenuItem submit(Activity activity, String query) {
        // The toolbar's menu is built on the first animation frame after the start.
        TestUtil.idleFor(100);
        // MainActivity's own toolbar, or the window's action bar (itself a Toolbar) elsewhere.
        View bar = activity.findViewById(R.id.toolbar);
        if (bar == null) {
            bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        }
        MenuItem item = ((Toolbar) bar).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        return item;
    }

    private static void assertTitlesContain(ListView list, String word) {
        for (int i = 0; i < list.getCount(); i++) {
            String title = ((MediaData) list.getItemAtPosition(i)).getTitle();
            assertTrue(title, title.contains(word));
        }
    }

    @Test
    public void toolbarSearchOpensResultsThatSearchAgainFromTheirOwnToolbar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem item = submit(main, "river");
        assertFalse(item.isActionViewExpanded());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchMusicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("river", intent.getStringExtra("query"));
        assertEquals(0, intent.getIntExtra("filterId", -5));

        SearchMusicActivity search = Robolectric.buildActivity(SearchMusicActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.songresult_list);
        TestUtil.idleUntil(() -> list.getCount() == 2);
        assertTitlesContain(list, "River");

        // No match: the toast says so and the river songs stay listed.
        submit(search, "zzz");
        TestUtil.idleUntil(() -> "No song found".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, list.getCount());
        assertTitlesContain(list, "River");

        submit(search, "boat");
        TestUtil.idleUntil(() -> list.getCount() == 3);
        assertTitlesContain(list, "Boat");
    }

    /** Searches, each a request of its own, add to one Volley queue, not a queue and threads each. */
    @Test
    public void requestsShareOneQueue() {
        SearchMusicActivity search = Robolectric.buildActivity(SearchMusicActivity.class,
                new Intent().putExtra("query", "river")).setup().get();
        ListView list = search.findViewById(R.id.songresult_list);
        TestUtil.idleUntil(() -> list.getCount() == 2);
        submit(search, "boat");
        TestUtil.idleUntil(() -> list.getCount() == 3);
        submit(search, "river");
        TestUtil.idleUntil(() -> list.getCount() == 2);
        long dispatchers = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher).count();
        // Volley's default pool: four network threads for BaseRequest's queue and four for
        // BaseServiceRequest's.
        assertTrue(String.valueOf(dispatchers), dispatchers <= 8);
    }

    @Test
    public void offlineSearchKeepsTheListAndShowsNoConnectionOnlyWhenEmpty() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchMusicActivity.class)
                .putExtra("query", "river");
        SearchMusicActivity search = Robolectric.buildActivity(SearchMusicActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.songresult_list);
        View progress = search.findViewById(R.id.progressbar);
        View noConnection = search.findViewById(R.id.img_no_connection);
        TestUtil.idleUntil(() -> list.getCount() == 2);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // A request would show the progress bar until its answer arrives on the main looper.
        submit(search, "boat");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, noConnection.getVisibility());
        assertEquals(2, list.getCount());

        SearchMusicActivity empty = Robolectric.buildActivity(SearchMusicActivity.class).setup().get();
        submit(empty, "boat");
        assertEquals(View.GONE, empty.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.img_no_connection).getVisibility());
    }
}
