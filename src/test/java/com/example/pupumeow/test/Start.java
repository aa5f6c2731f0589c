package com.example.pupumeow.test;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The program's start on its host (Robolectric): a fresh install through MainMenu, then the named Activity
 * (default MainMenu) with optional extras key=value, and its screen printed as text.
 * mvn -q test-compile exec:java -Dexec.args="[Activity] [key=value ...]"
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.args", String.join(" ", args));
        Result r = JUnitCore.runClasses(StartRun.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
