/*
 * Callback contract for objects that process a delivered Intent.
 */
package cn.com.bellarex;

import android.content.Intent;

public interface IntentHandler
{
	void handleIntent(Intent intent);
}
