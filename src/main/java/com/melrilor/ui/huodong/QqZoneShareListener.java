/*
 * Shares exactly as WxMomentsShareListener does, from the given view.
 */
package com.melrilor.ui.huodong;

import android.view.View;

final class QqZoneShareListener extends WxMomentsShareListener {

    QqZoneShareListener(HuodongActivity activity, View view) {
        super(activity, view);
    }
}
