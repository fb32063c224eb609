// Stand-in for the app's customised Vitamio MediaController: a bar built in code with the channel
// logo, the title, a progress bar and the reload / previous / next / all-chapters buttons, which
// call its OnActionBarEventListener; each change*Visibility acts on its view.
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MediaController extends LinearLayout {

    public interface OnActionBarEventListener {
        void onClickOnReload();

        void showAllChannelsInList();

        void onClickPrev();

        void onClickNext();
    }

    private OnActionBarEventListener mListener;
    private final ImageView mLogo;
    private final TextView mTitle;
    private final ProgressBar mProgress;
    private final Button mReload;
    private final Button mPrev;
    private final Button mNext;
    private final Button mAll;

    private final OnClickListener mClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener == null)
                return;
            if (v == mReload)
                mListener.onClickOnReload();
            else if (v == mPrev)
                mListener.onClickPrev();
            else if (v == mNext)
                mListener.onClickNext();
            else
                mListener.showAllChannelsInList();
        }
    };

    public MediaController(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mLogo = new ImageView(context);
        addView(mLogo);
        mTitle = new TextView(context);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(mProgress, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mReload = addButton(context, "Reload");
        mPrev = addButton(context, "Previous");
        mNext = addButton(context, "Next");
        mAll = addButton(context, "Chapters");
    }

    private Button addButton(Context context, String word) {
        Button b = new Button(context);
        b.setText(word);
        b.setOnClickListener(mClick);
        addView(b);
        return b;
    }

    public void setOnActionBarEventListener(OnActionBarEventListener l) {
        mListener = l;
    }

    public void setBarTitle(String title) {
        mTitle.setText(title);
    }

    public void changeNextButtonVisibility(int visibility) {
        mNext.setVisibility(visibility);
    }

    public void changePrevButtonVisibility(int visibility) {
        mPrev.setVisibility(visibility);
    }

    public void changeShowAllChannelsVisibility(int visibility) {
        mAll.setVisibility(visibility);
    }

    public void changeProgressVisibility(int visibility) {
        mProgress.setVisibility(visibility);
    }

    public void changeChannelLogoVisibility(int visibility) {
        mLogo.setVisibility(visibility);
    }

    public ImageView getChannelLogo() {
        return mLogo;
    }
}
