/*
 * Listener notified when a view is shown, hidden or refreshed.
 */
package app.callback;

import android.view.View;

public interface ViewListener {

	public void onViewShown(View v);

	public void onViewHidden(View v);

	public void onViewRefreshed(View v);
}
