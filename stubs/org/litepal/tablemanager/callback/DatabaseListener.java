// Stand-in for LitePal's org.litepal.tablemanager.callback.DatabaseListener (library not served by any registry).
package org.litepal.tablemanager.callback;

/** Told when LitePal's database file is created or its version goes up. */
public interface DatabaseListener {
    void onCreate();

    void onUpgrade(int oldVersion, int newVersion);
}
