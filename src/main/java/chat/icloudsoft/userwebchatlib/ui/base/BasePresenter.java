/*
 * Empty marker interface for presenters; it declares no methods.
 */
package chat.icloudsoft.userwebchatlib.ui.base;

public interface BasePresenter{

}
