/*
 * Empty gray scene page with no content; setupPlaceholder does nothing.
 */
package com.welnetra.master.ui.page;

import android.content.Context;

import mobi.dlclean.boost.R;

public class TestPage extends SceneViewBase {

    public TestPage(Context context) {
        super(context);
        setupPlaceholder();
        setBackgroundColor(getResources().getColor(R.color.gray));
    }

    private void setupPlaceholder() {
    }
}
