package chat.icloudsoft.userwebchatlib.widget;

/**
 * Abstract listener for monitoring changes to a GestureImageView.
 */
public interface GestureImageViewListener {

	/**
	 * Callback for monitoring touch events on the view.
	 *
	 * @param x the x coordinate of the touch event
	 * @param y the y coordinate of the touch event
	 */
	void onTouch(float x, float y);


	/**
	 * Callback for monitoring scale events.
	 *
	 * @param scaleFactor the current scale of the view.
	 */
	void onScale(float scaleFactor);


	/**
	 * Callback for monitoring pan events.
	 *
	 * @param xPosition the x position of the image
	 * @param yPosition the y position of the image
	 */
	void onPosition(float xPosition, float yPosition);


}
