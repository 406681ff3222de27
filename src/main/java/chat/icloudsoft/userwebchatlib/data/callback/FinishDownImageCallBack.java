/*
 * Callback interface handing over a downloaded image as a File.
 */
package chat.icloudsoft.userwebchatlib.data.callback;

import java.io.File;

public interface FinishDownImageCallBack {
    void FinishDownLoad(File bi);
}
