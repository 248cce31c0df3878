/*
 * Drives Home's tabbed news pages, ListActivity's rows and the row tap through Robolectric,
 * checking both the widgets and the request log of the base class's server. Each test builds a
 * fresh Home and waits with idleUntil until a loader's newsList reaches an expected size before
 * asserting. The offline tests build a second Home so that it must show what the first one saved.
 * twoSportsPages is shared setup that loads sports pages one and two through the footer.
 */
package com.tormelix.malayali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsListsTest extends AppTest {

    /**
     * setup() creates, starts and resumes the activity, so each call gives a new, independent
     * Home.
     */
    Home home() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    @Test
    public void tabsLoadTheirCategoryAndFollowThePager() {
        Home home = home();
        // Latest ("ALL") and sports both load their ten-item first page without any tab being
        // selected.
        assertTrue(idleUntil(() -> page(home, "ALL").newsList.size() == 10 && page(home, "sports").newsList.size() == 10));
        assertEquals("Mohanlal film starts shooting", page(home, "ALL").newsList.get(0).getTitle());
        // Every sports item reports type "Sports", so each page is filtered by its own category.
        for (News n : page(home, "sports").newsList) assertEquals("Sports", n.getType());
        // Tab and pager stay in step both ways: selecting tab 3 moves the pager, and moving the
        // pager to 5 selects tab 5.
        home.tabLayout.getTabAt(3).select();
        assertEquals(3, home.viewPager.getCurrentItem());
        home.viewPager.setCurrentItem(5);
        assertEquals(5, home.tabLayout.getSelectedTabPosition());
        // Page 5 is gulf. page() can give null until that page exists, hence the null check, and
        // its list holds only two items.
        assertTrue(idleUntil(() -> page(home, "gulf") != null && page(home, "gulf").newsList.size() == 2));
        // A first page is requested with page=1 and the literal tag "NULL".
        assertTrue(server.requests.toString().contains("/get_news.php {cat=gulf, page=1, tag=NULL}"));
    }

    @Test
    public void pageOneIsSavedAndShownOfflineWithTheNotice() {
        Home home = home();
        // Tab 3 is gossip, whose two-item first page loads while online.
        home.tabLayout.getTabAt(3).select();
        assertTrue(idleUntil(() -> page(home, "gossip") != null && page(home, "gossip").newsList.size() == 2));
        // offline() runs before the second Home is built, so that Home's gossip list has to come
        // from the copy the first one saved.
        offline();
        Home again = home();
        again.tabLayout.getTabAt(3).select();
        // Runs pending main-thread work once instead of polling, because no reply is awaited.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(titles(page(home, "gossip").newsList), titles(page(again, "gossip").newsList));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvHomeNoInternet).getVisibility());
    }

    /**
     * A category with no data of its own shows a saved copy and sends only one request.
     */
    @Test
    public void noDataShowsTheSavedCopyWithoutAskingAgain() {
        Home home = home();
        assertTrue(idleUntil(() -> page(home, "sports").newsList.size() == 10));
        // The saved sports JSON is read from the "sports" key and stored again under "empty", so
        // the category "empty" has a saved copy.
        home.nav.saveLastNews("empty", prefs().getString("sports", null));
        FragmentHome empty = new FragmentHome();
        empty.setData(home.nav, "empty", "1", "NULL");
        // commitNow attaches the fragment synchronously, before the wait below.
        home.getSupportFragmentManager().beginTransaction().add(empty, null).commitNow();
        // The condition is never true, so this wait lasts its whole 5000 limit, leaving time for
        // any repeated request to be logged.
        idleUntil(() -> false, 5000);
        // Exactly one request for cat=empty: after it, the fragment shows the saved copy and does
        // not ask again.
        assertEquals(1, server.requests.stream().filter(r -> r.contains("cat=empty")).count());
        assertEquals(10, empty.newsLoader.newsList.size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvHomeNoInternet).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsPageOne() throws Exception {
        Home home = home();
        NewsLoader sports = page(home, "sports");
        assertTrue(idleUntil(() -> sports.newsList.size() == 10));
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, in place of a pull gesture.
        java.lang.reflect.Field f = sports.swipeRefreshLayout.getClass().getDeclaredField("mListener");
        f.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(sports.swipeRefreshLayout)).onRefresh();
        // A refresh empties the list at once, and page one's ten items then load again.
        assertEquals(0, sports.newsList.size());
        assertTrue(idleUntil(() -> sports.newsList.size() == 10));
    }

    /**
     * Loads sports page one, checks that the footer reads "more..", taps it and waits until page
     * two brings the list to twenty items.
     */
    NewsLoader twoSportsPages(Home home) {
        NewsLoader sports = page(home, "sports");
        assertTrue(idleUntil(() -> sports.newsList.size() == 10));
        assertEquals("more..", sports.tvFooter.getText().toString());
        sports.tvFooter.performClick();
        assertTrue(idleUntil(() -> sports.newsList.size() == 20));
        return sports;
    }

    @Test
    public void moreFooterAppendsTheNextPages() {
        Home home = home();
        NewsLoader sports = twoSportsPages(home);
        // Latest has no footer, so only category pages can load more.
        assertFalse("no footer on Latest", page(home, "ALL").lv.getFooterViewsCount() > 0);
        assertTrue(server.requests.toString().contains("/get_news.php {cat=sports, page=2, tag=NULL}"));
        sports.tvFooter.performClick();
        // The third sports page holds one item, so the list grows from 20 to 21.
        assertTrue(idleUntil(() -> sports.newsList.size() == 21));
        assertTrue(server.requests.toString().contains("/get_news.php {cat=sports, page=3, tag=NULL}"));
        // All 21 titles differ, so appended pages repeat nothing already shown.
        assertEquals(21, new java.util.HashSet<>(titles(sports.newsList)).size());
    }

    @Test
    public void aLaterPageThatFailsKeepsThePagesShown() {
        NewsLoader sports = twoSportsPages(home());
        // Once the server is stopped, the next page request fails.
        server.stop();
        sports.tvFooter.performClick();
        // The loader view going back to INVISIBLE marks the end of the failed request.
        assertTrue(idleUntil(() -> sports.loader.getVisibility() == View.INVISIBLE));
        // The twenty items already shown are kept after the failure.
        assertEquals(20, sports.newsList.size());
    }

    @Test
    public void rowTapOpensNewsViewWithEveryField() {
        Home home = home();
        NewsLoader latest = page(home, "ALL");
        assertTrue(idleUntil(() -> latest.newsList.size() == 10));
        // Position 1 is the second row, the story with id "2".
        latest.lv.performItemClick(null, 1, 0);
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsView.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("id"));
        assertEquals("Kerala Blasters win at home", i.getStringExtra("title"));
        // The date extra carries the raw timestamp, not the relative text shown in rows.
        assertEquals("2026-12-16 14:06:00", i.getStringExtra("date"));
        assertTrue(i.getStringExtra("news").startsWith("The Blasters beat Chennai"));
        assertEquals("http://news-portal.example/uploads/news2.png", i.getStringExtra("image"));
        assertEquals("news-2", i.getStringExtra("link"));
        assertEquals("football,kochi", i.getStringExtra("tags"));
    }

    @Test
    public void rowsUseTheirLayoutsAdsAndRelativeDates() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        assertTrue(idleUntil(() -> list.newsList.size() == 10));
        ListView lv = list.lvList;
        // Rows 0 and 5 use a horizontal layout and row 4 a vertical one, so the layout depends on
        // the row's position.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) list.listAdapter.getView(0, null, lv)).getOrientation());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) list.listAdapter.getView(4, null, lv)).getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) list.listAdapter.getView(5, null, lv)).getOrientation());
        // Row dates are shown relative to now and end in " ago".
        assertTrue(((TextView) list.listAdapter.getView(0, null, lv).findViewById(R.id.tvDate)).getText().toString().endsWith(" ago"));
        ListActivity others = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("cat", "others")).setup().get();
        assertTrue(idleUntil(() -> others.newsList.size() == 3));
        // In the three-item "others" list, position 1 is an AdView rather than a news row.
        assertTrue(others.listAdapter.getView(1, null, others.lvList) instanceof AdView);
    }
}
