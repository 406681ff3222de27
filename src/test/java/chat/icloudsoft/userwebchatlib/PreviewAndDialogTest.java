/*
 * Exercises three UI pieces under Robolectric. The picture preview is fed through the static
 * DataTemp.mImageList with real PNG files written to a temporary folder. The edit dialog and the
 * two-button dialog from DialogManager report to one shared DialogEventCallBack that logs each
 * outcome. TitleTabView tab widths are checked on a view that is never laid out.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import chat.icloudsoft.userwebchatlib.data.bean.ImageBean;
import chat.icloudsoft.userwebchatlib.ui.activity.PreViewActivitiy;
import chat.icloudsoft.userwebchatlib.utils.DataTemp;
import chat.icloudsoft.userwebchatlib.widget.DialogEventCallBack;
import chat.icloudsoft.userwebchatlib.widget.DialogManager;
import chat.icloudsoft.userwebchatlib.widget.view.TitleTabView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The picture preview and the shared dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndDialogTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes a real 8x8 ARGB PNG to a new temporary file and wraps its path in an ImageBean, so
     * the preview decodes an actual file and the width 8 can be checked afterwards.
     */
    private ImageBean picture(String name) throws Exception {
        File file = dir.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageBean bean = new ImageBean();
        bean.path = file.getPath();
        return bean;
    }

    @Test
    public void previewShowsThePicturesAndClosesOnATap() throws Exception {
        TestSupport.setUpHost();
        // The preview reads its pictures from this static list, so the list must be set before the
        // activity is built; two entries give the pager two pages.
        DataTemp.mImageList = Arrays.asList(picture("a.png"), picture("b.png"));
        PreViewActivitiy screen = Robolectric.buildActivity(PreViewActivitiy.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_preview_layout_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        TestSupport.waitFor(() -> screen.findViewById(R.id.item_preview_view_img_lv) != null);
        ImageView picture = (ImageView) screen.findViewById(R.id.item_preview_view_img_lv);
        assertTrue(picture.isShown() && picture.getWidth() > 0);
        // Width 8 shows that the displayed drawable was decoded from the file picture() wrote.
        assertEquals(8, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        picture.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editDialogHandsBackTheTextAndTwoDialogReportsCancelAndOk() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // Each button appends to events and dismisses its dialog, so every dialog is closed before
        // the next one opens and the list keeps the order of outcomes.
        DialogEventCallBack record = new DialogEventCallBack() {
            @Override
            public void eventOk(Dialog dialog, String content) {
                events.add("ok " + content);
                dialog.dismiss();
            }

            @Override
            public void eventCancel(Dialog dialog) {
                events.add("cancel");
                dialog.dismiss();
            }
        };
        DialogManager.TwoEditDialog(host, "备注", record);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.all_over_edit_dialog_conten_et)).setText("typed 1");
        edit.findViewById(R.id.all_over_edit_dialog_sure_btn).performClick();
        // A fresh two-button dialog is opened for each button. Cancel and close both reach
        // eventCancel, and sure reaches eventOk with null content, which gives "cancel", "cancel",
        // "ok null".
        for (int button : new int[]{R.id.over_all_two_dialog_cancel_btn, R.id.over_all_two_dialog_close_btn,
                R.id.over_all_two_dialog_sure_btn}) {
            DialogManager.TwoDialog(host, "确定？", record);
            Dialog two = ShadowDialog.getLatestDialog();
            two.findViewById(button).performClick();
            assertFalse(two.isShowing());
        }
        assertEquals(Arrays.asList("ok typed 1", "cancel", "cancel", "ok null"), events);
    }

    @Test
    public void titleTabsSetUpBeforeLayoutShareTheScreenWidth() {
        TitleTabView tabs = new TitleTabView(RuntimeEnvironment.getApplication());
        tabs.setTitles(R.array.file_title_tab_view, 3);
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        assertTrue(width > 0);
        // Three titles split the display width by integer division; a 480-pixel-wide screen, for
        // example, gives each tab parent 160.
        assertEquals(width / 3, ((View) tabs.getContentView(1).getParent()).getLayoutParams().width);
    }
}
