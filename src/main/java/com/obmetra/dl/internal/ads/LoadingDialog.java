/*
 * Builds a modal loading dialog that cannot be cancelled: a translucent rounded box with an X
 * label at top right and a four-dot animated spinner in the middle. The constructor does all setup
 * from a soft reference to an Activity context and swallows any failure, so the dialog may stay
 * null. dismiss checks for that before closing. Clicking the X goes through ClickDismissListener
 * back to dismiss.
 */
package com.obmetra.dl.internal.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmetra.dl.internal.widget.ProgressDrawableBuilder;

import java.lang.ref.SoftReference;

public final class LoadingDialog {

    private Dialog dialog;

    private Activity activity;

    public LoadingDialog(SoftReference<Context> contextRef) {
        try {
            // If the reference has been cleared, nothing is built and both fields stay null.
            if (contextRef.get() != null) {
                // A context that is not an Activity throws ClassCastException here, which the
                // catch below swallows, leaving dialog null.
                activity = (Activity) contextRef.get();
                dialog = new Dialog(contextRef.get());
                dialog.setTitle("");
                // Fixed box size of 250 by 300 dp in pixels, applied when the content view is set.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dpToPx(activity, 250),
                        dpToPx(activity, 300));
                Dialog target = dialog;
                Context context = contextRef.get();
                // Corner radius in raw pixels, not dp; the eight values are x and y radii for the
                // four corners, and the null inset makes the shape solid.
                float radius = 24;
                RoundRectShape shape = new RoundRectShape(
                        new float[] { radius, radius,radius, radius,radius,
                                radius,radius, radius }, null, null);
                ShapeDrawable drawable = new ShapeDrawable(shape);
                // ARGB black at alpha 0x7f, about half opacity; the same color fills the content
                // view below.
                drawable.getPaint().setColor(0x7f000000);
                dialog.getWindow().setBackgroundDrawable(drawable);
                dialog.getWindow().setGravity(Gravity.CENTER); //设置窗口居中
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 设置 窗口之外的 灰色
                // requestFeature must run before setContentView further down, or Android throws.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                int padding = dpToPx(context, 20);
                RelativeLayout view = new RelativeLayout(context);
                view.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                view.setBackgroundColor(0x7f000000);
                TextView text = new TextView(context);
                text.setText("X");
                text.setTextSize(16);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.WHITE);
                // Top padding is 5 raw pixels while right padding is 10 dp.
                text.setPadding(0, 5, dpToPx(context, 10), 0);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                // Routing the click through this object's dismiss applies its showing and
                // finishing checks.
                text.setOnClickListener(new ClickDismissListener(this));
                view.addView(text, textParams);
                ProgressBar loadingBar = new ProgressBar(context);
                RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                contentParams.topMargin = padding;
                contentParams.bottomMargin = padding;
                contentParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                        RelativeLayout.TRUE);
                contentParams.addRule(RelativeLayout.BELOW, text.getId());
                view.addView(loadingBar, contentParams);
                // Four colors, one for each of dots 0 to 3; ProgressDrawable reads exactly four
                // entries.
                loadingBar.setIndeterminateDrawable(new ProgressDrawableBuilder()
                        .withColors(new int[]{0xffc93437, 0xff375bf1, 0xfff7d23e, 0xff34a350
                        }).build());
                target.setContentView(view,
                        params);
                // 设置点击返回按钮后dialog不消失
                dialog.setCancelable(false);
                // 设置点击dialog外面后dialog不消失
                dialog.setCanceledOnTouchOutside(false);
                //不响应回退按钮事件
                dialog.setOnCancelListener(new DialogCancelListener());
                // dimAmount only takes effect because FLAG_DIM_BEHIND was added above; 0.68
                // darkens the area behind the dialog.
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    //调节灰色背景透明度[0-1]
                    lp.dimAmount =0.68f;
                    dialogWindow.setAttributes(lp);
                }
            }
        } catch (Exception e) {
            // Failures are printed only when Logger.DEBUG is on.
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rounds dp to the nearest pixel by adding 0.5 before truncating; at density 2.625, 20 dp
     * gives 52.5 + 0.5 = 53.
     */
    private static int dpToPx(Context context, float value) {
        final float dpInPx = context.getResources().getDisplayMetrics().density;
        return (int) (value * dpInPx + 0.5f);
    }

    public final void dismiss() {
        try {
            // Closes only a dialog that exists and is showing, and skips the call while the
            // activity is finishing; any exception is printed regardless of Logger.DEBUG.
            if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
