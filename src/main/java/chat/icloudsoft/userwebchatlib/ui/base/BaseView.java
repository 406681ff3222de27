package chat.icloudsoft.userwebchatlib.ui.base;

/***
*操作页面操作
 * */
public interface BaseView<T>{

}
