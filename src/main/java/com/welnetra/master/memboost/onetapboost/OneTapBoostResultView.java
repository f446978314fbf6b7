/*
 * Result panel inflated from clear_result_dialog. It shows how many processes a boost cleared and
 * the formatted memory that was freed.
 */
package com.welnetra.master.memboost.onetapboost;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.dlclean.boost.R;

public class OneTapBoostResultView extends FrameLayout {

    private Context context;

    public OneTapBoostResultView(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout() {

        View.inflate(context, R.layout.clear_result_dialog, this);
    }

    public void setResult(int boostedCount, String memorySaved) {

        TextView tip1 = (TextView) this.findViewById(R.id.clear_result_tip_1);
        TextView tip2 = (TextView) this.findViewById(R.id.clear_result_tip_2);
        TextView tip3 = (TextView) this.findViewById(R.id.clear_result_tip_3);
        TextView tip4 = (TextView) this.findViewById(R.id.clear_result_tip_4);

        // A count of 0 uses the fixed tip 5 and tip 6 strings and hides rows 3 and 4. Any other
        // count is formatted into the tip 1 template, and memorySaved (for example "120 MB" from
        // SizeFormatter) goes into the tip 2 template, with row 4 shown.
        if (boostedCount == 0) {

            tip1.setText(R.string.clear_result_tip_5);
            tip2.setText(R.string.clear_result_tip_6);
            tip3.setVisibility(GONE);
            tip4.setVisibility(GONE);

        } else {

            tip1.setText(context.getString(R.string.clear_result_tip_1,
                    boostedCount));
            tip2.setText(context.getString(R.string.clear_result_tip_2,
                    memorySaved));

            tip4.setVisibility(VISIBLE);

        }
    }
}
