/*
 * Runs each check twice, once per chat screen class, using the parameter name that the constructor
 * turns into a flag, and drives the screen's bar, emoji panel, attachment panel and voice toggle
 * by clicking view ids. Each test opens its screen for a fresh random customer id through
 * TestSupport, whose openers block until the stub server has logged a packet for that id. tearDown
 * always destroys the controller, then ends the host connection and forgets local receivers.
 * Visibility checks go through shown, which requires a layout pass. Waits go through
 * TestSupport.waitFor, which runs the main looper between polls.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.ui.file.activity.FileActivity;
import chat.icloudsoft.userwebchatlib.ui.session.SessionActivity;
import chat.icloudsoft.userwebchatlib.ui.session.SessionBean;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The chat screen's bar, list and input panels, on both screens a host can open.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SessionScreenTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // The names are the only parameters; the constructor compares against the second one, so
        // any other name runs as SessionActivity.
        return Arrays.asList(new Object[][]{{"SessionActivity"}, {"SessionDetailsActivity"}});
    }

    /**
     * True for SessionDetailsActivity; it picks the TestSupport opener in open and the intent
     * extras in the empty-screen test.
     */
    private final boolean details;
    /**
     * Every test must set this before tearDown runs, since tearDown calls through it without a
     * null check.
     */
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    public SessionScreenTest(String name) {
        details = name.equals("SessionDetailsActivity");
    }

    @After
    public void tearDown() {
        // Takes the screen through the rest of its lifecycle before tearDownHost ends the
        // connection that the screen opened.
        controller.pause().stop().destroy();
        TestSupport.tearDownHost();
    }

    private void open(String custId) throws Exception {
        // A null message flag is passed, so these screens end their connection when they finish.
        controller = details ? TestSupport.openDetails(custId, null) : TestSupport.openSession(custId, null);
        screen = controller.get();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    /** Laid out and visible on the screen. */
    private boolean shown(int id) {
        // isShown alone holds for a visible attached view that was never measured; the width check
        // also requires a layout pass, so a panel that is VISIBLE but not yet laid out counts as
        // not shown.
        return view(id).isShown() && view(id).getWidth() > 0;
    }

    @Test
    public void showsBarInputAndStoredHistory() throws Exception {
        // A random id keeps rows stored by other tests or by the other parameter run out of this
        // screen's history.
        String cust = "S-" + UUID.randomUUID();
        // setUpHost runs here, before the store write, because open would only call it afterwards.
        TestSupport.setUpHost();
        DbMessTransUtils.AddMT(TestData.message(cust, "m-" + cust, "hello"));
        open(cust);
        assertTrue(shown(R.id.session_detail_top_bar_rl));
        assertTrue(shown(R.id.session_detail_input_et));
        assertTrue(shown(R.id.session_detail_list_view));
        RecyclerView list = (RecyclerView) view(R.id.session_detail_list_view);
        // The list fills after setup, so the test first waits for any child; exactly one child
        // then shows that only this customer's stored message appears.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getChildCount());
        // The emoji panel starts hidden.
        assertEquals(View.GONE, view(R.id.session_detail_emoji_fl).getVisibility());
    }

    @Test
    public void emojiPanelAppendsAFaceAndDeleteTakesItAway() throws Exception {
        // The page index is a static that outlives each test, so it is reset to 0 to keep an
        // earlier test's value from carrying over.
        InitEmojiUtils.mCurrentPage = 0;
        open("S-" + UUID.randomUUID());
        view(R.id.session_detail_emoji_iv).performClick();
        TestSupport.waitFor(() -> shown(R.id.session_detail_emoji_fl));
        ViewPager pager = (ViewPager) view(R.id.session_detail_emoji_viewpager);
        // The panel holds five pages of faces.
        assertEquals(5, pager.getAdapter().getCount());
        // the user swipes to the second page and taps its fourth face
        pager.setCurrentItem(1);
        // Pager children need not follow page order, so the second page is found by the key of its
        // first face rather than by child index.
        TestSupport.waitFor(() -> page(pager, "[B073]") != null);
        GridView grid = page(pager, "[B073]");
        // A page has 21 cells. Tapping cell 3 inserts the face three after the page's first key,
        // and cell 20, the last, deletes.
        assertEquals(21, grid.getChildCount());
        tap(grid, 3);
        EditText input = (EditText) view(R.id.session_detail_input_et);
        assertEquals("[B076]", input.getText().toString());
        // One ImageSpan over the six characters of the key draws the face, while the text itself
        // stays the key.
        assertEquals(1, ((Spanned) input.getText()).getSpans(0, 6, ImageSpan.class).length);
        // Non-empty input replaces the attachment icon with the send button.
        assertEquals(View.VISIBLE, view(R.id.session_detail_send_btn).getVisibility());
        tap(grid, 20);
        // Delete removes the whole key at once, leaving the field empty.
        assertEquals("", input.getText().toString());
        // a ']' that closes no face goes alone, with or without an earlier face
        input.setText("a]");
        // Delete acts at the cursor, so the cursor is placed after the last character, here
        // position 2 of "a]".
        input.setSelection(2);
        tap(grid, 20);
        assertEquals("a", input.getText().toString());
        // Here the stray ']' at position 8 follows a real face; delete must remove only that ']'
        // and keep the face before it.
        input.setText("[B076]b]");
        input.setSelection(8);
        tap(grid, 20);
        assertEquals("[B076]b", input.getText().toString());
    }

    /** The grid page of the pager whose first cell is the face with this key. */
    private static GridView page(ViewPager pager, String firstKey) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            View first = grid.getChildAt(0);
            // The key is read from the face image's content description. A page not yet populated
            // has no first child and is skipped, and null is returned until a match exists, which
            // waitFor polls for.
            if (first != null && firstKey.contentEquals(first.findViewById(R.id.face_iv).getContentDescription())) {
                return grid;
            }
        }
        return null;
    }

    private static void tap(GridView grid, int position) {
        // Passes the cell view, its position and that same number as id, as a user tap on that
        // cell would.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void attachmentIconShowsGalleryCameraAndFile() throws Exception {
        open("S-" + UUID.randomUUID());
        view(R.id.session_detail_attachment_iv).performClick();
        // The panel's views may not exist right after the click, so the id is checked for null
        // before shown dereferences it.
        TestSupport.waitFor(() -> view(R.id.session_detail_attache_file_tv) != null && shown(R.id.session_detail_attachment_fl));
        for (int id : new int[]{R.id.session_detail_attache_gallery_tv, R.id.session_detail_attache_pic_tv,
                R.id.session_detail_attache_file_tv}) {
            assertTrue(shown(id));
        }
        view(R.id.session_detail_attache_file_tv).performClick();
        // The shadow records the started intent instead of launching it, so the test reads its
        // target class.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void voiceIconSwapsInputForRecordButton() throws Exception {
        open("S-" + UUID.randomUUID());
        view(R.id.session_detail_voice_iv).performClick();
        // Voice mode hides the text field at once; the record button only counts as shown after a
        // layout, hence the wait.
        assertEquals(View.GONE, view(R.id.session_detail_input_et).getVisibility());
        TestSupport.waitFor(() -> shown(R.id.session_detail_voice_btn));
        view(R.id.session_detail_voice_iv).performClick();
        TestSupport.waitFor(() -> shown(R.id.session_detail_input_et));
        assertEquals(View.GONE, view(R.id.session_detail_voice_btn).getVisibility());
        // the field is empty: the attachment icon is back, not the send button
        assertEquals(View.VISIBLE, view(R.id.session_detail_attachment_iv).getVisibility());
        assertEquals(View.GONE, view(R.id.session_detail_send_btn).getVisibility());
        // typed text keeps the send button outside voice mode only
        ((EditText) view(R.id.session_detail_input_et)).setText("hi");
        view(R.id.session_detail_voice_iv).performClick();
        // In voice mode the send button hides even with text typed; leaving voice mode brings it
        // back and hides the attachment icon.
        assertEquals(View.GONE, view(R.id.session_detail_send_btn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.session_detail_attachment_iv).getVisibility());
        view(R.id.session_detail_voice_iv).performClick();
        assertEquals(View.VISIBLE, view(R.id.session_detail_send_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.session_detail_attachment_iv).getVisibility());
    }

    @Test
    public void withoutHostNumberOrUserIdTheScreenStaysEmpty() {
        Intent intent;
        if (details) {
            // Only the host number is given, with no customer id, and the screen is built
            // directly, because TestSupport.open would wait for a server entry for the customer.
            intent = new Intent(TestSupport.setUpHost(), SessionDetailsActivity.class).putExtra("hostNum", "H1");
        } else {
            SessionBean bean = new SessionBean();
            bean.setAttrHostNum("H1");
            intent = new Intent(TestSupport.setUpHost(), SessionActivity.class).putExtra(SessionActivity.USER_PROFILE, bean);
        }
        // The controller is still assigned so that tearDown can destroy this screen.
        controller = details ? Robolectric.buildActivity(SessionDetailsActivity.class, intent).setup()
                : Robolectric.buildActivity(SessionActivity.class, intent).setup();
        screen = controller.get();
        // No adapter is ever set, and the emoji icon then opens nothing.
        assertNull(((RecyclerView) view(R.id.session_detail_list_view)).getAdapter());
        view(R.id.session_detail_emoji_iv).performClick();
        assertEquals(View.GONE, view(R.id.session_detail_emoji_fl).getVisibility());
    }
}
