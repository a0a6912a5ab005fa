/*
 * Checks the invoice settings. UserInvoiceActivity shows the member's carrier.
 * UserInvoiceEditActivity rejects a tax number of the wrong length and saves a valid one with the
 * print flag on. The first screen then shows the new number once it resumes.
 */
package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.tap;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserInvoiceActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void showsTheSettingsAndSavesAnEditCheckedForItsFormat() {
        stub.signIn(SmileServerRule.MEMBER, SmileServerRule.PASSWORD);
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<UserInvoiceActivity> shown = Robolectric.buildActivity(UserInvoiceActivity.class).setup();
        // The carrier appears with a usage label, taken from the signed-in member's data.
        assertEquals("/ABC1234 (使用)", ((TextView) shown.get().findViewById(R.id.usr_inv_carrier)).getText().toString());

        tap(shown.get().findViewById(R.id.usr_inv_edit));
        UserInvoiceEditActivity edit = Robolectric.buildActivity(UserInvoiceEditActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.tax_number_edit)).setText("1234");
        tap(edit.findViewById(R.id.confirm));
        // Four digits fail the format check at once, with a dialog.
        assertEquals(edit.getString(R.string.invoice_tax_id_format_err), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((EditText) edit.findViewById(R.id.tax_number_edit)).setText("12345678");
        ((SwitchCompat) edit.findViewById(R.id.tax_number_switch)).setChecked(true);
        tap(edit.findViewById(R.id.confirm));
        // A valid save finishes the edit screen once the request returns.
        await(edit::isFinishing);

        // The stub's member record holds the saved tax number and a Y print flag from the switch.
        assertEquals("12345678", stub.server.member(SmileServerRule.MEMBER).get("memberCompanyID").getAsString());
        assertEquals("Y", stub.server.member(SmileServerRule.MEMBER).get("memberPrintIDFlag").getAsString());
        // The locally stored user's carrier flag reads N after the save.
        assertEquals("N", AppSharedPreferences.shared().getUser().getUseCarrierFlag());
        // Pausing and resuming makes the first screen show the new tax number.
        shown.pause().resume();
        assertTrue(((TextView) shown.get().findViewById(R.id.usr_inv_tax_id)).getText().toString().startsWith("12345678"));
    }
}
