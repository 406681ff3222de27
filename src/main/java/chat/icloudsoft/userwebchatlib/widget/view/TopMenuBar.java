/*
 * Title bar widget that inflates a fixed layout and exposes its left button, title texts, right
 * button, search button and divider through getters and show/hide methods. init clears the
 * children, inflates the bar and looks up each child by id, so every other method depends on it
 * having run in the constructor. Most setters and show/hide methods return this for chaining. The
 * two right-side show methods return the button instead, so the caller can set it up further.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;

public class TopMenuBar extends RelativeLayout {
    private LinearLayout titleBar;
    private LayoutInflater inflater;
    private Context context;
    private Button leftButton;
    private TextView titleTextView;
    private Button rightButton;
    private View title_div;
    private TextView title_text_left;
    private Button title_btn_right_search;

    public TopMenuBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TopMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Public, so calling it again discards the current bar and any changes made to it, then builds
     * a fresh one.
     */
    public void init() {
        removeAllViews();

        inflater = LayoutInflater.from(context);
        // With a null parent, the layout root's own size attributes are not applied, and addView
        // gives it the RelativeLayout defaults.
        titleBar = (LinearLayout) inflater.inflate(R.layout.whcd_base_view_title_bar,null);
        addView(titleBar);

        leftButton = (Button) titleBar.findViewById(R.id.title_btn_left);

        title_text_left = (TextView) titleBar.findViewById(R.id.title_text_left);
        titleTextView = (TextView) titleBar.findViewById(R.id.title_text);
        rightButton = (Button) titleBar.findViewById(R.id.title_btn_right);

        title_btn_right_search = (Button) titleBar.findViewById(R.id.title_btn_right_search);


        title_div=titleBar.findViewById(R.id.title_div);
    }
    /**
     * GONE removes the divider's space as well as hiding it.
     */
    public void hiddenDiv(){
        title_div.setVisibility(View.GONE);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    /**
     * Only swaps the stored reference; the given button is not added to the bar, and later
     * show/hide calls act on it instead of the inflated one.
     */
    public TopMenuBar setLeftButton(Button leftButton) {
        this.leftButton = leftButton;
        return this;
    }

    public TopMenuBar hideLeftButton() {
        this.leftButton.setVisibility(View.GONE);
        return this;
    }

    public TopMenuBar showLeftButton() {
        this.leftButton.setVisibility(View.VISIBLE);
        return this;
    }

    public TopMenuBar setTitle(String title) {
        this.titleTextView.setText(title);
        return this;
    }

    public TextView getTitle() {
        return titleTextView;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TopMenuBar setRightButton(Button rightButton) {
        this.rightButton = rightButton;
        return this;
    }

    public TopMenuBar hideRightButton() {

        // INVISIBLE keeps the button's space, unlike the other hide methods, which use GONE, so
        // the rest of the bar does not shift.
        rightButton.setVisibility(View.INVISIBLE);
        return this;
    }



    /**
     * Returns the button rather than this, so it cannot be chained with the other bar methods.
     */
    public Button showRightButton() {

        rightButton.setVisibility(View.VISIBLE);
        return rightButton;
    }


    public TextView getTitle_text_left() {
        return title_text_left;
    }

    /**
     * Like the button setters, this replaces the reference without touching the inflated layout.
     */
    public void setTitle_text_left(TextView title_text_left) {
        this.title_text_left = title_text_left;
    }

    public TopMenuBar hideTitle_text_left() {
        this.title_text_left.setVisibility(View.GONE);
        return this;
    }

    public TopMenuBar showTitle_text_left() {
        this.title_text_left.setVisibility(View.VISIBLE);
        return this;
    }

    public Button gettitle_btn_right_search() {
        return title_btn_right_search;
    }

    public TopMenuBar settitle_btn_right_search(Button title_btn_right_search) {
        this.title_btn_right_search = title_btn_right_search;
        return this;
    }

    /**
     * GONE frees the search button's space in the bar.
     */
    public TopMenuBar hidetitle_btn_right_search() {
        this.title_btn_right_search.setVisibility(View.GONE);
        return this;
    }

    public Button showtitle_btn_right_search() {
        title_btn_right_search.setVisibility(View.VISIBLE);
        return title_btn_right_search;
    }

}
