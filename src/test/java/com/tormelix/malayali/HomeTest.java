/*
 * Robolectric tests of the Home screen: its category buttons, the four two-item preview lists
 * loaded from the test server, the copy of those previews used offline, row taps and the
 * double-back exit. click taps a view and returns the intent that the tap started.
 */
package com.tormelix.malayali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    Home home() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    Intent click(Home home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Home home = home();
        Intent latest = click(home, R.id.butLatest);
        assertEquals(ListActivity.class.getName(), latest.getComponent().getClassName());
        // Latest opens ListActivity with no cat extra, while each category button passes its
        // lowercase category name.
        assertFalse(latest.hasExtra("cat"));
        assertEquals("entertainment", click(home, R.id.butEnter).getStringExtra("cat"));
        assertEquals("sports", click(home, R.id.butSports).getStringExtra("cat"));
        assertEquals("others", click(home, R.id.butOthers).getStringExtra("cat"));
        assertEquals(LiveRadio.class.getName(), click(home, R.id.butRadio).getComponent().getClassName());
        assertEquals(LiveNews.class.getName(), click(home, R.id.butNews).getComponent().getClassName());
    }

    @Test
    public void previewsShowTheTwoNewestAndTheSavedCopyOffline() {
        Home home = home();
        // Waits until all four lists hold two items each, matching the limit=2 sent in the get_two
        // request.
        assertTrue(idleUntil(() -> home.otherList.size() == 2 && home.sportsList.size() == 2
                && home.enterList.size() == 2 && home.latestList.size() == 2));
        assertEquals(Arrays.asList("Mohanlal film starts shooting", "Kerala Blasters win at home"), titles(home.latestList));
        assertEquals(Arrays.asList("Mohanlal film starts shooting", "Film award nominations out"), titles(home.enterList));
        assertEquals(Arrays.asList("Kerala Blasters win at home", "Sanju Samson named captain"), titles(home.sportsList));
        assertEquals(Arrays.asList("Monsoon to arrive early", "AD"), titles(home.otherList));
        assertTrue(server.requests.toString().contains("/get_two.php {cat=others, limit=2}"));
        // A second Home built offline shows the same others titles as the online run, so the
        // previews come from a stored copy, and the no-internet notice is visible.
        offline();
        Home again = home();
        assertEquals(titles(home.otherList), titles(again.otherList));
        assertEquals(View.VISIBLE, again.nav.tvNoInternet2.getVisibility());
    }

    @Test
    public void previewRowOpensNewsView() {
        Home home = home();
        assertTrue(idleUntil(() -> home.sportsList.size() == 2));
        // Position 1 is the second sports row, so the NewsView intent carries that row's id,
        // title, tags and image.
        home.lvSports.performItemClick(null, 1, 0);
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsView.class.getName(), i.getComponent().getClassName());
        assertEquals("4", i.getStringExtra("id"));
        assertEquals("Sanju Samson named captain", i.getStringExtra("title"));
        assertEquals("cricket,kerala", i.getStringExtra("tags"));
        assertEquals("http://news-portal.example/uploads/news4.png", i.getStringExtra("image"));
    }

    @Test
    public void backTwiceWithinTheWindowExits() {
        Home home = home();
        // The first back press only shows the toast. A second press straight after finishes Home.
        home.onBackPressed();
        assertEquals("Click again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
