package com.obtatec.appupgrade.jar.logic;

/**
 * Upgrade states in their order; value() is what is persisted under key_state.
 */
public enum State {
    INITIAL,
    CHECKING,
    READY_TO_DOWNLOAD,
    DOWNLOADING,
    DOWNLOAD_PAUSED,
    DOWNLOAD_INTERRUPT,
    DOWNLOAD_COMPLETE,
    INSTALLING;

    /**
     * This is the ordinal, so reordering or inserting states changes stored values.
     */
    public int value() {
        return ordinal();
    }

    /**
     * An unknown value gives INITIAL.
     */
    public static State getState(int value) {
        for (State state : values()) {
            if (state.value() == value) {
                return state;
            }
        }
        return INITIAL;
    }
}
