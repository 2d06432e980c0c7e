/*
 * Holds the app's display name as a shared static string.
 */
package com.ralviria.pipcollagemaker.info;

public class AppInfo {
    public static String appName = "Pip Photo Collage Maker";
}
