/*
 * Tests NativeConsent against the consent SDK and UnityPlayer stubs. Each test configures
 * publisher ID, policy link, test mode and device hash, then calls CheckUserConsent. It answers
 * the latest AlertDialog through answerForm and checks two things: what reached Unity, read back
 * from the log the UnityPlayer stub writes, and getConsentStatus(). Several tests call
 * CheckUserConsent a second time to check whether a stored choice is reported without showing a
 * new form.
 */
package nativ.com.nativeconsentlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeConsentTest {
    /**
     * A well-formed URL, so the form can be built; the malformed-link test uses a plain string
     * instead.
     */
    private static final String POLICY = "https://example.com/privacy";

    @Before
    public void setUp(){
        // Each test gets its own built and resumed activity, which is then used as the context
        // that dialogs are shown in.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The UnityPlayer stub logs each UnitySendMessage under tag "Unity" as object.method(message),
     * so this returns the calls to Unity in order, e.g.
     * "GDPRConsent_Android.callbackFromConsent(true)".
     */
    private static List<String> sentToUnity(){
        List<String> messages = new ArrayList<>();
        for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")){
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Button 0 means closing the form without a choice; DialogInterface button constants are
     * negative (BUTTON_POSITIVE is -1, BUTTON_NEGATIVE is -2), so 0 cannot clash with one.
     */
    private static void answerForm(int button){
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        if(button == 0){
            form.cancel();
        }
        else {
            form.getButton(button).performClick();
        }
        // Clicks and cancels only post messages; idling the main looper runs the form's listeners
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configureLogsItsValuesOnlyInTestMode(){
        NativeConsent.setPubID_policyLink("pub-1", POLICY, false, "hash");
        // The tag keeps its trailing space; with test mode off, nothing is logged under it.
        assertTrue(ShadowLog.getLogsForTag("NativeConsentMSG ").isEmpty());

        NativeConsent.setPubID_policyLink("pub-1", POLICY, true, "hash");
        // Index 0 is this call's line, because the first call, made with test mode off, logged
        // nothing.
        assertEquals("NativeConsentMSG Publisher ID is :pub-1 Policy Link is : "+POLICY,
                ShadowLog.getLogsForTag("NativeConsentMSG ").get(0).msg);
    }

    @Test
    public void personalizedChoiceReachesUnityAndIsRememberedByTheNextCheck(){
        NativeConsent.setPubID_policyLink("pub-1", POLICY, true, "hash");
        NativeConsent.CheckUserConsent();
        // Nothing reaches Unity before the player answers the form.
        assertTrue(sentToUnity().isEmpty());
        answerForm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("GDPRConsent_Android.callbackFromConsent(true)"), sentToUnity());
        assertTrue(NativeConsent.getConsentStatus());

        // An unchanged count of shown dialogs after the second check proves that no new form
        // appeared; the repeated message shows that the stored choice was reported again.
        int formsShown = ShadowDialog.getShownDialogs().size();
        NativeConsent.CheckUserConsent();
        assertEquals(formsShown, ShadowDialog.getShownDialogs().size());
        assertEquals(List.of("GDPRConsent_Android.callbackFromConsent(true)",
                "GDPRConsent_Android.callbackFromConsent(true)"), sentToUnity());
    }

    @Test
    public void nonPersonalizedChoiceSendsFalseAndIsRememberedByTheNextCheck(){
        // A null device hash must be accepted when test mode is off.
        NativeConsent.setPubID_policyLink("pub-1", POLICY, false, null);
        NativeConsent.CheckUserConsent();
        answerForm(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(NativeConsent.getConsentStatus());

        int formsShown = ShadowDialog.getShownDialogs().size();
        NativeConsent.CheckUserConsent();
        assertEquals(formsShown, ShadowDialog.getShownDialogs().size());
        assertEquals(List.of("GDPRConsent_Android.callbackFromConsent(false)",
                "GDPRConsent_Android.callbackFromConsent(false)"), sentToUnity());
    }

    @Test
    public void formClosedWithNoChoiceSendsFalseAndAsksAgainNextTime(){
        NativeConsent.setPubID_policyLink("pub-1", POLICY, false, null);
        NativeConsent.CheckUserConsent();
        // The stub reports a cancelled form as UNKNOWN and stores nothing; it still reaches Unity
        // as false.
        answerForm(0);
        assertEquals(List.of("GDPRConsent_Android.callbackFromConsent(false)"), sentToUnity());

        // Because no choice was stored, the next check shows the form again.
        NativeConsent.CheckUserConsent();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void malformedPolicyLinkSendsFalseWithoutBuildingTheForm(){
        // A string that is not a URL: the test expects no dialog and an immediate false.
        NativeConsent.setPubID_policyLink("pub-1", "not a link", false, null);
        NativeConsent.CheckUserConsent();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(List.of("GDPRConsent_Android.callbackFromConsent(false)"), sentToUnity());
        assertFalse(NativeConsent.getConsentStatus());
    }

    @Test
    public void missingPublisherIdFailsTheUpdateAndShowsTheForm(){
        // With a null publisher ID the stub's requestConsentInfoUpdate reports failure, yet the
        // test expects the form to appear and the answer to reach Unity.
        NativeConsent.setPubID_policyLink(null, POLICY, false, null);
        NativeConsent.CheckUserConsent();
        answerForm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("GDPRConsent_Android.callbackFromConsent(true)"), sentToUnity());
    }
}
