package com.brirelio.impilib;

/**
 * Exception for unsolvable problems.
 */
public class Die extends RuntimeException
{
    /**
     * Message and cause stay null; unchecked, so throwers need not declare it.
     */
    public Die() {}

    /**
     * @param msg The message of this exception
     */
    public Die(String msg)
    {
        super(msg);
    }

    /**
     * @param msg The message of this exception
     * @param cause The cause of this exception
     */
    public Die(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    /**
     * @param cause The cause of this exception
     */
    public Die(Throwable cause)
    {
        // Throwable sets the message to cause.toString() when cause is non-null.
        super(cause);
    }
}
