/*
 * Robolectric tests for two login rules without any screen: InputValidator's checks, which return
 * InputValidator.VALID for accepted input and another value otherwise, and AccountCache's saved
 * accounts. The cache test starts from an empty store, so getLastAccount is null before the first
 * save.
 */
package com.abc.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.abc.sdk.login.api.AccountCache;
import com.abc.sdk.login.api.InputValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void validatorAcceptsOnlyWellFormedInput() {
        assertEquals(InputValidator.VALID, InputValidator.checkPhone("13800000000", app));
        assertEquals(InputValidator.VALID, InputValidator.checkVerifyCode("123456", app));
        assertEquals(InputValidator.VALID, InputValidator.checkUserName("g10001", app));
        assertEquals(InputValidator.VALID, InputValidator.checkPassword("a1b2c3", app));
        // Rejected phone numbers: leading digit 2, ten digits, a letter in the last place, and
        // null; the eleven-digit number starting with 1 above passes.
        for (String phone : new String[]{"23800000000", "1380000000", "1380000000a", null}) {
            assertNotEquals(InputValidator.VALID, InputValidator.checkPhone(phone, app));
        }
        assertNotEquals(InputValidator.VALID, InputValidator.checkVerifyCode("12a4", app));
        // A three-letter name is refused, and so is a hyphen in an otherwise valid name.
        assertNotEquals(InputValidator.VALID, InputValidator.checkUserName("ab", app));
        assertNotEquals(InputValidator.VALID, InputValidator.checkUserName("a-bcd", app));
        // Five characters and an inner space are refused, while the six letters and digits above
        // pass.
        assertNotEquals(InputValidator.VALID, InputValidator.checkPassword("12345", app));
        assertNotEquals(InputValidator.VALID, InputValidator.checkPassword("123 456", app));
    }

    @Test
    public void lastSavedAccountIsTheLastAccountAndRemovalFallsBack() {
        assertNull(AccountCache.getLastAccount(app));
        AccountCache.save(app, new AccountCache.AccountRecord("alice", "pass11", 1));
        AccountCache.save(app, new AccountCache.AccountRecord("bob", "", 1));
        // Saving alice again replaces her record rather than adding one, and makes her the last
        // account with the newer password.
        AccountCache.save(app, new AccountCache.AccountRecord("alice", "pass12", 1));
        assertEquals("alice", AccountCache.getLastAccount(app).username);
        assertEquals("pass12", AccountCache.getLastAccount(app).password);
        // The flag changes the list: true returns one account here, false returns both saved
        // accounts.
        assertEquals(1, AccountCache.getAccounts(app, true).size());
        assertEquals(2, AccountCache.getAccounts(app, false).size());
        // Password and the number differ from the saved record, yet alice is removed, so removal
        // goes by user name; the last account then falls back to bob.
        AccountCache.removeAccount(app, new AccountCache.AccountRecord("alice", "", 0));
        assertEquals("bob", AccountCache.getLastAccount(app).username);
    }
}
