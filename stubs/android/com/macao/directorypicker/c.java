// Stand-in for the directory picker library's keys, with just the fields SettingsFragment uses.
// It is a small replacement for outside code that can't be had here.
package com.macao.directorypicker;

public class c {

    /** Extra: the request code the caller started the picker with. */
    public static final String a = "requestCode";
    /** Extra: whether only folders are listed. */
    public static final String e = "onlyDirs";
    /** Result extra: the path of the chosen folder. */
    public static final String h = "chosenDir";
}
