package com.ixvitec.cin.activity;

/**
 * The web page screen that the search results open for a detail page: the same as WebsActivity.
 */
public class WebsActivity2 extends WebsActivity {
}
