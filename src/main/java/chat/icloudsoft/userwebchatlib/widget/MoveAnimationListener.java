/*
 * Callback receiving x and y offsets of a move.
 */
package chat.icloudsoft.userwebchatlib.widget;

public interface MoveAnimationListener {

	public void onMove(float moveX, float moveY);

}
