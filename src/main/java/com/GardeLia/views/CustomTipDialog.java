/*
 * Builds centered dialogs from layout resources. Each constructor picks a layout, finds its text
 * views and fills them from its string arguments, and the caller shows the dialog afterwards. The
 * last two constructors share one layout with a heading, a top line, an email line, a bottom line
 * and two action texts. The three-string form hides the heading, top and bottom lines and restyles
 * what is left. Every themed constructor ends by setting the window gravity to center.
 */
package com.GardeLia.views;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.GardeLia.R;

public class CustomTipDialog extends Dialog {

    /**
     * Uses the default dialog theme and sets no content view, so any layout has to be supplied by
     * the caller.
     */
    public CustomTipDialog(Context context) {
        super(context);
    }

    public CustomTipDialog(Context context, String content,
                           int themeResId) {
        super(context, themeResId);
        // setContentView has to run before the findViewById lookups, because they search this
        // dialog's content.
        setContentView(R.layout.tipdiaog_layout);
        TextView tipsText = (TextView) findViewById(R.id.tip_email);
        tipsText.setText(content);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

    }


    public CustomTipDialog(Context context, String tip, String content,
                           int themeResId) {
        super(context, themeResId);
        // A separate layout with a heading (tip_top) above the message (tip_content), both filled
        // from the arguments.
        setContentView(R.layout.signdialog_layout);
        TextView tipsText = (TextView) findViewById(R.id.tip_top);
        tipsText.setText(tip);
        TextView textContent = (TextView) findViewById(R.id.tip_content);
        textContent.setText(content);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

    }


    public CustomTipDialog(Context context, String content, String closeDialog, String sendcontent,
                           int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.diaog_layout);
        // GONE removes the heading, top and bottom lines from layout entirely, leaving only the
        // email line and the two action texts.
        findViewById(R.id.tip_top).setVisibility(View.GONE);
        findViewById(R.id.tip_bottom).setVisibility(View.GONE);
        findViewById(R.id.tipsDialog).setVisibility(View.GONE);
        TextView tipsText = (TextView) findViewById(R.id.tip_email);
        // Adds 20 raw pixels above the message; the value is not scaled by screen density.
        tipsText.setPadding(0,20,0,0);
        tipsText.setTextColor(context.getResources().getColor(R.color.tip_black_color));
        // setTextSize with one argument takes scaled pixels (sp), so 18 also follows the user's
        // font size setting.
        tipsText.setTextSize(18);
        TextView closedialog = (TextView) findViewById(R.id.closedialog);
        TextView senddialog = (TextView) findViewById(R.id.senddialog);
        senddialog.setTextColor(context.getResources().getColor(R.color.tip_black_color));
        closedialog.setTextColor(context.getResources().getColor(R.color.tip_black_color));
        tipsText.setText(content);
        closedialog.setText(closeDialog);
        senddialog.setText(sendcontent);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
    }

    /**
     * Fills every text view of the shared layout and keeps the layout's own visibility, colors and
     * sizes, unlike the three-string form.
     */
    public CustomTipDialog(Context context, String tips, String tipTop, String email,
                           String bottom, String closeDialog, String sendcontent,
                           int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.diaog_layout);
        TextView tipsDialog = (TextView) findViewById(R.id.tipsDialog);
        TextView tip_top = (TextView) findViewById(R.id.tip_top);
        TextView tip_email = (TextView) findViewById(R.id.tip_email);
        TextView tip_bottom = (TextView) findViewById(R.id.tip_bottom);
        TextView closedialog = (TextView) findViewById(R.id.closedialog);
        TextView senddialog = (TextView) findViewById(R.id.senddialog);
        tipsDialog.setText(tips);
        tip_top.setText(tipTop);
        tip_email.setText(email);
        tip_bottom.setText(bottom);
        closedialog.setText(closeDialog);
        senddialog.setText(sendcontent);


        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

    }

    /**
     * Returns the display density factor (1.0 at 160 dpi), used to turn dp into pixels; for
     * example, a density of 1.5 makes 60 dp into 90 px.
     */
    public float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }
}
