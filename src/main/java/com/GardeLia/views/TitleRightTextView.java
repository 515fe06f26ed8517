/*
 * Wraps an already inflated title bar. The constructor looks up the back area, the title image,
 * the title text and the right-side area once. The setters then change what those views show and
 * which click listeners they hold.
 */
package com.GardeLia.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.R;

public class TitleRightTextView {
    private RelativeLayout relativeLayout;
    private LinearLayout ll_back, ll_right;
    private ImageView imageViewTitle;
    private TextView titleContent, rightShowText;

    public TitleRightTextView(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
        initView();
    }

    private void initView() {
        ll_back = (LinearLayout) relativeLayout.findViewById(R.id.ll_title_back);
        ll_right = (LinearLayout) relativeLayout.findViewById(R.id.ll_right);
        imageViewTitle = (ImageView) relativeLayout.findViewById(R.id.img_title);
        titleContent = (TextView) relativeLayout.findViewById(R.id.tv_title_text);
        rightShowText = (TextView) relativeLayout.findViewById(R.id.tv_right_sliding);
    }

    public void setTitle(int imgTitle, String titleText, String rightText) {
        // -1 means no image; INVISIBLE keeps the image's space, so the rest of the bar does not
        // shift.
        if (imgTitle != -1) {
            imageViewTitle.setVisibility(View.VISIBLE);
            imageViewTitle.setBackgroundResource(imgTitle);
        } else {
            imageViewTitle.setVisibility(View.INVISIBLE);
        }
        // A null title clears the text instead of keeping the previous one.
        if (titleText != null) {
            titleContent.setText(titleText);
        } else {
            titleContent.setText("");
        }
        // A null rightText hides the whole right area with GONE, which also removes it as a click
        // target.
        if (rightText != null) {
            ll_right.setVisibility(View.VISIBLE);
            rightShowText.setText(rightText);
        } else {
            ll_right.setVisibility(View.GONE);
            rightShowText.setText("");
        }
    }

    public void setListener(View.OnClickListener imgTitleListener, View.OnClickListener rightListener) {
        // Null listeners are skipped, so a listener set earlier stays attached instead of being
        // removed.
        if (imgTitleListener != null) {
            ll_back.setOnClickListener(imgTitleListener);
        }
        if (rightListener != null) {
            ll_right.setOnClickListener(rightListener);
        }
    }
}
