/*
 * Builds an ordered table from bracketed face keys to drawable resource ids, and builds
 * seven-column GridViews that put the chosen face into an EditText or delete backwards from the
 * cursor. State is shared through static fields. mFaceMap must be filled by initFaceMap before any
 * cell is clicked. The caller sets mCurrentPage to the page being shown. Each click then reads
 * mCurrentPage and NUM to find the face index, and uses that one index for both the map's values
 * and the caller's key list, so the list must follow the map's insertion order. The cell at
 * position NUM is the delete cell.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.ui.adapter.FaceAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InitEmojiUtils {
    private static final String TAG = "InitEmojiUtils";

    /**
     * Faces per page and also the position of the delete cell, so page p starts at face p*NUM;
     * since it is not final, changing it shifts both at once.
     */
    public static int NUM = 20;
    /**
     * Five pages of 20 cover the 100 keys that initFaceMap puts.
     */
    public static final int NUM_PAGE = 5;
    /**
     * A LinkedHashMap keeps insertion order, which the click handler relies on when it takes
     * values().toArray()[n] as the nth face put.
     */
    public static Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
    public static Map<String, String> mWeiXinFaceMap = new LinkedHashMap<String, String>();
    public static Map<String, String> mQqConvertWeiXinFaceMap = new LinkedHashMap<String, String>();
    /**
     * Page offset read on every face click; the caller must keep it in step with the page on
     * screen.
     */
    public static int mCurrentPage = 0;
    /**
     * Overwritten with the index of the last face clicked.
     */
    public static int defaultCount = 0;

    /**
     * The order of the puts, not the key numbers, fixes each face's grid position: f0 is keyed
     * "[B014]" and f14 is keyed "[B000]". Calling this again re-puts the same keys, which keeps
     * their first positions and adds no entries. The method returns the shared static map itself.
     */
    public static Map<String, Integer> initFaceMap() {
        mFaceMap.put("[B014]", R.drawable.f0);
        mFaceMap.put("[B001]", R.drawable.f1);
        mFaceMap.put("[B002]", R.drawable.f2);
        mFaceMap.put("[B003]", R.drawable.f3);
        mFaceMap.put("[B004]", R.drawable.f4);
        mFaceMap.put("[B005]", R.drawable.f5);
        mFaceMap.put("[B006]", R.drawable.f6);
        mFaceMap.put("[B007]", R.drawable.f7);
        mFaceMap.put("[B008]", R.drawable.f8);
        mFaceMap.put("[B009]", R.drawable.f9);
        mFaceMap.put("[B010]", R.drawable.f10);
        mFaceMap.put("[B011]", R.drawable.f11);
        mFaceMap.put("[B012]", R.drawable.f12);
        mFaceMap.put("[B013]", R.drawable.f13);
        mFaceMap.put("[B000]", R.drawable.f14);
        mFaceMap.put("[B050]", R.drawable.f15);
        mFaceMap.put("[B051]", R.drawable.f16);
        mFaceMap.put("[B096]", R.drawable.f17);
        mFaceMap.put("[B053]", R.drawable.f18);
        mFaceMap.put("[B054]", R.drawable.f19);
        mFaceMap.put("[B073]", R.drawable.f20);
        mFaceMap.put("[B074]", R.drawable.f21);
        mFaceMap.put("[B075]", R.drawable.f22);
        mFaceMap.put("[B076]", R.drawable.f23);
        mFaceMap.put("[B077]", R.drawable.f24);
        mFaceMap.put("[B078]", R.drawable.f25);
        mFaceMap.put("[B055]", R.drawable.f26);
        mFaceMap.put("[B056]", R.drawable.f27);
        mFaceMap.put("[B057]", R.drawable.f28);
        mFaceMap.put("[B058]", R.drawable.f29);
        mFaceMap.put("[B079]", R.drawable.f30);
        mFaceMap.put("[B080]", R.drawable.f31);
        mFaceMap.put("[B081]", R.drawable.f32);
        mFaceMap.put("[B082]", R.drawable.f33);
        mFaceMap.put("[B083]", R.drawable.f34);
        mFaceMap.put("[B084]", R.drawable.f35);
        mFaceMap.put("[B085]", R.drawable.f36);
        mFaceMap.put("[B086]", R.drawable.f37);
        mFaceMap.put("[B087]", R.drawable.f38);
        mFaceMap.put("[B088]", R.drawable.f39);
        mFaceMap.put("[B097]", R.drawable.f40);
        mFaceMap.put("[B098]", R.drawable.f41);
        mFaceMap.put("[B099]", R.drawable.f42);
        mFaceMap.put("[B100]", R.drawable.f43);
        mFaceMap.put("[B101]", R.drawable.f44);
        mFaceMap.put("[B102]", R.drawable.f45);
        mFaceMap.put("[B103]", R.drawable.f46);
        mFaceMap.put("[B104]", R.drawable.f47);
        mFaceMap.put("[B105]", R.drawable.f48);
        mFaceMap.put("[B106]", R.drawable.f49);
        mFaceMap.put("[B107]", R.drawable.f50);
        mFaceMap.put("[B108]", R.drawable.f51);
        mFaceMap.put("[B109]", R.drawable.f52);
        mFaceMap.put("[B110]", R.drawable.f53);
        mFaceMap.put("[B111]", R.drawable.f54);
        mFaceMap.put("[B112]", R.drawable.f55);
        mFaceMap.put("[B032]", R.drawable.f56);
        mFaceMap.put("[B113]", R.drawable.f57);
        mFaceMap.put("[B114]", R.drawable.f58);
        mFaceMap.put("[B115]", R.drawable.f59);
        mFaceMap.put("[B063]", R.drawable.f60);
        mFaceMap.put("[B064]", R.drawable.f61);
        mFaceMap.put("[B059]", R.drawable.f62);
        mFaceMap.put("[B033]", R.drawable.f63);
        mFaceMap.put("[B034]", R.drawable.f64);
        mFaceMap.put("[B116]", R.drawable.f65);
        mFaceMap.put("[B036]", R.drawable.f66);
        mFaceMap.put("[B037]", R.drawable.f67);
        mFaceMap.put("[B038]", R.drawable.f68);
        mFaceMap.put("[B091]", R.drawable.f69);
        mFaceMap.put("[B092]", R.drawable.f70);
        mFaceMap.put("[B093]", R.drawable.f71);
        mFaceMap.put("[B029]", R.drawable.f72);
        mFaceMap.put("[B117]", R.drawable.f73);
        mFaceMap.put("[B072]", R.drawable.f74);
        mFaceMap.put("[B045]", R.drawable.f75);
        mFaceMap.put("[B042]", R.drawable.f76);
        mFaceMap.put("[B039]", R.drawable.f77);
        mFaceMap.put("[B062]", R.drawable.f78);
        mFaceMap.put("[B046]", R.drawable.f79);
        mFaceMap.put("[B047]", R.drawable.f80);
        mFaceMap.put("[B071]", R.drawable.f81);
        mFaceMap.put("[B095]", R.drawable.f82);
        mFaceMap.put("[B118]", R.drawable.f83);
        mFaceMap.put("[B119]", R.drawable.f84);
        mFaceMap.put("[B120]", R.drawable.f85);
        mFaceMap.put("[B121]", R.drawable.f86);
        mFaceMap.put("[B122]", R.drawable.f87);
        mFaceMap.put("[B123]", R.drawable.f88);
        mFaceMap.put("[B124]", R.drawable.f89);
        mFaceMap.put("[B027]", R.drawable.f90);
        mFaceMap.put("[B021]", R.drawable.f91);
        mFaceMap.put("[B023]", R.drawable.f92);
        mFaceMap.put("[B025]", R.drawable.f93);
        mFaceMap.put("[B026]", R.drawable.f94);
        mFaceMap.put("[B125]", R.drawable.f95);
        mFaceMap.put("[B126]", R.drawable.f96);
        mFaceMap.put("[B127]", R.drawable.f97);
        mFaceMap.put("[B128]", R.drawable.f98);
        mFaceMap.put("[B129]", R.drawable.f99);
        return mFaceMap;
    }


    public static GridView getGridView(final int i, final EditText mEtMsg, final List<String> mKeyList) {
        // Uses the context held statically by ContextHelper instead of one from the caller.
        return getGridView(ContextHelper.context, i, mEtMsg, mKeyList);
    }


    public static GridView getGridView(final Context context, final int i, final EditText mEtMsg, final List<String> mKeyList) {

        GridView gv = new GridView(context);
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(2);
        gv.setVerticalSpacing(2);
        gv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        // i is passed only to FaceAdapter, which supplies the cells.
        gv.setAdapter(new FaceAdapter(context, i));
        // Move events are consumed so the grid cannot scroll inside its page.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Delete cell. It removes a whole face key when one ends at the cursor, and
                // otherwise removes one character before the cursor.
                if (position == NUM) {
                    // If there is no selection this is -1, the selection > 0 test fails, and the
                    // delete does nothing.
                    int selection = mEtMsg.getSelectionStart();
                    String text = mEtMsg.getText().toString();
                    if (selection > 0) {
                        // The character just before the cursor.
                        String charBeforeCursor = text.substring(selection - 1, selection);
                        if ("]".equals(charBeforeCursor)) {
                            // Deletes from the nearest '[' before the cursor when that run is a key.
                            int start = text.lastIndexOf("[", selection - 1);
                            int end = selection;
                            if (start >= 0 && mFaceMap.containsKey(text.substring(start, end))) {
                                mEtMsg.getText().delete(start, end);
                                return;
                            }
                        }
                        // Plain one-character backspace, also used when the bracketed run is not a
                        // known key.
                        mEtMsg.getText().delete(selection - 1, selection);
                    }
                } else {
                    // For example, page 2 and position 5 give face 45, the 46th put, keyed
                    // "[B102]" with drawable f45.
                    int faceIndex = mCurrentPage * NUM + position;
                    defaultCount = faceIndex;
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                            (Integer) mFaceMap.values().toArray()[faceIndex]);
                    if (bitmap != null) {
                        // 计算缩放比例
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();

                        // Both sides target 20dp and are scaled independently, so a non-square
                        // source is stretched to a square.
                        int newHeight = AppUtil.dip2px(context, 20.0F);
                        int newWidth = AppUtil.dip2px(context, 20.0F);

                        float heightScale = ((float) newHeight) / rawHeigh;//高缩放比例
                        float widthScale = ((float) newWidth) / rawWidth;//宽缩放比例
                        // 创建操作图片用的 matrix 对象
                        Matrix matrix = new Matrix();
                        // 缩放图片动作
                        matrix.postScale(widthScale, heightScale);
                        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);

                        ImageSpan imageSpan = new ImageSpan(context, scaledBitmap);

                        // The key text comes from the caller's list at the same index, so the span
                        // shows face n over key n only when the list matches the map order.
                        String emojiStr = mKeyList.get(faceIndex);
                        SpannableString spannableString = new SpannableString(emojiStr);
                        // The span runs from the first '[' to just past the first ']'; for
                        // "[B001]" that is 0 to 6.
                        spannableString.setSpan(imageSpan, emojiStr.indexOf('['),
                                emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Inserted at the cursor, as the fallback below does.
                        mEtMsg.getText().insert(mEtMsg.getSelectionStart(), spannableString);
                    } else {
                        // Used when the drawable cannot be decoded. Because the text is rebuilt
                        // from toString, any image spans already in the field come back as plain
                        // key text.
                        String ori = mEtMsg.getText().toString();
                        int index = mEtMsg.getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(ori);
                        stringBuilder.insert(index, mKeyList.get(faceIndex));
                        mEtMsg.setText(stringBuilder.toString());
                        // Moves the cursor to just after the inserted key.
                        mEtMsg.setSelection(index + mKeyList.get(faceIndex).length());
                    }

                }
            }
        });
        return gv;
    }

    /**
     * Returns false for all actions except moves, so taps still reach the item click listener.
     */
    private static View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

}
