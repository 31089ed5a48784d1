/*
 * ShareTool sends one image, with a text description, to a caller-chosen set of apps from the
 * current Unity activity. ShareFun turns the file path into a shareable URI, asks the media
 * scanner to index the file, and finds the activities that accept an image ACTION_SEND. It keeps
 * only the activities whose package and class both appear in the given arrays and opens a chooser
 * over them. ShareFunByIntent does the same filtering, but finds candidates with an intent the
 * caller supplies. Both methods need UnityPlayer.currentActivity to be set.
 */
package com.brirolio.hsy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareTool
{
	/**
	 * ShareFun sets this on each call and insertImageToSystem uses it as the image title, so it
	 * holds the last name passed in, or an empty string before the first call.
	 */
	private static String SharePicName = "";
    
    /**
     * A target passes if its package is anywhere in pname and its class is anywhere in cname, so
     * entries are not paired by position. A null array throws NullPointerException at
     * Arrays.asList.
     */
    public static void ShareFun(String PicName,String[] pname, String[] cname, String path, String description, String shareTip)
    {
        SharePicName = PicName;
        Uri uri;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
            // From API 24, handing a file: URI to another app throws FileUriExposedException, so a
            // FileProvider content URI is used. The authority must equal the package name plus
            // ".fileprovider" as declared in the manifest.
            File imageFile = new File(Uri.parse(path).getPath());
			uri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileprovider",imageFile);
            Log.i("Unity", ">24     : " + uri);
		}
		else
		{
            // Uri.parse adds no scheme here, so the URI is exactly the string the caller passed.
            uri = Uri.parse(path);
           
            Log.i("Unity", "<24     : " + uri);
		}
         // The scan request is sent on every API level and always uses the raw path, never the
         // content URI.
         Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
         mediaScanIntent.setData(Uri.parse(path));
         UnityPlayer.currentActivity.sendBroadcast(mediaScanIntent);

        Log.i("Unity", "Build.Version.sdk_int  : " + Build.VERSION.SDK_INT);
        
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, description);
        share.setType("image/*");
        final List<String> packageNames = Arrays.asList(pname);
        final List<String> classNames = Arrays.asList(cname);
        final List<ResolveInfo> resolveInfos = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(share,0);
        
        final List<Intent> targetIntents = new ArrayList<Intent>();
        for (final ResolveInfo resolveInfo : resolveInfos)
        {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;

            //check that this package is the one we want
            if(packageNames.contains(activityInfo.packageName) && classNames.contains(activityInfo.name))
            {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(activityInfo.packageName);

                //create and share the media file again
                if(activityInfo.name.contains("TimeLine"))
                {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    Log.i("Unity", "wechat time line ");
                    intent.putExtra("Kdescription",description);// share moments
                }
                else
                {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, description);
                }

                intent.setType("image/*");
                // Setting both the package and the class makes each intent explicit, so the
                // chooser lists only that one activity and not every share activity of the
                // package.
                intent.setClassName(activityInfo.packageName, activityInfo.name);
                targetIntents.add(intent);    
            }  
        }

        // no matching share target installed
        if (targetIntents.isEmpty())
        {
            return;
        }
        
        // remove(0) must run before toArray so the first match is not listed twice. For example,
        // with matches A, B and C, A becomes the chooser's main intent and B and C are passed as
        // initial intents.
        Intent chooser = Intent.createChooser(targetIntents.remove(0), shareTip);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));
        UnityPlayer.currentActivity.startActivity(chooser);
    }

    /**
     * Copies the file at imagePath into the MediaStore image collection and returns the new
     * entry's URI string. It returns null if the store fails, and an empty string if the file is
     * missing.
     */
    private static String insertImageToSystem(Context context, String imagePath) {

        String url = "";
        try {
            url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, SharePicName, "鱼咚嗒");
        } catch (FileNotFoundException e) {
            Log.i("Unity", "file not found " + imagePath);
        }

        return url;
    }
    

    /**
     * The intent is only used to query which activities exist; its extras and type are not copied.
     * Each target gets a new image/jpeg ACTION_SEND, and no media scan is requested.
     */
    public static void ShareFunByIntent(Intent intent,String[] pname, String[] cname, String path, String description, String shareTip)
    {
        final List<String> packageNames = Arrays.asList(pname);
        final List<String> classNames = Arrays.asList(cname);
        
        final List<ResolveInfo> resolveInfos = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(intent,0);
        
        // The path is handled the same way as in ShareFun, with a FileProvider URI from API 24 on
        // and the parsed path below that.
        final Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileprovider", new File(Uri.parse(path).getPath())) : Uri.parse(path);
        final List<Intent> targetIntents = new ArrayList<Intent>();
        for (final ResolveInfo resolveInfo : resolveInfos)
        {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;

            //check that this package is the one we want
            if(packageNames.contains(activityInfo.packageName) && classNames.contains(activityInfo.name))
            {
            	final Intent targetIntent = new Intent(Intent.ACTION_SEND);
            	targetIntent.setPackage(activityInfo.packageName);

                targetIntent.putExtra(Intent.EXTRA_STREAM, uri);
                targetIntent.putExtra(Intent.EXTRA_TEXT, description);
                targetIntent.setType("image/jpeg");
                targetIntent.setClassName(activityInfo.packageName, activityInfo.name);
                targetIntents.add(targetIntent);
            }  
        }

        // no matching share target installed
        if (targetIntents.isEmpty())
        {
            return;
        }
        
        Intent chooser = Intent.createChooser(targetIntents.remove(0), shareTip);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));
        UnityPlayer.currentActivity.startActivity(chooser);
    }
}
