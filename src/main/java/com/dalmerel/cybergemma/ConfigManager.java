/*
 * Holds the settings in one shared static instance that callers read and change in place, then
 * persist with save. load swaps in Gson's parse of the file, and a read or parse failure, or an
 * empty file that parses to null, leads to a fresh default object that is saved at once.
 */
package com.dalmerel.cybergemma;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The settings in config/pulseai.json, under the game directory. A missing or unreadable file
 * gives the defaults, which are written anew.
 */
public class ConfigManager {
    private static final Path FILE = Path.of("config", "pulseai.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static ConfigManager INSTANCE;

    public String apiKey = "YOUR_API_KEY_HERE";
    public String detectedLanguage = "";

    static void load() {
        try (Reader reader = Files.newBufferedReader(FILE)) {
            // Keys missing from the file keep their field defaults, since Gson builds the object
            // through the no-argument constructor.
            INSTANCE = GSON.fromJson(reader, ConfigManager.class);
        } catch (Exception e) {
            INSTANCE = null;
        }
        if (INSTANCE == null) {
            INSTANCE = new ConfigManager();
            save();
        }
    }

    static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
