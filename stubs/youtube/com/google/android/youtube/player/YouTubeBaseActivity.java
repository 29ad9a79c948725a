// Stand-in for the YouTube Android Player API (not served by any registry): the player screens'
// base class, a plain Activity here.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty here, unlike the library's class, which manages the lifecycle of its player views.
 */
public class YouTubeBaseActivity extends Activity {
}
