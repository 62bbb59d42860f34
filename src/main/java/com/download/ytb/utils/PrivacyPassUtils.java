/*
 * Keeps a four-character password and an email on the first line of one file, with the password
 * first. savePassword rewrites the file, and saveEmail then appends the email to that line, so the
 * password must be saved first. getPassword and getEmail split the line at index 4.
 */
package com.download.ytb.utils;

import android.text.TextUtils;

import com.download.ytb.start.YtbApplication;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class PrivacyPassUtils {

    // In the app's own files folder, which other apps cannot read.
    private static String path = YtbApplication.getContext().getFilesDir() + "/Turbo.log";

    public static boolean savePassword(String password){

        try {
            // Opening the stream truncates the file, so any stored email is lost and must be saved
            // again.
            FileOutputStream outputStream = new FileOutputStream(path);
            byte[] buffer = password.getBytes();
            outputStream.write(buffer);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean saveEmail(String email){

        try {
            // When no file exists yet, this throws; the exception is caught and the method returns
            // false.
            BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String firstLine=bufferedReader.readLine();
            // Appends after the whole first line, so a second call places both emails after the
            // password.
            String newLine = firstLine + email;
            byte[] buffer = newLine.getBytes();
            FileOutputStream outputStream = new FileOutputStream(path);
            outputStream.write(buffer);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static String getPassword() {
        String password = null;
        try {
            BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String firstLine=bufferedReader.readLine();
            if (!TextUtils.isEmpty(firstLine)) {
                password = firstLine.substring(0, 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    public static String getEmail() {
        String email = null;
        try {
            BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String firstLine=bufferedReader.readLine();
            if (!TextUtils.isEmpty(firstLine)) {
                email = firstLine.substring(4, firstLine.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return email;
    }
}
