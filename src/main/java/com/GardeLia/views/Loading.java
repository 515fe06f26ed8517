/*
 * Shows a loading dialog built in code from a spinner and a message, and dismisses it later. Each
 * show builds a new dialog and stores it in one static field, so cancel acts on the most recently
 * shown dialog. The back key can dismiss the dialog, but a touch outside it cannot.
 */
package com.GardeLia.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.GardeLia.R;

public class Loading {
    private static Dialog loadingDialog;
    /**
     * scale multiplies the dialog height, the text row height and the margins.
     */
    public static void show(Context context,String msg,float scale) {
        createDialog(context,msg,scale);
    }

    /**
     * 自定义对话框
     */
    private static void createDialog(Context context,String msg,float scale) {
        // Each size is scaled first and then truncated, so a density of 0.75 or 1.5 keeps its
        // proportions.
        float s = scale;
        // 主对话框布局参数设置
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                (int) (s * 60));
        // With scale 1.5, the dialog is 90 px tall and the text row is 75 px; margins of 60 and 15
        // become 90 and 22, since 22.5 is truncated.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                (int) (s * 50));
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                50, 50);
        LinearLayout main = new LinearLayout(context);
        Animation animation = new AlphaAnimation(20,60);
        animation.setFillAfter(true);
        main.startAnimation(animation);
        main.setOrientation(LinearLayout.HORIZONTAL);
        main.setGravity(Gravity.CENTER);
        progressParams.setMargins((int) (s * 60), (int) (s * 15), (int) (s* 15),
                (int) (s * 15));
        textParams.setMargins(0, (int) (s * 15), (int) (s * 60), (int) (s * 15));
        ProgressBar pb = new ProgressBar(context);
        TextView tipTextView = new TextView(context);
        tipTextView.setTextSize(16);
        tipTextView.setGravity(Gravity.CENTER);
        // A null or empty message leaves the text view blank but still keeps its space next to the
        // spinner.
        if (msg != null && !"".equals(msg)) {
            tipTextView.setText(msg);
        }
        main.addView(pb, progressParams);
        main.addView(tipTextView, textParams);
        // The field now refers only to this dialog, so cancel affects it and not any earlier one.
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);//点击外部不取消
        // These params size the content root: full width, with the scaled height.
        loadingDialog.setContentView(main,dialogParams);
        loadingDialog.show();
    }

    public static void cancel(){
        loadingDialog.cancel();
    }
}
