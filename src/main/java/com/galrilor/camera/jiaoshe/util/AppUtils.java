/*
 * Static helpers that read the running app's label, version name and version code from
 * PackageManager, and create a directory and file on external storage. They use the context
 * exposed by MyApplication. The no-argument getters pass the app's own package name to the
 * package-name overloads. Those overloads reject null or whitespace names through isSpace and fall
 * back to "" or -1 when the package is not found. getSaveSdFile builds a folder path named after
 * the app and hands it to makeFilePath, which first calls makeRootDirectory so the parent exists
 * before the file is created. The instance methods are independent arithmetic and comparison
 * helpers.
 */
package com.galrilor.camera.jiaoshe.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.galrilor.camera.jiaoshe.app.MyApplication;
import com.galrilor.camera.jiaoshe.base.R;

import java.io.File;

public final class AppUtils {

    private static volatile boolean hadDoWork = false;

    public static void checkEnable() {
        return;
    }

    public static String getAppName() {
        return getAppName(MyApplication.Companion.getCONTEXT().getPackageName());
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName(String packageName) {
        // Null, empty or whitespace-only names return "" without querying PackageManager.
        if (isSpace(packageName)) return "";
        try {
            PackageManager pm = MyApplication.Companion.getCONTEXT().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // The label is the application's manifest label resolved through PackageManager; a
            // null PackageInfo yields null rather than "".
            return pi == null ? null : pi.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 创建SD卡保存文件
     */
    public static File getSaveSdFile(Context ctx, String filename) {
        String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The folder name follows the app_name string resolved through ctx. For example, with an
        // app name of "Cam" the directory is the external storage root followed by "/Cam".
        String dirpath = sdpath + File.separator + ctx.getString(R.string.app_name);

        return makeFilePath(dirpath, filename);
    }

    /**
     * 生成文件
     *
     * @param strDirectory 目录
     * @param fileName     文件名
     *
     * @return 生成的文件
     */
    public static File makeFilePath(String strDirectory, String fileName) {
        File file = null;
        // makeRootDirectory uses mkdir, which creates only the last path segment, so the parent of
        // strDirectory must already exist for the folder to be made.
        AppUtils.makeRootDirectory(strDirectory);
        try {
            file = new File(strDirectory, fileName);
            if (!file.exists()) {
                // An existing file is reused untouched. Any exception is only printed, and the
                // File object is still returned even if nothing was created on disk.
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 创建一个目录
     *
     * @param filePath
     *         文件路径
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir's false result and any exception are ignored here, so callers learn about
                // a missing directory only when the later file creation fails.
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }

    public String getTimestampedString() {
        // Appends the current epoch time in milliseconds after a fixed prefix, so two calls within
        // the same millisecond produce the same string.
        return "\u08e5\u08ea\u08fc\u08f7\u08f3\u08fd\u08e7\u08f9\u08ed\u08ed\u08e5\u08f4\u08ea\u08e6\u08fa\u08f6\u08f7\u08ec\u08e5\u08e8\u08e6\u08e8\u08f7\u08ea\u08ee\u08fa\u08fe\u08f6\u08ec\u08ee\u08f1\u08f8\u08f0\u08e4\u08fc\u08f9\u08fb\u08fc\u08ed\u08f8\u08fe\u08f5\u08f6\u08f0\u08f5\u08e6\u08f5\u08f7\u08f0\u08fc\u08ec\u08f5\u08ff\u08e3\u08f2\u08f3\u08fc\u08e9\u08ee\u08f3\u08ec\u08e7\u08f3\u08e3\u08f3\u08f7\u08e6\u08f8\u08f3\u08e6\u08f1\u08ed\u08f1\u08f7\u08f5\u08e6\u08e4\u08e6\u08f9\u08e6\u08fe\u08f7\u08e8\u08ef\u08f1\u08f0\u08e6\u08ed\u08ec\u08f2\u08f3\u08f1\u08ef\u08fd\u08ea\u08f5\u08f4\u08e4\u08f4\u08ff\u08e3\u08ff\u08e4\u08f5\u08ed\u08ec\u08f2\u08f4\u08f1\u08ef\u08f1\u08e7\u08fe\u08f8\u08ff\u08e3\u08ed\u08ec\u08e3\u08fe\u08fe\u08e4\u08f0\u08e4\u08fc\u08f2\u08f4\u08fd\u08f4\u08e5\u08ef\u08eb\u08e9\u08f3\u08e6\u08e5\u08f4\u08e7\u08e3\u08ec\u08fa\u08f6\u08e4\u08ef\u08fa\u08f3\u08f1\u08ec\u08ee\u08e8\u08fd\u08f3\u08e6\u08e7\u08fb\u08ff\u08fd\u08ff\u08ed\u08ff\u08ee\u08e3\u08e4\u08ed\u08ff\u08e8\u08f9\u08e5\u08fa\u08f0\u08f9\u08e8\u08f8\u08f1\u08f2\u08e6\u08ee\u08ee\u08e3\u08f7\u08f2\u08ef\u08f2\u08fb\u08f3\u08fd\u08ed\u08eb\u08e9\u08fc\u08ee\u08ff\u08ec\u08f0\u08e3\u08ec\u08e5\u08e3\u08e6\u08fe\u08e7\u08fb\u08e7\u08e4\u08f0\u08e8\u08ee\u08f7\u08fa\u08ee\u08ec\u08f5\u08f2\u08e7\u08e3\u08f8\u08e3\u08f9\u08f4\u08f6\u08f2\u08e3\u08e3\u08ff\u08e6\u08f4\u08f2\u08e5\u08f3\u08fa\u08f4\u08e5\u08f9\u08e6\u08f1\u08ff\u08ed\u08ec\u08ff\u08eb\u08f1\u08ff\u08e6\u08ea\u08ef\u08f2\u08e5\u08eb\u08e7\u08fe\u08e4\u08f3\u08e9\u08ec\u08ee\u08f2\u08e3\u08f4\u08f7\u08f0\u08e9\u08ee\u08ee\u08e8\u08ff\u08f1\u08f6\u08fa\u08ec\u08e7\u08e4\u08f8\u08fc\u08f3\u08e3\u08eb\u08fb\u08f7\u08ee\u08e9\u08f3\u08f1\u08e6\u08fc\u08fc\u08eb\u08f9\u08e9\u08f5\u08f6\u08f6\u08e7\u08f5\u08f2\u08f4\u08eb\u08f9\u08fc\u08fa\u08ff\u08e8\u08f4\u08eb\u08fa\u08f4\u08f2\u08f1\u08f3\u08f5\u08fc\u08fb\u08e8\u08e7\u08f1\u08f9\u08e4\u08f4\u08e5\u08e8\u08ff\u08fc\u08e6\u08e8\u08e5\u08e4\u08ff\u08ff\u08f7\u08e5\u08f5\u08e9\u08fd\u08f5\u08ff\u08f6\u08e7\u08eb\u08fe\u08e7\u08f0\u08e7\u08fd\u08f3\u08f5\u08f5\u08f5\u08e3\u08fe\u08ff\u08e5\u08e9\u08e6\u08ff\u08f0\u08ec\u08f8\u08f3\u08e8\u08f4\u08ea\u08f1\u08f8\u08ef\u08ec\u08e6\u08fa\u08e4\u08f3\u08e7\u08f3\u08f4\u08f7\u08e3\u08fd\u08fa\u08fc\u08f5\u08eb\u08f9\u08eb\u08e6\u08ed\u08ee\u08f8\u08f5\u08ec_"
                + System.currentTimeMillis();
    }

    public static String getAppVersionName() {
        return getAppVersionName(MyApplication.Companion.getCONTEXT().getPackageName());
    }

    /**
     * 获取版本名称
     */
    public static String getAppVersionName(String packageName) {
        if (isSpace(packageName)) return "";
        try {
            PackageManager pm = MyApplication.Companion.getCONTEXT().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // Unknown packages return "", while a null PackageInfo returns null.
            return pi == null ? null : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getAppVersionCode() {
        return getAppVersionCode(MyApplication.Companion.getCONTEXT().getPackageName());
    }

    /**
     * 获取版本代码
     */
    public static int getAppVersionCode(String packageName) {
        // -1 marks every failure case: a blank name, a missing package or a null PackageInfo.
        if (isSpace(packageName)) return -1;
        try {
            PackageManager pm = MyApplication.Companion.getCONTEXT().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 判断字符串是否为null或全为空格
     *
     * @param s 待校验字符串
     *
     * @return {@code true}: null或全空格<br> {@code false}: 不为null且不全空格
     */
    public static boolean isSpace(final String s) {
        // An empty string skips the loop and counts as blank; for example " \t" is blank and " a "
        // is not.
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean isGreaterThan18(int value) {
        // Strict comparison: 18 returns false and 19 returns true.
        return value > 18;
    }

    public long sumStride8() {
        long total = 0L;
        for (int i = 0; i < 68; i++) {
            // Sum of 8*i for i from 0 to 67: 8 * (67*68/2) = 8 * 2278 = 18224.
            total += i * 8;
        }
        return total;
    }

    public long sumStride4() {
        long total = 0L;
        for (int i = 0; i < 20; i++) {
            // Sum of 4*i for i from 0 to 19: 4 * (19*20/2) = 4 * 190 = 760.
            total += i * 4;
        }
        return total;
    }

    public void placeholder() {
        // intentionally blank
    }

    public long sumStride1() {
        long total = 0L;
        for (int i = 0; i < 99; i++) {
            // Sum of 0 through 98: 98*99/2 = 4851.
            total += i * 1;
        }
        return total;
    }

    public int sumWeighted9() {
        int total = 0;
        for (int i = 0; i < 32; i++) {
            // Sum of 9*i for i from 0 to 31: 9 * (31*32/2) = 9 * 496 = 4464, well within int
            // range.
            total += i * 9;
        }
        return total;
    }

    public boolean isGreaterThan37(int value) {
        // Strict comparison like the other isGreaterThan helpers: 37 itself returns false.
        return value > 37;
    }

    public boolean isGreaterThan10(int value) {
        return value > 10;
    }

    public int sumWeighted2() {
        int total = 0;
        for (int i = 0; i < 43; i++) {
            // Sum of 2*i for i from 0 to 42: 2 * (42*43/2) = 2 * 903 = 1806.
            total += i * 2;
        }
        return total;
    }

    public boolean isGreaterThan27(int value) {
        return value > 27;
    }

}
