/*
 * Holds one resource file's server URL, its local File and whether it needs transferring.
 */
package com.dalsarex.exercise;

import java.io.File;

public  class ResFileInfo{
    public String url;/**服务器资源文件的url**/
    public File file;/**本地保存资源文件的file**/
    public boolean needUpload;/**是否需要上传或下载**/

    public ResFileInfo(String url) {
        this.url = url;
    }
}
