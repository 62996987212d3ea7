// Stand-in for afinal's AjaxParams (not served here): the text fields and files of a form post.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        // This stub checks isFile and keeps the File to read only when sending, while afinal opens
        // a FileInputStream for it here.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        fileParams.put(key, file);
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
