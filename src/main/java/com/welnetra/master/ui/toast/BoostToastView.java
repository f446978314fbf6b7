/*
 * Horizontal toast layout: a square icon view followed by single-line text, with icon size, text
 * size and margin taken from dimension resources, on the toast background drawable. init builds
 * both children once from the constructor. setMessage only replaces the text, so it relies on init
 * having already created resultTipTv.
 */
package com.welnetra.master.ui.toast;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

class BoostToastView extends LinearLayout{
    private TextView resultTipTv;
    public BoostToastView(Context context) {
        super(context);
        init(context);
    }

    public void setMessage(CharSequence text) {
        resultTipTv.setText(text);
    }

    private void init(Context context){
        Resources res = context.getResources();
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        // The icon is given its size here but no image.
        ProImageView ivIcon = new ProImageView(context);

        ThemeSingleton theme = InstanceCache.getInstance(ThemeSingleton.class);

        int imgSize = res.getDimensionPixelSize(R.dimen.boost_box_toast_img_size);
        LayoutParams ivLp = new LayoutParams(imgSize, imgSize);
        ivIcon.setLayoutParams(ivLp);

        resultTipTv = new TextView(context);
        resultTipTv.setSingleLine();
        // The dimension is already converted to pixels, so it is passed as COMPLEX_UNIT_PX; the
        // default sp unit would scale it a second time.
        resultTipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,res.getDimensionPixelSize(R.dimen.boost_box_toast_txt_size));

        LayoutParams tvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left margin separates the text from the icon added before it.
        tvLp.leftMargin = res.getDimensionPixelSize(R.dimen.boost_box_toast_paddingX);
        resultTipTv.setLayoutParams(tvLp);
        addView(ivIcon);
        addView(resultTipTv);
        setBackgroundDrawable(res.getDrawable(R.drawable.boostbox_toast_bg));
    }
}
