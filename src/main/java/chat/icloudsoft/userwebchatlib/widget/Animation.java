/*
 * Callback that takes a view and elapsed time and returns a boolean.
 */
package chat.icloudsoft.userwebchatlib.widget;

public interface Animation {
	boolean update(GestureImageView view, long elapsedTime);
}
