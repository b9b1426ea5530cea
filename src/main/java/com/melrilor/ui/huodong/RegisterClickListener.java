/*
 * The same hand-over to MainActivity, opening the portal's registration page instead.
 */
package com.melrilor.ui.huodong;

final class RegisterClickListener extends LoginClickListener {

    RegisterClickListener(HuodongActivity activity) {
        super(activity, "http://m.portal.example/register");
    }
}
