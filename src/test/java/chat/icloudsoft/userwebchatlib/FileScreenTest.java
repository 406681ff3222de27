/*
 * Robolectric tests of FileActivity against a fake media-store provider registered under the media
 * authority. Before each test, setUpMedia lists four real 2048-byte files and one path that has no
 * file. The screen should show one document, one apk and one archive on three tabs, each sized
 * 2.00KB. The tests cover picking and confirming a file, which broadcasts its path locally and
 * finishes the screen. They also cover a scan that ends before the pages exist, and a provider
 * that refuses the query.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.ui.file.activity.FileActivity;
import chat.icloudsoft.userwebchatlib.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The file chooser over the device's media store, which the host provides.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScreenTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The media store's files table: one row (_id, _data, _size) per file. */
    public static class FilesProvider extends ContentProvider {
        /**
         * Rows follow insertion order, and each row's index becomes its _id.
         */
        final List<File> files = new ArrayList<>();
        /**
         * When set, every query throws a SecurityException, as a provider does without storage
         * permission.
         */
        boolean refused;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (refused) {
                throw new SecurityException("storage permission not granted");
            }
            // Only the external files Uri returns rows; any other Uri gets no cursor.
            if (!uri.equals(MediaStore.Files.getContentUri("external"))) {
                return null;
            }
            // Only the three columns the screen reads are provided: _id, _data and _size.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_size"});
            for (int i = 0; i < files.size(); i++) {
                cursor.addRow(new Object[]{i, files.get(i).getPath(), files.get(i).length()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File file(String name) throws Exception {
        File f = dir.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 2048 zero bytes give each real file the size behind the expected 2.00KB text.
            out.write(new byte[2048]);
        }
        return f;
    }

    private FilesProvider media;

    @Before
    public void setUpMedia() throws Exception {
        TestSupport.setUpHost();
        // Registering under the media authority makes resolver queries for MediaStore Uris reach
        // this provider.
        media = Robolectric.setupContentProvider(FilesProvider.class, "media");
        // photo.png fits none of the three tabs, so it must appear in none of them.
        for (String name : new String[]{"notes.pdf", "tool.apk", "pack.zip", "photo.png"}) {
            media.files.add(file(name));
        }
        // gone.doc is listed by the provider but never created on disk; the doc tab's count of one
        // shows that such an entry is left out.
        media.files.add(new File(dir.getRoot(), "gone.doc"));
    }

    @Test
    public void tabsListDocumentsApksArchivesAndTheConfirmedChoiceIsBroadcast() throws Exception {
        final List<String> paths = new ArrayList<>();
        // Collects every path broadcast on the file action; the test expects exactly one.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paths.add(intent.getStringExtra(Constant.BROADCAST_RECEIVER_File_Path));
            }
        }, new IntentFilter(Constant.BROADCAST_RECEIVER_FILE_ACTION_KEY));

        FileActivity screen = Robolectric.buildActivity(FileActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_file_layout_viewpager);
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.rootview);
        String[] titles = {"文档", "安装包", "压缩包"};
        // Each row holds one tab's list id followed by its row's name and size view ids, in tab
        // order.
        int[][] ids = {
                {R.id.fragment_doc_layout_listview, R.id.item_doc_view_name_tv, R.id.item_doc_view_size_tv},
                {R.id.fragment_apk_layout_listview, R.id.item_apk_view_name_tv, R.id.item_apk_view_size_tv},
                {R.id.fragment_other_layout_listview, R.id.item_other_view_name_tv, R.id.item_other_view_size_tv}};
        String[] names = {"notes.pdf", "tool.apk", "pack.zip"};
        ListView list = null;
        for (int i = 0; i < 3; i++) {
            View tab = tabs.getChildAt(i);
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.title_tab_name)).getText().toString());
            // Each tab header is clicked in turn, and the test waits until the pager reaches that
            // page and its list has laid out rows.
            tab.performClick();
            final int page = i;
            final ListView shown = (ListView) screen.findViewById(ids[i][0]);
            TestSupport.waitFor(() -> pager.getCurrentItem() == page && shown.getChildCount() > 0);
            assertEquals(1, shown.getCount());
            assertEquals(names[i], ((TextView) shown.getChildAt(0).findViewById(ids[i][1])).getText().toString());
            // The same byte count appears on every tab: 2048 / 1024 = 2, shown with two decimals.
            assertEquals("2.00KB", ((TextView) shown.getChildAt(0).findViewById(ids[i][2])).getText().toString());
            list = shown;
        }

        // After the loop, list is the archive tab. Clicking its row opens a confirm dialog, and
        // the dialog's sure button sends the broadcast.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.over_all_two_dialog_sure_btn).performClick();
        assertEquals(Collections.singletonList(new File(dir.getRoot(), "pack.zip").getPath()), paths);
        // Confirming also closes the chooser.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScanEndingBeforeThePagesAreBuiltStillFillsThem() throws Exception {
        // create() alone starts the scan. start and resume wait until the loading dialog has
        // closed, so the results arrive before any fragment exists.
        ActivityController<FileActivity> opening = Robolectric.buildActivity(FileActivity.class).create();
        // the media store answers before the pager has built its pages: the loading dialog closes first
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        FileActivity screen = opening.start().postCreate(null).resume().visible().get();
        ListView docs = (ListView) screen.findViewById(R.id.fragment_doc_layout_listview);
        // The doc list must still fill once the pages are finally built.
        TestSupport.waitFor(() -> docs.getChildCount() > 0);
        assertEquals(1, docs.getCount());
    }

    @Test
    public void aRefusedMediaStoreGivesEmptyPagesAndTheDialogCloses() throws Exception {
        // With the provider refusing, the screen still opens, the dialog still closes and the
        // lists stay empty.
        media.refused = true;
        FileActivity screen = Robolectric.buildActivity(FileActivity.class).setup().get();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) screen.findViewById(R.id.fragment_doc_layout_listview)).getCount());
    }
}
