/*
 * Describes one entry in a file list: its name, path, type code, size text, and directory and
 * parent flags, plus a cached drawable and view. Size and date are read from the file lazily on
 * first request, and filling either one also fills the other. compareTo puts directories before
 * files and orders each group by name. Only the drawable accessors are synchronized.
 */
package com.syrenor.spn.utils.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.syrenor.base.util.FormatUtils;

import java.io.File;
import java.sql.Date;

public class FileInfo implements Comparable<FileInfo> {
    public String name = null;
    String size = null;
    String path = null;
    String date = null;
    boolean directory = false;
    boolean selected = false;
    boolean isParentDir = false;
    Drawable dr = null;
    private View view = null;
    int type;

    public FileInfo(String name, String path, int type, String size, boolean directory, boolean isParentDir){
        this.name = name;
        this.size = size;
        this.type = type;
        this.path = path;
        this.directory = directory;
        this.isParentDir = isParentDir;
    }

    public FileInfo(String name, String path, int type, String size, boolean directory){
        this(name ,path ,type ,size ,directory ,false);
    }

    public String path(){
        return path;
    }

    /**
     * The context is unused. A null size triggers a read of the file's length and modification
     * time.
     */
    public String size(Context context){
        if(size == null){
            File file = new File(path);
            size = FormatUtils.formatFileSize(file.length());
            // java.sql.Date prints in yyyy-mm-dd form, without a time of day.
            date = new Date(file.lastModified()).toString();
        }
        return size;
    }

    public String date(){
        if(date == null){
            File file = new File(path);
            // This sets size with formatString of the raw byte count rather than formatFileSize.
            // If date() runs first, a later size() returns that form.
            size = FormatUtils.formatString(String.valueOf(file.length()));
            date = new Date(file.lastModified()).toString();
        }
        return date;
    }

    public void setView(View view){
        this.view = view;
    }

    public View getView(){
        return view;
    }

    synchronized public void setDrawble(Drawable dr){
        this.dr = dr;
    }

    synchronized public Drawable getDrawable(){
        return dr;
    }

    public boolean directory(){
        return directory;
    }

    @Override
    public int compareTo(FileInfo another) {
        // Returning -1 for null places this entry before a null one.
        if(another == null) return -1;
        // A directory always comes before a file, whatever the names. Within a group,
        // String.compareTo is case-sensitive, so "Zip" sorts before "apple".
        if(another.directory){
            if(!directory){
                return 1;
            }else{
                return name.compareTo(another.name);
            }
        }else if(directory){
            return -1;
        }else{
            return name.compareTo(another.name);
        }
    }
}
