package com.calnorex.storage;

/**
 * Kinds of staff log entry. Each names the file in the player's log folder that LogWriter.append
 * writes; an action and its undoing share one file.
 */
public enum LogType {
    WARN("warns.txt"),
    MUTE("mutes.txt"),
    UNMUTE("mutes.txt"),
    KICK("kicks.txt"),
    FREEZE("freezes.txt"),
    UNFREEZE("freezes.txt");

    private final String fileName;

    LogType(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }
}
