/*
 * Deletes the file at the given path and returns false for a null path or when the delete fails.
 */
package com.ixlefen.meeting.utils;

import java.io.File;

/**
 * Removes the temporary screenshot and photo files the call and chat screens make.
 */
public class ScreenshotUtils {
    public static boolean deleteScreenshot(String path) {
        return path != null && new File(path).delete();
    }
}
