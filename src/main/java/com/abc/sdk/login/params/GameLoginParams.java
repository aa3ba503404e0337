package com.abc.sdk.login.params;

/**
 * The init request's one choice: streamlining is the quick-login (auto-login) start.
 */
public class GameLoginParams {
    public final boolean streamlining;

    public GameLoginParams(boolean streamlining) {
        this.streamlining = streamlining;
    }
}
