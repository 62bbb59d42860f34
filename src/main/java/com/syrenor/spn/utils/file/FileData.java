/*
 * Holds a file list, the selected ids and the current path for a file view. The constructor
 * replaces null arguments with empty lists and "/sdcard", so the fields are non-null right after
 * construction.
 */
package com.syrenor.spn.utils.file;

import java.util.ArrayList;

public class FileData {
    public ArrayList<FileInfo> fileInfos;
    public ArrayList<Integer> selectedId;
    public String path;
    public boolean searchingTag = false;
    public FileData(ArrayList<FileInfo> fileInfos, ArrayList<Integer> selectedId, String path) {
        if (fileInfos == null) {
            this.fileInfos = new ArrayList<>();
        } else {
            this.fileInfos = fileInfos;
        }
        if (selectedId == null) {
            this.selectedId = new ArrayList<>();
        } else {
            this.selectedId = selectedId;
        }
        if(path  == null) {
            this.path = "/sdcard";
        } else {
            this.path = path;
        }
    }
}
