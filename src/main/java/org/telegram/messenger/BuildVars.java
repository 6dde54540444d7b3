package org.telegram.messenger;

public class BuildVars {
    public static int APP_ID = 1;
}
