/*
 * Click handler that starts MainActivity with a portal page as its intent data, then finishes the
 * promotion. Subclasses only choose a different page.
 */
package com.melrilor.ui.huodong;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melrilor.ui.activities.MainActivity;

/**
 * Hands the portal's login page over to the browser and closes the promotion.
 */
class LoginClickListener implements View.OnClickListener {
    final HuodongActivity activity;
    final String page;

    /**
     * Without a page, the portal's login page is opened.
     */
    LoginClickListener(HuodongActivity activity) {
        this(activity, "http://m.portal.example/login");
    }

    LoginClickListener(HuodongActivity activity, String page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // MainActivity is named explicitly, so the page goes to it and not to whichever app
        // handles the URL.
        Intent i = new Intent(activity, MainActivity.class);
        i.setData(Uri.parse(page));
        activity.startActivity(i);
        activity.finish();
    }
}
