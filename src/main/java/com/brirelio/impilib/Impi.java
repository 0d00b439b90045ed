/*
 * Gives the program two static helpers: a debug line in Android's log under the tag "Impi", and an
 * unchecked stop by throwing Die.
 */
package com.brirelio.impilib;

import android.util.Log;

/**
 * Logging and giving up.
 */
public class Impi
{
    /**
     * @param msg The message, written to Android's log at debug level
     */
    public static void log(String msg)
    {
        Log.d("Impi", msg);
    }

    /**
     * Throws a Die: for a state the program cannot go on from.
     */
    public static void die()
    {
        throw new Die();
    }
}
