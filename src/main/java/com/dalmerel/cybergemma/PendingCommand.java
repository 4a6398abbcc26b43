package com.dalmerel.cybergemma;

import net.minecraft.util.Util;

/**
 * Holds at most one staged command; set replaces any earlier one and gives it a new id.
 */
public class PendingCommand {

    private static String command = null;
    private static long createdAt = 0;
    private static int idCounter = 0;
    private static int currentId = -1;

    private static final long EXPIRY_MS = 60_000;

    // Returns the id assigned to the newly staged command.
    public static int set(String cmd) {
        command = cmd;
        createdAt = Util.getMillis();
        currentId = ++idCounter;
        return currentId;
    }

    /**
     * No command counts as expired. A command stays valid for 60 000 ms after set.
     */
    public static boolean isExpired() {
        if (command == null) return true;
        return Util.getMillis() - createdAt > EXPIRY_MS;
    }

    public static String get() {
        return command;
    }

    public static int getId() {
        return currentId;
    }

    // Returns and clears the command only if the given id matches the current
    // pending command and it hasn't expired, so a stale id can't execute a
    // newer (different) command.
    public static String consumeIfMatches(int id) {
        if (command == null || id != currentId || isExpired()) return null;
        String result = command;
        clear();
        return result;
    }

    /**
     * idCounter is left as is, so the id of a cleared command does not match the next one staged.
     */
    public static void clear() {
        command = null;
        currentId = -1;
    }

    public static boolean hasPending() {
        return command != null && !isExpired();
    }
}
