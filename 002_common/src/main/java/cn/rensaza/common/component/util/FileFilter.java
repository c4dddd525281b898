/*
 * Filters directory listings by a file-name suffix, and accepts every name when no suffix is set.
 */
package cn.rensaza.common.component.util;

import java.io.File;
import java.io.FilenameFilter;

public class FileFilter implements FilenameFilter {

    private String extName = null;
    public FileFilter() {
    }

    public FileFilter(String extName) {
        // The suffix is stored with a leading dot, so "txt" and ".txt" both become ".txt".
        if (extName == null || extName.startsWith(".")) {
            this.extName = extName;
        }
        else {
            this.extName = "." + extName;
        }
    }

    /**
     * 此方法的作用是检验指定的文件是否应该包含在某一文件列表中；
     */
    public boolean accept(File dir, String name) {
        if (extName == null || extName.length() == 0) {
            return true;
        }
        // The match is a case-sensitive suffix test on the name only; dir is not used.
        if (name.endsWith(extName)) {
            return true;
        }
        return false;
    }
}
