/*
 * Opens NewsView on one fixed story passed as intent extras and checks what it shows and what it
 * starts: title, relative date, text and image, tag labels that open a ListActivity, the share
 * intent, the comments request, both banners and back navigation. Each test builds its own
 * activity through open(), and news2() fills the intent with the same extra keys that a row tap in
 * the list passes on. The base class supplies idleUntil for waiting on asynchronous loads and the
 * server whose request log two tests read.
 */
package com.tormelix.malayali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsViewTest extends AppTest {

    /**
     * The tags are written with a space after the comma, so finding a label whose text is exactly
     * "kochi" shows that the space is dropped.
     */
    static Intent news2() {
        return new Intent().putExtra("id", "2").putExtra("title", "Kerala Blasters win at home")
                .putExtra("date", "2026-12-16 14:06:00")
                .putExtra("news", "The Blasters beat Chennai 2-1 in front of a full stadium in Kochi.")
                .putExtra("image", "http://news-portal.example/uploads/news2.png")
                .putExtra("link", "news-2").putExtra("tags", "football, kochi");
    }

    NewsView open() {
        return Robolectric.buildActivity(NewsView.class, news2()).setup().get();
    }

    @Test
    public void showsTheArticleWithItsImage() {
        NewsView view = open();
        assertEquals("Kerala Blasters win at home", view.tvTitle.getText().toString());
        // The date is shown relative, as a whole number of days.
        assertTrue(view.tvDate.getText().toString().matches("\\d+ days ago"));
        assertTrue(view.tvNews.getText().toString().startsWith("The Blasters"));
        view.ivImage.draw(new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        // The wait ends once the downloaded picture is set, which is recognised by its 64-pixel
        // intrinsic width.
        assertTrue(idleUntil(() -> view.ivImage.getDrawable() != null && view.ivImage.getDrawable().getIntrinsicWidth() == 64));
        assertTrue(server.requests.toString().contains("/uploads/news2.png"));
    }

    /** The first view under root whose text is text. */
    static View withText(View root, String text) {
        // Searches depth-first with children in order, so the first match in that order wins. It
        // returns null when nothing under root matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void tagsShowAndOpenTheirList() {
        NewsView view = open();
        View kochi = withText(view.findViewById(R.id.tagsView), "kochi");
        assertNotNull(withText(view.findViewById(R.id.tagsView), "football"));
        while (!kochi.hasOnClickListeners()) kochi = (View) kochi.getParent();
        // The loop before this line climbs from the matched TextView to the nearest ancestor with
        // a click listener, because the label's listener need not sit on its text view.
        kochi.performClick();
        // NewsView finishes itself after opening the list, and the test waits for that.
        idleUntil(view::isFinishing);
        Intent i = shadowOf(view).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), i.getComponent().getClassName());
        // A ListActivity opened from a tag titles itself with the tag after a "#".
        assertEquals("#kochi", Robolectric.buildActivity(ListActivity.class, i).setup().get().tvTitle.getText().toString());
        assertTrue(view.isFinishing());
    }

    @Test
    public void shareSendsTheTitleDateAndText() {
        NewsView view = open();
        assertEquals(View.VISIBLE, view.nav.butShare.getVisibility());
        view.nav.butShare.performClick();
        Intent i = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("text/plain", i.getType());
        String text = i.getStringExtra(Intent.EXTRA_TEXT);
        // The title "Kerala Blasters win at home" is wrapped in asterisks. The date "2026-12-16
        // 14:06:00" becomes "16-12 2026". The link "news-2" is appended to the site's /news/ path.
        assertTrue(text, text.contains("*Kerala Blasters win at home*") && text.contains("16-12 2026")
                && text.contains("The Blasters beat Chennai") && text.contains("news-site.example/news/news-2"));
    }

    @Test
    public void withoutCommentsInvitesTheFirstOne() {
        NewsView view = open();
        // With no comments for id 2, the count line invites the first comment.
        assertTrue(idleUntil(() -> view.tvCommentsCount.getText().toString().equals("Be the first one to comment")));
        // Comments are requested by the story id taken from the intent.
        assertTrue(server.requests.toString().contains("/get_comments.php {id=2}"));
    }

    @Test
    public void bothBannersAreAskedToLoad() {
        NewsView view = open();
        // The AdView here shows "Ad" only once loadAd has run, so this text means the banner was
        // asked to load.
        assertEquals("Ad", ((AdView) view.findViewById(R.id.adView)).getText().toString());
        assertEquals("Ad", ((AdView) view.findViewById(R.id.adView2)).getText().toString());
    }

    @Test
    public void backAtTaskRootOpensHome() {
        NewsView view = open();
        // Back on a NewsView opened on its own starts Home, and the activity finishes.
        view.onBackPressed();
        assertEquals(Home.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertTrue(view.isFinishing());
    }
}
