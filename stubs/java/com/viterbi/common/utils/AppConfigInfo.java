// Stand-in for the maker's base library (com.viterbi.common): a small working replacement.
package com.viterbi.common.utils;

public class AppConfigInfo {
    public static final String APPLICATION_ID = "com.fenvidor.word";
}
