/*
 * Drives incoming media and connection upkeep from end to end. Each test opens a chat screen for
 * its own customer id and has the stub server send as the agent. It then checks the adapter rows,
 * what DbMessTransUtils stored, the downloaded files and what the following taps do. Keep-alives
 * are counted from server.received(), and the host callback is checked through MessageNotifyUtils.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.ui.activity.PreViewActivitiy;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionDetailAdapter;
import chat.icloudsoft.userwebchatlib.utils.ConnectionChangeReceiver;
import chat.icloudsoft.userwebchatlib.utils.DataTemp;
import chat.icloudsoft.userwebchatlib.utils.MessageNotifyUtils;
import chat.icloudsoft.userwebchatlib.widget.component.record.MediaManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ChatStubServer;

/**
 * Pictures, voice and files from the agent, the keep-alive and reconnect, and the host's message
 * callback. These paths are shared by both screens; one screen drives each.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMediaTest {
    private final ChatStubServer server = TestSupport.server();

    @After
    public void tearDown() {
        TestSupport.tearDownHost();
    }

    /** Uploads as a sender does and gives the name the server stores it under. */
    private String upload(String name, byte[] data) throws Exception {
        // The body is one multipart form part named "file" that carries the raw bytes as
        // application/octet-stream.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), data)).build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "upload").post(body).build()).execute()) {
            String xml = r.body().string();
            // The reply is XML, and the stored name is the text between <url> and </url>; the +5
            // skips the five characters of "<url>". For example, "<r><url>x1</url></r>" gives
            // "x1". A reply without those tags makes indexOf return -1, and substring then throws.
            return xml.substring(xml.indexOf("<url>") + 5, xml.indexOf("</url>"));
        }
    }

    /**
     * Returns the request part of the i-th message stored for this customer, which is where the
     * local path and the voice read flag are kept.
     */
    private static MessBean.ImccBean.RequestBean stored(String cust, int i) {
        return DbMessTransUtils.QueryCustIdData(cust).get(i).getImcc().getRequest();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pictureIsDownloadedShownAndPreviewedWithItsTextSplitOff() throws Exception {
        String cust = "C-picture";
        Activity a = TestSupport.openSession(cust, null).get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // One agent message holds text before and after an image tag; the client must split it
        // into three rows: "look", "done", then the picture.
        server.sendToCustomer(cust, "look<weixin><img>" + upload("p.png", png.toByteArray()) + "</img></weixin>done");
        RecyclerView list = TestSupport.list(a);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("look", text(TestSupport.row(list, 0), R.id.type_session_text_gif_desc));
        assertEquals("done", text(TestSupport.row(list, 1), R.id.type_session_text_gif_desc));
        assertEquals(3, DbMessTransUtils.QueryCustIdData(cust).size());
        String path = stored(cust, 2).getimgPath();
        assertTrue(path, path.contains("/imcc_user/photo/"));
        // Waiting for a non-zero length, not just for the file to exist, avoids checking a file
        // that has been created but not yet filled.
        TestSupport.waitFor(() -> new File(path).length() > 0);

        View row = TestSupport.row(list, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.type_session_img_content).getVisibility());
        row.findViewById(R.id.type_session_detail_iV).performClick();
        // The tap must start the preview and put this picture's path first in DataTemp.mImageList,
        // which PreViewActivitiy reads.
        assertEquals(PreViewActivitiy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(path, DataTemp.mImageList.get(0).path);
    }

    @Test
    public void voiceIsDownloadedShownAndPlayedWhenTapped() throws Exception {
        String cust = "C-voice";
        // Every media source is reported as 3000 ms long with no preparation delay; the "3''"
        // label checked below comes from this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity a = TestSupport.openDetails(cust, null).get();
        byte[] sound = {1, 2, 3, 4};
        // "hi" goes first so that the voice message is stored and shown at index 1.
        server.sendToCustomer(cust, "hi");
        server.sendToCustomer(cust, "<weixin><voice>" + upload("v.amr", sound) + "</voice></weixin>");
        RecyclerView list = TestSupport.list(a);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        String path = stored(cust, 1).getimgPath();
        assertTrue(path, path.contains("/imcc_user/voice/"));
        assertArrayEquals(sound, Files.readAllBytes(new File(path).toPath()));
        View row = TestSupport.row(list, 1);
        // The 3000 ms from the provider shows as whole seconds: 3''.
        assertEquals("3''", text(row, R.id.type_session_voice_id_recorder_time));
        assertEquals(View.VISIBLE, row.findViewById(R.id.type_session_voice_id_recorder_read_iv).getVisibility());

        View anima = row.findViewById(R.id.type_session_voice_id_recorder_anima);
        row.findViewById(R.id.type_session_voice_id_recorder_length).performClick();
        // MediaManager keeps its player in a private static field, and reflection is the test's
        // only way to reach it.
        MediaPlayer player = ReflectionHelpers.getStaticField(MediaManager.class, "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertTrue(((AnimationDrawable) anima.getBackground()).isRunning());
        // Playing sets the stored read flag to "1". A fresh lookup of row 1 must then show the
        // unread marker hidden.
        assertEquals("1", stored(cust, 1).getvoiceReadFlag());
        assertEquals(View.GONE, TestSupport.row(list, 1).findViewById(R.id.type_session_voice_id_recorder_read_iv).getVisibility());

        // the row above goes without a full refresh, and the player was released as a screen
        // closing releases it: a tap still plays the clip and marks its own row read
        row = TestSupport.row(list, 1);
        SessionDetailAdapter adapter = (SessionDetailAdapter) list.getAdapter();
        // After position 0 is removed, the voice message sits at index 0 of the data list, while
        // the held row view was bound at position 1. The tap must still reach the voice entry.
        adapter.removePositionView(0);
        adapter.getDataList().get(0).getImcc().getRequest().setvoiceReadFlag(null);
        // The next tap has to work on a player created after this release, so mMediaPlayer is read
        // again afterwards.
        MediaManager.release();
        row.findViewById(R.id.type_session_voice_id_recorder_length).performClick();
        player = ReflectionHelpers.getStaticField(MediaManager.class, "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals("1", adapter.getDataList().get(0).getImcc().getRequest().getvoiceReadFlag());
    }

    @Test
    public void wifiChangesAreHeardOnADeviceWithoutMobileData() {
        Application app = TestSupport.setUpHost();
        List<String> heard = new ArrayList<>();
        // The listener is static; the finally block below clears it even if the broadcasts throw.
        ConnectionChangeReceiver.getConnectChanageListener(new ConnectionChangeReceiver.ConnectChanageListener() {
            @Override
            public void connecting() {
                heard.add("up");
            }

            @Override
            public void unconnecting() {
                heard.add("down");
            }
        });
        try {
            // The list must read exactly "down" then "up": one entry per change, with nothing
            // reported for the absent mobile network.
            TestSupport.wifiDropsAndReturns(app);
        } finally {
            ConnectionChangeReceiver.setCleanConnectChanageListener();
        }
        assertEquals(Arrays.asList("down", "up"), heard);
    }

    @Test
    public void fileIsDownloadedShownAndOpenedWhenTapped() throws Exception {
        String cust = "C-doc";
        Activity a = TestSupport.openSession(cust, null).get();
        byte[] report = "quarterly report".getBytes("UTF-8");
        // The file tag carries a full download URL (server.downloadUrl() plus the stored name),
        // and a separate name tag gives report.pdf as the local file name.
        server.sendToCustomer(cust, "<weixin><file>" + server.downloadUrl() + upload("report.pdf", report)
                + "</file><name>report.pdf</name></weixin>");
        RecyclerView list = TestSupport.list(a);
        // The wait also requires a stored path, because the row appearing does not by itself show
        // that the download has finished.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && stored(cust, 0).getimgPath() != null);
        File file = new File(stored(cust, 0).getimgPath());
        assertTrue(file.getPath(), file.getPath().endsWith("/imcc_user/file/report.pdf"));
        assertArrayEquals(report, Files.readAllBytes(file.toPath()));

        View row = TestSupport.row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.type_session_file_content).getVisibility());
        assertEquals("report.pdf", text(row, R.id.type_session_detail_file_name_tv));
        // "quarterly report" is 16 bytes in UTF-8, which is shown as 16B.
        assertEquals("16B", text(row, R.id.type_session_detail_file_size_tv));
        // A .pdf file must get the type_doc icon, checked by the resource its background drawable
        // was created from.
        assertEquals(R.drawable.type_doc, shadowOf(row.findViewById(R.id.type_session_detail_file_logo_iv).getBackground()).getCreatedFromResId());
        row.findViewById(R.id.type_session_detail_file_vv).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(file), open.getData());
    }

    /**
     * Counts frames sent as keep-alives for this customer: cache-type 0 plus a cust-im-number
     * element that starts with the id. The trailing "<" stops "C-alive" from also matching a
     * longer id such as "C-alive2".
     */
    private int keepAlives(String cust) {
        int n = 0;
        for (String text : server.received()) {
            if (text.contains("<cache-type>0</cache-type>") && text.contains("<cust-im-number>" + cust + "<")) {
                n++;
            }
        }
        return n;
    }

    /** Waits real seconds: the keep-alive runs on a java.util.Timer, 6 s after connecting, then every 5 s. */
    @Test
    public void keepAliveFindsTheClosedSocketAndReconnects() throws Exception {
        String cust = "C-alive";
        RecyclerView list = TestSupport.list(TestSupport.openSession(cust, null).get());
        // Exactly one keep-alive has been seen before the line is closed, so a second one can only
        // come from the new socket.
        TestSupport.waitFor(() -> keepAlives(cust) == 1);
        assertTrue(server.closeCustomer(cust));
        // The client has to notice the drop and then reconnect by itself; the test never calls
        // connect.
        TestSupport.waitFor(() -> !WebSocketManager.getConnectStatus());
        TestSupport.waitFor(WebSocketManager::getConnectStatus);
        // the first keep-alive on the new socket tells the server who is there
        TestSupport.waitFor(() -> keepAlives(cust) == 2);
        server.sendToCustomer(cust, "back again");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("back again", text(TestSupport.row(list, 0), R.id.type_session_text_gif_desc));
    }

    @Test
    public void hostCallbackHearsEachNewMessageOnce() throws Exception {
        String cust = "C-host";
        ActivityController<?> chat = TestSupport.openSession(cust, "1");
        // MessageFlag "1": leaving the screen keeps the connection
        chat.get().findViewById(R.id.session_detail_return_tv).performClick();
        // With the screen destroyed, incoming messages can reach the test only through the host
        // callback registered next.
        chat.destroy();
        List<String> heard = new ArrayList<>();
        MessageNotifyUtils.getMessCallBack(heard::add);
        ChatStubServer.Entry first = server.sendToCustomer(cust, "first");
        TestSupport.waitFor(() -> heard.size() == 1);
        // "first" is resent with its original sequence, and "second" follows it, so waiting for
        // two entries also gives a duplicate time to arrive. The equality check then rules out an
        // extra "first".
        assertTrue(server.resend(cust, first.sequence));
        server.sendToCustomer(cust, "second");
        TestSupport.waitFor(() -> heard.size() >= 2);
        assertEquals(Arrays.asList("first", "second"), heard);
    }
}
