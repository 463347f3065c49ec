package com.eltenix.push.logic;

import java.io.Serializable;

/**
 * The push state kept in the app's files ("PS"); a new one is used when nothing is stored.
 */
public class PushStorage implements Serializable {

    /**
     * Fixed so files stored under "PS" still deserialize after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
}
