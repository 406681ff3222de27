/*
 * Callback for fling movement offsets and fling completion.
 */
package chat.icloudsoft.userwebchatlib.widget;

public interface FlingAnimationListener {

	public void onMove(float moveX, float moveY);
	public void onComplete();

}
