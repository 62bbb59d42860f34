package com.syrenor.spn.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public class FileProviderUriHelper {
    private Context mContext;
    private FileProviderUriHelper(Context context){
        // The application context is stored so the shared instance does not hold on to an Activity
        // passed in by the first caller.
        this.mContext = context.getApplicationContext();
    }

    private static FileProviderUriHelper mInstance;
    public static FileProviderUriHelper getInstance(Context context){
        // Only the first call's context is kept; contexts passed on later calls are ignored.
        if(mInstance == null){
            synchronized (FileProviderUriHelper.class) {
                if (mInstance == null) {
                    mInstance = new FileProviderUriHelper(context);
                }
            }
        }
        return mInstance;
    }

    public Uri getUriForFileWithIntent(String path,Intent intent,boolean canWrite){
        try{
           if(!TextUtils.isEmpty(path)){
               Uri uri = Uri.parse(path);
               if(TextUtils.equals(ContentResolver.SCHEME_FILE,uri.getScheme())){
                   path = uri.getPath();
               }
               // Both the device and the app's target SDK must be N or higher; if either is lower,
               // the plain file Uri branch is taken.
               if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N&&
                       mContext.getApplicationInfo().targetSdkVersion>=Build.VERSION_CODES.N){
                   if(intent!=null){
                       intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                       if(canWrite){
                           intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                       }
                   }
                   return getUriForFileN(new File(path));
               }else{
                   return Uri.fromFile(new File(path));
               }
           }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Reached for an empty or null path, or when any step above throws.
        return null;
    }

    private Uri getUriForFileN(File file){
        Uri fileControlUri = getFileControlUri();
        ContentValues contentValues = new ContentValues();
        // Only the absolute path is sent, under the key "filePath"; the Uri comes back from the
        // provider's insert.
        contentValues.put("filePath",file.getAbsolutePath());
        return safeInsert(fileControlUri,contentValues);
    }

    protected Uri safeInsert(Uri uri,ContentValues contentValues){
        // When no provider is registered for the authority, the client is null and the method
        // returns null.
        ContentProviderClient client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
        if(client != null){
            Uri tempUri;
            try{
                tempUri = client.insert(uri,contentValues);
            }catch(Exception e){
                return null;
            }finally {
                // The finally block frees the client on both the success path and the exception
                // path; close() exists only from N, so older versions use release().
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    client.close();
                }else{
                    client.release();
                }
            }
            return tempUri;
        }
        return null;
    }

    private Uri getFileControlUri(){
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(Constants.getAuthority(mContext))
                .path(Constants.getControlPathForFile())
                .build();
    }

}
