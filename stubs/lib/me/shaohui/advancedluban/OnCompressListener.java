// Stand-in for the Advanced Luban image compressor (me.shaohui.advancedluban.OnCompressListener):
// progress of one compression, reported on the main thread.
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
