// The start: does the Unity game's part under Robolectric, calls ShareTool and prints what it shares.
// Not a test: the README's start command runs it alone.
package com.brirolio.hsy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Parcelable;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * RobolectricTestRunner supplies the Android framework on the JVM, so Activity, PackageManager and
 * Bitmap work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {
    /**
     * PNAME and CNAME are parallel arrays: entry i of each names one share app's package and its
     * activity class, so both must have the same length.
     */
    static final String[] PNAME = {"com.chat", "com.photos"};
    static final String[] CNAME = {"com.chat.Share", "com.photos.Share"};

    /** The Unity player's activity, with share apps pname[i]/cname[i] installed; the game's screenshot saved. */
    static String host(String[] pname, String[] cname) throws Exception {
        // UnityPlayer.currentActivity is shared static state that host, run and print all read, so
        // it must be set before ShareTool is called.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
        ShadowPackageManager packages = shadowOf(UnityPlayer.currentActivity.getPackageManager());
        for (int i = 0; i < pname.length; i++) {
            ComponentName app = new ComponentName(pname[i], cname[i]);
            packages.addActivityIfNotPresent(app);
            packages.addIntentFilterForActivity(app, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        }
        // getExternalFilesDir(null) gives the app's own external files folder, where a blank 4x4
        // PNG is written.
        File picture = new File(UnityPlayer.currentActivity.getExternalFilesDir(null), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture.getPath();
    }

    @Test
    public void run() throws Exception {
        String path = host(PNAME, CNAME);
        ShareTool.ShareFun("shot.png", PNAME, CNAME, path, "My new ship!", "Share with");
        // get(0) reads the first broadcast the activity recorded and throws if ShareFun sent none.
        System.out.println("media scan: " + shadowOf(UnityPlayer.currentActivity).getBroadcastIntents().get(0).getData());
        print("ShareFun");
        // The second call passes a fresh image/jpeg ACTION_SEND intent but the same apps, path and
        // texts, so the two printouts can be compared.
        ShareTool.ShareFunByIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), PNAME, CNAME, path,
                "My new ship!", "Share with");
        print("ShareFunByIntent");
    }

    private static void print(String job) {
        // getNextStartedActivity returns the oldest started intent not yet read, so each print
        // call reads the chooser from the share call just before it.
        Intent chooser = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        // print expects the chooser to carry the first target in EXTRA_INTENT and the other
        // targets in EXTRA_INITIAL_INTENTS.
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println(job + " chooser: " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\n  first: "
                + first.getComponent().getClassName() + " stream " + first.getParcelableExtra(Intent.EXTRA_STREAM)
                + " text " + first.getStringExtra(Intent.EXTRA_TEXT));
        for (Parcelable other : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            System.out.println("  other: " + ((Intent) other).getComponent().getClassName());
        }
    }
}
