package com.special.fy;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command: runs the game and does the actions of the file named by -Dactions, one a
 * line (see the README). Not a test: `mvn test` leaves it out by its name.
 */
public class Start extends Host {
    @Test
    public void play() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("actions")))) {
            if (!exited) act(line);
        }
    }
}
