// Stand-in for ClearableCookieJar of PersistentCookieJar (com.github.franmontiel:PersistentCookieJar),
// which no registry serves: a CookieJar whose cookies can be cleared.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /** Drops every cookie, in memory and persisted. */
    void clear();
}
