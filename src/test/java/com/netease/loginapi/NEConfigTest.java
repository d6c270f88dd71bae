/*
 * Checks NEConfig's static rules: account type from token or session prefixes, init-state
 * bookkeeping, which values reset and resetInitState clear, and coordinates. Every test starts
 * from URSdk.init, reset and an UNKNOWN account type, because reset leaves the account type as it
 * was.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.vo.LoginOptions.AccountType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** NEConfig's rules as far as they run without the native NELoginJni library. */
@RunWith(RobolectricTestRunner.class)
public class NEConfigTest {

	@Before
	public void setUp() {
		URSdk.init(RuntimeEnvironment.getApplication(), "product", "pub", "priv");
		NEConfig.reset();
		NEConfig.setAccountType(AccountType.UNKNOWN);
	}

	@Test
	public void accountTypeByTokenAndBySsn() {
		// After yd, an underscore in a token means mobile and a dot email; for an ssn it is the
		// other way round; case does not matter, and empty or null gives UNKNOWN.
		assertEquals(AccountType.MOBILE, NEConfig.getAccountTypeByToken("YD_abc"));
		assertEquals(AccountType.EMAIL, NEConfig.getAccountTypeByToken("yd.abc"));
		assertEquals(AccountType.UNKNOWN, NEConfig.getAccountTypeByToken(""));
		assertEquals(AccountType.MOBILE, NEConfig.getAccountTypeBySsn("Yd.abc"));
		assertEquals(AccountType.EMAIL, NEConfig.getAccountTypeBySsn("yd_abc"));
		assertEquals(AccountType.UNKNOWN, NEConfig.getAccountTypeBySsn(null));
	}

	@Test
	public void checkIfInitNeedsTheSameWayAndIdAndKey() {
		// No init way is recorded yet, so the check fails.
		assertFalse(NEConfig.checkIfInit(0));
		NEConfig.newInitDone();
		assertEquals(NEConfig.NEW_INIT_WAY, NEConfig.getInitWay());
		assertFalse(NEConfig.checkIfInit(NEConfig.OLD_INIT_WAY));
		assertFalse(NEConfig.checkIfInit(NEConfig.NEW_INIT_WAY)); // no id and key stored
	}

	@Test
	public void resetInitStateKeepsLoginDataAndResetKeepsAccountType() {
		NEConfig.setMobile("13800000000");
		// A null mobile leaves the stored one in place, as the later assertion shows.
		NEConfig.setMobile(null);
		NEConfig.setFlagPass("1");
		NEConfig.setAccountType(AccountType.MOBILE);
		NEConfig.oldInitDone();
		// Clears only the init way; mobile and flag survive until reset.
		NEConfig.resetInitState();
		assertEquals(0, NEConfig.getInitWay());
		assertEquals("13800000000", NEConfig.getMobile());
		assertEquals("1", NEConfig.getFlagPass());
		NEConfig.reset();
		assertNull(NEConfig.getMobile());
		assertNull(NEConfig.getFlagPass());
		assertEquals(AccountType.MOBILE, NEConfig.getAccountType());
	}

	@Test
	public void coordinatesReadBack() {
		NEConfig.setCoordinates(120.2, 30.3);
		// Delta 0: the doubles read back exactly.
		assertEquals(120.2, NEConfig.getLongitude(), 0);
		assertEquals(30.3, NEConfig.getLatitude(), 0);
	}

	@Test
	public void onlyEncryptedValuesNeedTheNativeLibrary() {
		try {
			NEConfig.setToken("t");
			fail("the AES key comes from NELoginJni");
		} catch (UnsatisfiedLinkError expected) {
		}
		assertNull(NEConfig.getToken()); // nothing stored: read without the key
		NEConfig.setMobile("13900000000");
		// The mobile is stored without encryption, so it works without the native library.
		assertEquals("13900000000", NEConfig.getMobile());
	}
}
