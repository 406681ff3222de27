/*
 * Opens one chat screen per test against the shared stub server and checks that what the user
 * sends shows as a row, is written to the store and reaches the server. It then follows how the
 * row's status string changes: "1" once the server's answer arrives, "2" after twelve seconds
 * without one, and null before either. Pictures, voice and files are uploaded first, and the
 * message text then carries a numbered form of the file's name. Every opened controller is kept in
 * screens, so tearDown can destroy all of them, including the three that one test opens, before
 * the host connection and local receivers are dropped.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionDetailAdapter;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;
import chat.icloudsoft.userwebchatlib.widget.CustomProgressView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ChatStubServer;

/**
 * Sending from both chat screens, each opened as a host opens it, against the stub server.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SessionSendTest {
    /**
     * Static, so customer ids stay unique across every test in the run, since the server's log and
     * the store outlive each test.
     */
    private static int count;
    private final boolean details;
    /**
     * The same server object serves all tests; its conversation log is keyed by customer id, which
     * is why each open uses a new id.
     */
    private final ChatStubServer server = TestSupport.server();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private String cust;
    private Activity activity;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{{"SessionActivity"}, {"SessionDetailsActivity"}});
    }

    public SessionSendTest(String screen) {
        details = screen.equals("SessionDetailsActivity");
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        TestSupport.tearDownHost();
    }

    private void open(String flag) throws Exception {
        // For example, the third open in a run on the details screen gives C-send-3d; the suffix
        // keeps the two parameter runs apart.
        cust = "C-send-" + (++count) + (details ? "d" : "s");
        // flag becomes the screen's message flag; "1" keeps the connection open on leaving, as the
        // last test checks.
        ActivityController<? extends Activity> screen = details ? TestSupport.openDetails(cust, flag) : TestSupport.openSession(cust, flag);
        screens.add(screen);
        activity = screen.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.session_detail_input_et)).setText(text);
        // performClick runs the listener whatever the button's visibility, so sending does not
        // depend on the field's text listener.
        click(R.id.session_detail_send_btn);
    }

    /** The screen's rows, as its adapter holds them. */
    private List<MessBean> rows() {
        RecyclerView list = activity.findViewById(R.id.session_detail_list_view);
        // The cast requires the list's adapter to be SessionDetailAdapter; on a screen that never
        // set an adapter this throws.
        return ((SessionDetailAdapter) list.getAdapter()).getDataList();
    }

    private List<MessBean> stored() {
        // waitSent treats the last entry returned here as the newest message.
        return DbMessTransUtils.QueryCustIdData(cust);
    }

    private static String status(MessBean bean) {
        // "1" once answered, "2" after the timeout, null before either, as the tests below expect.
        return bean.getImcc().getRequest().getsendStatus();
    }

    private static String content(MessBean bean) {
        return bean.getImcc().getRequest().getMessage().getContent();
    }

    /** Lays the screen out, which also binds the rows. */
    private void layout() {
        View decor = activity.getWindow().getDecorView();
        // RecyclerView binds rows only during a layout pass, so one is forced at a fixed 1080 by
        // 1920 size before rows are read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    private View row(int position) {
        layout();
        RecyclerView list = activity.findViewById(R.id.session_detail_list_view);
        // The holder is null, and this throws, for a position with no row in the laid-out range.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String lastReceived() {
        List<ChatStubServer.Entry> entries = server.conversation(cust);
        // Throws on an empty log; an opened screen always has at least its init packet logged.
        return entries.get(entries.size() - 1).content;
    }

    /** Waits for the row to be marked sent, in the row and in the store. */
    private void waitSent(final MessBean row) throws Exception {
        // Polls the row object itself, which the screen updates in place, then checks that the
        // newest stored message has the same status.
        TestSupport.waitFor(() -> "1".equals(status(row)));
        assertEquals("1", status(stored().get(stored().size() - 1)));
    }

    private static File jpeg(File file) throws Exception {
        // mkdirs covers the camera's output directory, which may not exist yet.
        file.getParentFile().mkdirs();
        // A 1000 by 1700 black JPEG; checkPictureSent expects the saved copy to be 500 wide, half
        // of that.
        ImageIO.write(new BufferedImage(1000, 1700, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void textIsShownStoredSentAndMarkedSent() throws Exception {
        open(null);
        // Whitespace alone is dropped: no row and no stored message.
        send("   ");
        assertEquals(0, rows().size());
        assertEquals(0, stored().size());

        send("hello");
        MessBean row = rows().get(0);
        assertEquals("hello", content(row));
        CustomProgressView progress = row(0).findViewById(R.id.type_session_text_item_custom_progress);
        // The progress spinner shows until the answer arrives.
        assertEquals(View.VISIBLE, progress.mPb.getVisibility());
        assertEquals("hello", content(stored().get(0)));
        waitSent(row);
        assertEquals("hello", lastReceived());
        assertEquals(2, server.conversation(cust).size()); // the init packet and "hello"
        // The view is fetched again after a new layout, because the row is rebound when its status
        // changes.
        progress = row(0).findViewById(R.id.type_session_text_item_custom_progress);
        assertEquals(View.GONE, progress.mPb.getVisibility());
        assertEquals(View.GONE, progress.mFaileView.getVisibility());
    }

    @Test
    public void emojiGoesOutAsItsKeyAndShowsItsFace() throws Exception {
        open(null);
        click(R.id.session_detail_emoji_iv);
        layout();
        ViewGroup pager = activity.findViewById(R.id.session_detail_emoji_viewpager);
        GridView faces = (GridView) pager.getChildAt(0);
        // Cell 1 is the second face on the page shown.
        faces.performItemClick(faces.getChildAt(1), 1, 1);
        // The expected key comes from the map's key order at index page times NUM plus 1; on page
        // 0 that is index 1, the face just tapped.
        String key = new ArrayList<>(InitEmojiUtils.mFaceMap.keySet()).get(InitEmojiUtils.mCurrentPage * InitEmojiUtils.NUM + 1);
        click(R.id.session_detail_send_btn);
        TextView text = row(0).findViewById(R.id.type_session_text_gif_desc);
        assertEquals(key, text.getText().toString());
        // The row shows the key as text with an ImageSpan over it, while the server receives the
        // bare key.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, key.length(), ImageSpan.class).length);
        waitSent(rows().get(0));
        assertEquals(key, lastReceived());
    }

    @Test
    public void galleryPictureIsUploadedAndSent() throws Exception {
        open(null);
        click(R.id.session_detail_attachment_iv);
        click(R.id.session_detail_attache_gallery_tv);
        // The gallery option asks for a result with ACTION_GET_CONTENT; the shadow records the
        // request so the test can answer it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        File picked = jpeg(new File(activity.getCacheDir(), "picked.jpg"));
        // Answers as a picker would, with a file Uri pointing at the picture just written.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        checkPictureSent();
    }

    @Test
    public void cameraPictureIsUploadedAndSent() throws Exception {
        open(null);
        click(R.id.session_detail_attachment_iv);
        click(R.id.session_detail_attache_pic_tv);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The screen chose where the camera should write; the test writes the picture there and
        // then reports success with no data.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(output.getPath()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        checkPictureSent();
    }

    /** The row shows the saved, scaled picture at once; the upload reaches the server and is sent. */
    private void checkPictureSent() throws Exception {
        assertEquals(1, rows().size());
        MessBean row = rows().get(0);
        // imgPath holds the screen's own saved copy, which is not the file that was picked or
        // shot.
        File saved = new File(row.getImcc().getRequest().getimgPath());
        assertTrue(saved.length() > 0);
        // A width of 500 from the 1000-pixel source shows the saved copy was scaled.
        assertEquals(500, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // The picture shows in the row before the upload completes.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.type_session_img_content).getVisibility());
        waitSent(row);
        // The sent text must be the fixed tag pair around a numeric prefix, a dash and the saved
        // file's name; the stored message must hold that same full text.
        Matcher sent = Pattern.compile("<weixin><img>(\\d+-" + Pattern.quote(saved.getName()) + ")</img></weixin>").matcher(lastReceived());
        assertTrue(lastReceived(), sent.matches());
        assertEquals(sent.group(0), content(stored().get(0)));
    }

    /** Holds the record button for 1.2 s; the test writes the "recording" where the recorder was told to. */
    private void recordVoice() throws Exception {
        View button = activity.findViewById(R.id.session_detail_voice_btn);
        long down = SystemClock.uptimeMillis();
        // The press starts recording. The recorder is read from the button's private mRecorder
        // field to check its state and find its output path.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowMediaRecorder recorder = Shadow.extract(ReflectionHelpers.getField(button, "mRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // A few bytes are written at the recorder's output path so that the upload has a file with
        // content.
        try (FileOutputStream out = new FileOutputStream(recorder.getOutputPath())) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
        }
        // the button times the press with System.currentTimeMillis()
        final long released = System.currentTimeMillis() + 1200;
        // waitFor runs the main looper while the wall clock passes, so the screen keeps handling
        // events during the press.
        TestSupport.waitFor(() -> System.currentTimeMillis() >= released);
        // Releasing after 1.2 s ends the recording and triggers the send; the event keeps the
        // press's downTime.
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void voiceIsUploadedAndSentAndAFailedUploadShowsAToast() throws Exception {
        open(null);
        click(R.id.session_detail_voice_iv);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.session_detail_voice_btn).getVisibility());
        recordVoice();
        MessBean row = rows().get(0);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.type_session_voice_content).getVisibility());
        waitSent(row);
        // The voice file's name, taken from the row's path, must follow the numeric prefix in the
        // sent text.
        String name = new File(row.getImcc().getRequest().getimgPath()).getName();
        assertTrue(lastReceived(), lastReceived().matches("<weixin><voice>\\d+-" + Pattern.quote(name) + "</voice></weixin>"));

        String upload = Constant.UploadImageFileUrl;
        // A port bound and then closed when this block ends has nothing listening, so the second
        // upload fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constant.UploadImageFileUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        try {
            recordVoice();
            // The toast carries the connection error, which names the host.
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        } finally {
            // The static URL is restored even if the wait fails, so later tests upload to the stub
            // again.
            Constant.UploadImageFileUrl = upload;
        }
        assertEquals(2, rows().size());
        // The failed upload still leaves a second row, but it is neither sent nor marked failed.
        assertEquals(null, status(rows().get(1)));
    }

    @Test
    public void chosenFileIsUploadedAndSentAndAMissingOneShowsAToast() throws Exception {
        open(null);
        File chosen = new File(activity.getCacheDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            out.write("quarterly".getBytes("UTF-8"));
        }
        fileChosen(chosen.getPath());
        MessBean row = rows().get(0);
        assertEquals("report.txt", ((TextView) row(0).findViewById(R.id.type_session_detail_file_name_tv)).getText().toString());
        waitSent(row);
        // The message text contains the server's download URL followed by a numbered form of the
        // file's name.
        Matcher address = Pattern.compile(Pattern.quote(server.downloadUrl()) + "\\d+-report\\.txt").matcher(lastReceived());
        assertTrue(lastReceived(), address.find());
        assertTrue(lastReceived(), lastReceived().contains("<name>report.txt</name>"));

        fileChosen(new File(activity.getCacheDir(), "gone.txt").getPath());
        // A path that does not exist raises this toast and adds no row.
        assertEquals("file不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
    }

    /** What FileActivity sends when a file is chosen. */
    private void fileChosen(String path) {
        Intent chosen = new Intent(Constant.BROADCAST_RECEIVER_FILE_ACTION_KEY);
        chosen.putExtra(Constant.BROADCAST_RECEIVER_File_Path, path);
        // sendBroadcastSync delivers on this thread before it returns, so the screen has already
        // acted when fileChosen ends.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(chosen);
    }

    @Test
    public void noReplyWithinTwelveSecondsMarksTheRowFailed() throws Exception {
        open(null);
        // The server drops this customer's socket, and the wait lets the screen see the connection
        // go before anything is sent.
        assertTrue(server.closeCustomer(cust));
        TestSupport.waitFor(() -> !WebSocketManager.getConnectStatus());
        send("lost");
        MessBean row = rows().get(0);
        CustomProgressView progress = row(0).findViewById(R.id.type_session_text_item_custom_progress);
        assertEquals(View.VISIBLE, progress.mPb.getVisibility());
        // idleFor advances the looper clock without real time passing: at 11.9 s the row is
        // unchanged, and at 12.1 s it is marked failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11900));
        assertEquals(null, status(row));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("2", status(row));
        assertEquals("2", status(stored().get(0)));
        progress = row(0).findViewById(R.id.type_session_text_item_custom_progress);
        assertEquals(View.VISIBLE, progress.mFaileView.getVisibility());
        assertEquals(View.GONE, progress.mPb.getVisibility());
    }

    /** Polls without running the main looper, so what the socket delivers meanwhile waits there. */
    private static void awaitQuietly(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Unlike TestSupport.waitFor, this loop never idles the main looper, so the screen does
        // not handle the server's answer yet.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }

    @Test
    public void theFirstTextsAnswerMarksItAndNotTheSecond() throws Exception {
        open(null);
        // "one" is answered just before the line drops; "two", sent after the drop, does not go
        // out, and its listener is the one that hears the answer to "one"
        send("one");
        // Two entries means the init packet and "one" have both arrived.
        awaitQuietly(() -> server.conversation(cust).size() == 2);
        assertTrue(server.closeCustomer(cust));
        awaitQuietly(() -> !WebSocketManager.getConnectStatus());
        send("two");
        // waitFor now runs the looper and handles the queued answer, which must mark only the
        // first stored message.
        TestSupport.waitFor(() -> "1".equals(status(stored().get(0))));
        assertEquals("1", status(rows().get(0)));
        assertEquals(null, status(rows().get(1)));
        assertEquals(null, status(stored().get(1)));
    }

    @Test
    public void anUploadIsNotMarkedSentByAnotherMessagesAnswer() throws Exception {
        open(null);
        assertTrue(server.closeCustomer(cust));
        TestSupport.waitFor(() -> !WebSocketManager.getConnectStatus());
        File chosen = new File(activity.getCacheDir(), "late.txt");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            out.write("late".getBytes("UTF-8"));
        }
        // uploaded, but the line is down, so the file message does not go out
        fileChosen(chosen.getPath());
        // The row's content gains the file name once the upload returns, which shows the upload
        // finished even though nothing went out.
        TestSupport.waitFor(() -> content(rows().get(0)).contains("<name>late.txt</name>"));
        // the network comes back: the screen connects again and its init packet is answered
        TestSupport.wifiDropsAndReturns(activity.getApplication());
        // Two entries with the init content for this customer: the one from opening and the one
        // after the WiFi returns.
        TestSupport.waitFor(() -> server.conversation(cust).stream().filter(e -> "default:SigT=".equals(e.content)).count() == 2);
        final long answered = System.currentTimeMillis() + 500;
        // Half a second of looper runs gives the answer to the init packet time to reach the
        // screen; that answer must not mark the file row.
        TestSupport.waitFor(() -> System.currentTimeMillis() >= answered);
        assertEquals(null, status(rows().get(0)));
        assertEquals(null, status(stored().get(0)));
    }

    private void clickDialog(int button) {
        // The settings button opens a confirm dialog, and the chosen button is found in the latest
        // dialog the shadow recorded.
        click(R.id.session_detail_setting_btn);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
    }

    @Test
    public void clearConfirmedEmptiesStoreAndListAndCancelledKeepsThem() throws Exception {
        open(null);
        send("old");
        clickDialog(R.id.over_all_two_dialog_cancel_btn);
        assertEquals(1, rows().size());
        assertEquals(1, stored().size());
        clickDialog(R.id.over_all_two_dialog_sure_btn);
        assertEquals(0, rows().size());
        // Confirming empties the whole store, not only this customer's messages.
        assertEquals(0, DbMessTransUtils.QueryAllData().size());
    }

    @Test
    public void leavingEndsTheConnectionUnlessMessageFlagIsOne() throws Exception {
        open(null);
        click(R.id.session_detail_return_tv);
        assertTrue(activity.isFinishing());
        // Finishing also closes the socket, which the server sees as this customer disconnecting.
        TestSupport.waitFor(() -> !server.connected(cust));

        // A new screen with a new customer id, left by the back key this time.
        open(null);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        TestSupport.waitFor(() -> !server.connected(cust));

        // With flag "1", neither the return button nor the back key ends the connection.
        open("1");
        click(R.id.session_detail_return_tv);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(WebSocketManager.getConnectStatus());
        // still open both ways: a message from the agent gets its receipt
        final ChatStubServer.Entry later = server.sendToCustomer(cust, "still there");
        TestSupport.waitFor(() -> later.delivered);
        assertTrue(server.connected(cust));
    }
}
