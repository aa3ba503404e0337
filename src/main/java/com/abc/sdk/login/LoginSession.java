package com.abc.sdk.login;

/**
 * Type of LoginView's loginSession field, which nothing reads or writes; it carries no state.
 */
public class LoginSession {
}
