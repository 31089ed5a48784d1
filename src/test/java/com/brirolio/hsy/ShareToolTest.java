package com.brirolio.hsy;

import static com.brirolio.hsy.ShareExample.CNAME;
import static com.brirolio.hsy.ShareExample.PNAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareToolTest {
    /**
     * The content URI the FileProvider is expected to give for shot.png in the external files
     * folder; stream extras are compared to it as text.
     */
    private static final String SHOT = "content://com.ralrotia.ship.fileprovider/external_files/shot.png";
    /**
     * Set by host and read by share and the assertions, so host must run first in each test.
     */
    private String path;

    private void host(String[] pname, String[] cname) throws Exception {
        // FileProvider keeps its roots for the process; each test has a new files folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        path = ShareExample.host(pname, cname);
    }

    private void share(String[] pname, String[] cname) {
        // Every share call in these tests uses the same file name, text and chooser title, so
        // assertions only need to check "My ship" and the stream.
        ShareTool.ShareFun("Ship", pname, cname, path, "My ship", "Share");
    }

    private static Intent chooser() {
        // Returns null when nothing was started since the last read, because each read consumes
        // one started activity; the tests rely on this to assert that no chooser appeared.
        return shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
    }

    /** The classes the chooser offers: its own target first, then its initial intents. */
    private static List<String> offered(Intent chooser) {
        List<String> classes = new ArrayList<>();
        classes.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getClassName());
        for (Parcelable other : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            classes.add(((Intent) other).getComponent().getClassName());
        }
        return classes;
    }

    @Test
    public void shareFunOffersTheListedAppsAContentUri() throws Exception {
        host(PNAME, CNAME);
        share(PNAME, CNAME);
        Intent chooser = chooser();
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected order is CNAME order: the chooser's own target comes first, then its
        // initial intents.
        assertEquals(Arrays.asList(CNAME), offered(chooser));
        assertEquals(SHOT, first.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("My ship", first.getStringExtra(Intent.EXTRA_TEXT));
        // The first recorded broadcast is expected to carry the file path itself, not the content
        // URI, as its data.
        assertEquals(Uri.parse(path), shadowOf(UnityPlayer.currentActivity).getBroadcastIntents().get(0).getData());
    }

    @Test
    public void packagesAndClassesMatchApartAndUnlistedAppsAreLeftOut() throws Exception {
        // Three apps are installed, but com.other is never listed with a matching class.
        host(new String[] {"com.chat", "com.photos", "com.other"}, new String[] {"com.chat.Share", "com.photos.Share", "com.other.Share"});
        // The packages are listed in the opposite order to the classes, yet both apps come back in
        // CNAME order, so the test expects package and class membership to be checked separately
        // rather than paired by index.
        share(new String[] {"com.photos", "com.chat"}, CNAME);
        assertEquals(Arrays.asList(CNAME), offered(chooser()));
        // The listed package com.other has no class in CNAME, so no app qualifies and no chooser
        // is expected.
        share(new String[] {"com.other"}, CNAME);
        assertNull(chooser());
    }

    @Test
    public void timeLineGetsKdescriptionAndOldAndroidThePlainPath() throws Exception {
        // Both activities belong to com.chat, so only the class list decides between TimeLine and
        // Share.
        host(new String[] {"com.chat", "com.chat"}, new String[] {"com.chat.TimeLine", "com.chat.Share"});
        // Listing only TimeLine makes it the single target, whose text is expected under
        // "Kdescription" with no EXTRA_TEXT.
        share(PNAME, new String[] {"com.chat.TimeLine"});
        Intent moments = chooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SHOT, moments.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("My ship", moments.getStringExtra("Kdescription"));
        assertNull(moments.getStringExtra(Intent.EXTRA_TEXT));

        // SDK_INT is a static field shared by every test in the JVM, so it is saved here and
        // restored in finally; an exception from share would otherwise leave 23 in place for later
        // tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            share(PNAME, CNAME);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // At SDK 23 the stream is expected to be the plain file path as a Uri instead of the
        // content URI.
        assertEquals(Uri.parse(path), ((Intent) chooser().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareFunByIntentOffersTheListedAppsAContentUri() throws Exception {
        host(PNAME, CNAME);
        // The image/jpeg type on this query is expected to carry over to the first target.
        Intent query = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ShareTool.ShareFunByIntent(query, PNAME, CNAME, path, "My ship", "Share");
        Intent chooser = chooser();
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(CNAME), offered(chooser));
        assertEquals(SHOT, first.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("My ship", first.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/jpeg", first.getType());
        // The same query is reused with only an unlisted package, so no chooser should start.
        ShareTool.ShareFunByIntent(query, new String[] {"com.other"}, CNAME, path, "My ship", "Share");
        assertNull(chooser());
    }
}
