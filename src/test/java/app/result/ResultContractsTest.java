/*
 * Checks the two activity-result contracts through handleResult alone. The permissions contract is
 * expected to pair the i-th permission name with the i-th grant code. It must give an empty map
 * for a cancelled result or for an Intent without the extras. The start-activity contract must
 * keep the result code and the very same Intent.
 */
package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultContractsTest {

	@Test
	public void permissionsResultMapsEachPermissionToItsGrant() {
		// The extras use the keys of the androidx permissions contract. Here a is GRANTED and b is
		// DENIED, hence true and false.
		Intent data = new Intent()
			.putExtra("androidx.activity.result.contract.extra.PERMISSIONS", new String[] {"a", "b"})
			.putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		PermissionsResultContract contract = new PermissionsResultContract();
		assertEquals(Map.of("a", true, "b", false), contract.handleResult(data, Activity.RESULT_OK));
		assertEquals(Map.of(), contract.handleResult(data, Activity.RESULT_CANCELED));
		assertEquals(Map.of(), contract.handleResult(new Intent(), Activity.RESULT_OK));
	}

	@Test
	public void startActivityResultKeepsCodeAndIntent() {
		Intent data = new Intent("x");
		ActivityResult result = (ActivityResult) new StartActivityResultContract().handleResult(data, Activity.RESULT_OK);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertSame(data, result.getData());
	}
}
