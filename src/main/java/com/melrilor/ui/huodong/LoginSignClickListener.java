/*
 * The same login hand-over, opening the login page with sign set to 1.
 */
package com.melrilor.ui.huodong;

final class LoginSignClickListener extends LoginClickListener {

    LoginSignClickListener(HuodongActivity activity) {
        super(activity, "http://m.portal.example/login?sign=1");
    }
}
