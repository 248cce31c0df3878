/*
 * Robolectric tests of ListActivity driven by intent extras: cat selects a category and its title,
 * tag selects a tagged list, and page selects the page number. open builds the activity with the
 * given intent.
 */
package com.tormelix.malayali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListActivityTest extends AppTest {

    ListActivity open(Intent intent) {
        return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
    }

    @Test
    public void categoryPageAndMoreOpensTheNextPage() {
        ListActivity list = open(new Intent().putExtra("cat", "sports"));
        assertEquals("Sports", list.tvTitle.getText().toString());
        // A full page holds ten items. Tapping More starts another ListActivity for page "2",
        // which follow launches the way the host would.
        assertTrue(idleUntil(() -> list.newsList.size() == 10));
        list.lvList.findViewById(R.id.butMore).performClick();
        ListActivity next = follow(list, ListActivity.class);
        assertEquals("2", next.page);
        assertTrue(idleUntil(() -> next.newsList.size() == 10));
        assertEquals("Swimming pool reopens in Thrissur", next.newsList.get(2).getTitle());
    }

    @Test
    public void titlesForLatestAndTags() {
        // With no extras the title is "Latest News", and with a tag it is "#" followed by the tag.
        assertEquals("Latest News", open(new Intent()).tvTitle.getText().toString());
        ListActivity tagged = open(new Intent().putExtra("tag", "kochi"));
        assertEquals("#kochi", tagged.tvTitle.getText().toString());
        assertTrue(idleUntil(() -> tagged.newsList.size() == 2));
        for (News n : tagged.newsList) assertTrue(n.getTags().contains("kochi"));
    }

    @Test
    public void noDataGoesHomeClosingTheChain() {
        // Sports page 4 returns no data, so the list finishes and starts Home.
        ListActivity list = open(new Intent().putExtra("cat", "sports").putExtra("page", "4"));
        assertTrue(idleUntil(list::isFinishing));
        assertEquals(Home.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noReplyShowsTheNoNetworkView() {
        // Without a server reply, the no-network view appears and the list stays empty.
        server.stop();
        ListActivity list = open(new Intent());
        assertTrue(idleUntil(() -> list.nav.tvNoInternet.getVisibility() == View.VISIBLE));
        assertEquals(0, list.newsList.size());
    }

    @Test
    public void rowTapOpensNewsView() {
        ListActivity list = open(new Intent().putExtra("cat", "tech"));
        assertTrue(idleUntil(() -> list.newsList.size() == 2));
        // Tapping position 1 opens NewsView with the second tech item's title.
        list.lvList.performItemClick(null, 1, 0);
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsView.class.getName(), i.getComponent().getClassName());
        assertEquals("Startup mission funds app makers", i.getStringExtra("title"));
    }
}
