/*
 * Appends player chat lines to one UTF-8 text file per local calendar day, each line holding a
 * bracketed timestamp, the sanitized player name and the message.
 */
package com.calnorex.storage;

import com.calnorex.util.TimeFormat;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public final class ChatLogWriter {

    private static final DateTimeFormatter FILE_DATE = DateTimeFormatter.ISO_LOCAL_DATE;

    private final Path chatDir;

    public ChatLogWriter(Path chatDir) {
        this.chatDir = chatDir;
    }

    public void append(String playerName, String message) throws IOException {
        Files.createDirectories(this.chatDir);
        String safeName = LogWriter.sanitizePlayerName(playerName);
        // Keep each chat message on a single log line
        String sanitizedMessage = message.replace('\n', ' ').replace('\r', ' ');
        String line = TimeFormat.now() + " " + safeName + ": " + sanitizedMessage + "\n";
        // The file name is the ISO local date from the system clock plus .txt, so writing moves to
        // a new file after local midnight.
        Path logFile = this.chatDir.resolve(FILE_DATE.format(LocalDate.now()) + ".txt");
        // The true flag opens the file in append mode, keeping earlier lines.
        try (FileWriter writer = new FileWriter(logFile.toFile(), StandardCharsets.UTF_8, true)) {
            writer.write(line);
        }
    }
}
