/*
 * Callback for zoom scale with a point, and zoom completion.
 */
package chat.icloudsoft.userwebchatlib.widget;

public interface ZoomAnimationListener {
	public void onZoom(float scale, float x, float y);
	public void onComplete();
}
