package com.melrilor.model.items;

/**
 * The signed-in user's info; a new item is a logged-out user with empty text fields.
 */
public class UserInfoItem {
	public String nick = "";
	public String username = "";
	public String signature = "";
	/** Last cloud-bookmark update, a 10-digit timestamp in seconds, or empty. */
	public String favuptime = "";
	/** Last sign-in, a 10-digit timestamp in seconds, or empty. */
	public String lastsigntime = "";
	public int ulevel = 0;
	public int jf = 0;
	public int coin = 0;
	/** 1 when logged in. */
	public int islogin = 0;
}
