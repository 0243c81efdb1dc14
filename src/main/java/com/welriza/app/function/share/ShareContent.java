/*
 * Holds the title, summary, thumbnail and link that a share sends.
 */
package com.welriza.app.function.share;

import android.graphics.Bitmap;

public class ShareContent {
	public String title;
	public String summary;
	public Bitmap thumbnail;
	public String targetUrl;
}
