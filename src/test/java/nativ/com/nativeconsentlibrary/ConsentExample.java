/*
 * Runs the consent flow once in Robolectric. It sets a newly built activity as Unity's current
 * activity and configures NativeConsent from system properties. It then calls CheckUserConsent
 * and, if a dialog is showing, clicks the button named by the choice property or cancels it, and
 * prints getConsentStatus().
 */
package nativ.com.nativeconsentlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

// Does Unity's part with the values given on the command line (see README) and answers the form as the player would.
@RunWith(RobolectricTestRunner.class)
public class ConsentExample {
    @Test
    public void run(){
        // Sends android.util.Log output to standard output, including the Unity stub's messages,
        // so the run shows them.
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeConsent.setPubID_policyLink(System.getProperty("publisher"), System.getProperty("policy"),
                Boolean.parseBoolean(System.getProperty("testmode")), System.getProperty("device", "example-device-hash"));
        NativeConsent.CheckUserConsent();

        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        if(form != null && form.isShowing()){
            String choice = System.getProperty("choice", "");
            if(choice.equals("personalized")){
                form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            else if(choice.equals("non-personalized")){
                form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            else {
                form.cancel();
            }
            // A button click or a cancel only posts a message; idling the main looper runs the
            // listeners before the status is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("getConsentStatus() = "+NativeConsent.getConsentStatus());
    }
}
