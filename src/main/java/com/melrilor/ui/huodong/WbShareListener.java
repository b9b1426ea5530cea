/*
 * Identical share behaviour to WxMomentsShareListener, for the view it is given.
 */
package com.melrilor.ui.huodong;

import android.view.View;

final class WbShareListener extends WxMomentsShareListener {

    WbShareListener(HuodongActivity activity, View view) {
        super(activity, view);
    }
}
