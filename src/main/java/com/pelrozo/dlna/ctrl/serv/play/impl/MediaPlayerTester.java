/*
 * Runs a fixed series of probes against a Renderer using one MediaFile. Each test method sends a
 * command (open, play, pause, stop, seek or volume) and sleeps. It then reads the renderer state
 * back, prints progress lines to the given PrintWriter and appends a TestRecord to a shared
 * results list. That same list object is handed to the TestSummary at construction, so getSummary
 * sees every record added so far. The tests depend on state left by earlier ones: pause and stop
 * only act while the player reports playing, and play follows an open of the media URI.
 */
package com.pelrozo.dlna.ctrl.serv.play.impl;

import com.pelrozo.dlna.ctrl.presenter.TimeFormat;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class tests a player ( eg. a DMR renderer ) to find the supported
 * capabilities of the player.
 */
public final class MediaPlayerTester {

    /**
     * Holds the renderer name, the media format and the live results list; the fields never
     * change, but the list keeps growing as tests run.
     */
    public final static class TestSummary {
        public final String rendererName;
        public final String format;
        public final List<TestRecord> results;

        public TestSummary(String rendererName, String format, List<TestRecord> results) {
            this.rendererName = rendererName;
            this.format = format;
            this.results = results;
        }
    }

    /**
     * One test outcome; toString renders it as a single element, e.g. testName "Open" and succeed
     * true give <TestRecord testName="Open" succeed="true"/>.
     */
    public final static class TestRecord {
        public String testName;
        public boolean succeed;

        public TestRecord(String testName, boolean succeed) {
            this.testName = testName;
            this.succeed = succeed;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("<TestRecord")
                    .append(" testName=\"").append(testName)
                    .append("\" succeed=\"").append(succeed)
                    .append("\"/>");
            return sb.toString();
        }


    }


    static {
        System.getProperty("line.separator");
    }

    private Logger logger;
    private String className;
    private Renderer player;
    private MediaFile mediaFile;
    private TestSummary summary;
    /**
     * Same list object as summary.results; records appear in the order the tests were called, and
     * testPause adds one only when the player was playing.
     */
    private List<TestRecord> results;

    public MediaPlayerTester(Renderer renderer, MediaFile mediaFile) {
        className = getClass().getName();
        logger = Logger.getLogger(className);

        this.player = renderer;
        this.mediaFile = mediaFile;
        this.results = new ArrayList<>();
        // Renderer name and format are read once here, so later changes on the renderer or the
        // file are not reflected in the summary.
        this.summary = new TestSummary(renderer.getName(), mediaFile.getFormat(), results);
    }


    /**
     * Opens the media URI, waits 2 s, then asks isOpen; an exception from open or the sleep counts
     * as a failure, and an "Open" record is added either way.
     */
    public final boolean testOpen(PrintWriter writer) {
        logger.entering(className, "testOpen(testResultsummary)");
        boolean succeed = false;
        writer.println("Testing open ...");
        try {
            player.open(mediaFile.getURI());
            // A fixed 2000 ms gives the renderer time to change state before it is queried; there
            // is no polling, so a slower renderer reads as failed.
            Thread.sleep(2000);
            if (!player.isOpen()) {
                writer.println("\tERROR : Open media failed. ");
            } else {
                writer.println("\tSUCCEEDED : media opened. ");
                succeed = true;
            }
        } catch (Exception e) {
            writer.println("\tERROR : Open media failed.");
        }
        if (!succeed) {
            writer.println("\tThe player doesn't seem to support the media file format : "
                    + mediaFile.getFormat());
        }

        results.add(new TestRecord("Open", succeed));

        logger.exiting(className, "testOpen(testResultsummary)", succeed);
        return succeed;
    }


    /**
     * Starts playback and checks isPlaying after 2 s; any exception counts as a failure, and a
     * "Play" record is added either way.
     */
    public final boolean testPlay(PrintWriter writer) {
        logger.entering(className, "testPlay(testResultsummary)");
        boolean succeed = false;
        writer.println("Testing play ...");
        try {
            player.play();
            Thread.sleep(2000);
            if (!player.isPlaying()) {
                writer.println("ERROR : The player isn't in PLAYING state.");
            } else {
                writer.println("\tSUCCEEDED : play started.");
                succeed = true;
            }
        } catch (Exception e) {
            writer.println("ERROR : PLAY failed.");
        }
        results.add(new TestRecord("Play", succeed));

        logger.exiting(className, "testPlay(testResultsummary)", succeed);
        return succeed;
    }


    public final boolean testPause(PrintWriter writer) {
        logger.entering(className, "testPause(testResultsummary)");
        boolean succeed = false;
        writer.println("Testing pause ...");
        // When the player is not playing, no pause is sent and no record is added; the method
        // prints the STOP hint and returns false.
        if (player.isPlaying()) {
            try {
                player.pause();
                Thread.sleep(2000);
                if (player.isPlaying()) {
                    writer.println("\tERROR : The player isn't in PAUSE state. ");
                } else {
                    writer.println("\tSUCCEEDED : The player is paused. ");
                    succeed = true;
                }
            } catch (Exception e) {
                writer.println("\tERROR : PAUSE failed. ");
            }
            results.add(new TestRecord("Pause", succeed));
        }
        if (!succeed) {
            writer.println("\tYou may need to use STOP button instead of PAUSE button.");
        }

        logger.exiting(className, "testPause(testResultsummary)", succeed);
        return succeed;
    }


    /**
     * The "Stop" record is always appended. If the first check fails, stop is never called and
     * the test is recorded as failed.
     */
    public final boolean testStop(PrintWriter writer) {
        logger.entering(className, "testStop(testResultsummary)");
        boolean succeed = false;
        writer.println("Testing stop ...");
        try {
            if (player.isPlaying()) {
                player.stop();
                Thread.sleep(2000);
                // Success means isPlaying has turned false within the 2 s wait.
                if (player.isPlaying()) {
                    writer.println("\tERROR : The player isn't in STPOPED state. ");
                } else {
                    writer.println("\tSUCCEEDED : The player is stoped. ");
                    succeed = true;
                }
            }
        } catch (Exception e) {
            writer.println("\tERROR : STOP failed. ");
        }
        results.add(new TestRecord("Stop", succeed));

        logger.exiting(className, "testStop(testResultsummary)", succeed);
        return succeed;
    }


    public final boolean testSeek(PrintWriter out) {
        logger.entering(className, "testSeek(testResultsummary)");
        boolean succeed = false;
        out.println("Testing seek ...");
        try {
            // The reference duration is the larger of the file's metadata duration and the
            // renderer's, e.g. 58000 and 60000 give 60000.
            long duration = mediaFile.getLongDuration();
            long playerDuration = player.getDuration();
            if (duration < playerDuration) {
                duration = playerDuration;
            }
            // Under 1000 ms no seek is sent and a failed "Seek" record is stored.
            if (duration < 1000) {
                out.println("\tABORTED : The media duration is to small, cannot test seek.");
            } else {
                out.println("\tSeeking " + TimeFormat.formatMillis(duration - 5000l));
                // Seeks 5 s before the end, e.g. to 55000 for a 60000 ms duration.
                player.seek(duration - 5000);
                Thread.sleep(1000);
                out.println("\tposition/duration : "
                        + TimeFormat.formatMillis(player.getPosition()) + " / "
                        + TimeFormat.formatMillis(playerDuration));

                // compare the reported position with the seek target
                long position = player.getPosition();
                // The expected position is the target plus the 1 s slept, i.e. duration - 4000; a
                // reading more than 3000 ms away fails, so for 60000 the test accepts 53000 to
                // 59000.
                if (Math.abs(position - duration + 5000 - 1000) > 3000) {
                    out.println("\tERROR  : Seeked " + TimeFormat.formatMillis(duration - 5000) + " but jumped to "
                            + TimeFormat.formatMillis(position));
                } else {
                    succeed = true;
                    out.println("\tSUCCEEDED  : Jumped to " + TimeFormat.formatMillis(position));
                }

                // The three calls only spend about 3 s and print progress; their return values are
                // ignored. With duration 60000 the retry accepts readings strictly between 56000
                // and 62000.
                if (!succeed) {
                    waitAndCheckPosition(out);
                    waitAndCheckPosition(out);
                    waitAndCheckPosition(out);
                    long laterPosition = player.getPosition();
                    if (Math.abs(laterPosition - duration + 5000 - 4000) < 3000) {
                        out.println("\tSUCCEEDED : Seek catched up : pos = "
                                + TimeFormat.formatMillis(laterPosition));
                        succeed = true;
                    }
                }
            }
        } catch (Exception e) {
            out.println("\tERROR  : SEEK failed.");
        }
        if (!succeed) {
            out.println("\tYou may not be able to you seek bar change position.");
        }
        results.add(new TestRecord("Seek", succeed));

        logger.exiting(className, "testSeek(testResultsummary)", succeed);
        return succeed;
    }


    /**
     * Reads the max volume, sets a quarter and then half of it, and checks each with getVolume
     * after 2 s; success needs a nonzero max and both settings read back exactly.
     */
    public final boolean testVolume(PrintWriter writer) {
        logger.entering(className, "testVolume(summary)");
        boolean succeed = false;
        writer.println("Testing volume ...");
        boolean eitherTest = true;
        try {
            // test getVolume
            int maxVolume = player.getMaxVolume();
            if (maxVolume == 0) {
                writer.println("\tERROR : renderer's max volume = 0.");
                eitherTest = false;
            } else
                writer.println("\t renderer's max volume = " + maxVolume);

            // A zero max falls back to 100 so the set steps still run (25, then 50), but
            // eitherTest is already false, which keeps the result failed.
            if (maxVolume == 0) maxVolume = 100;

            // test setVolume()
            int volume = maxVolume / 4;
            player.setVolume(volume);
            Thread.sleep(2000);
            if (volume != player.getVolume()) {
                writer.println("\tFAILED    : set volume to 1/4 failed.");
                eitherTest = false;
            } else {
                writer.println("\tSUCCEEDED : set volume to 1/4 succeeded.");
            }

            volume = maxVolume / 2;
            player.setVolume(volume);
            Thread.sleep(2000);
            if (volume != player.getVolume()) {
                writer.println("\tFAILED    : set volume to 1/2 failed.");
            } else {
                writer.println("\tSUCCEEDED : set volume to 1/2 succeeded.");
                // This is the only place succeed is set, so a failed quarter step or a zero max
                // still reports failure even when the half step works.
                succeed = eitherTest;
            }
        } catch (Exception e) {
            succeed = false;
            writer.println("\tFAILED    : Test VOLUME failed");
        }
        results.add(new TestRecord("SetVolum", succeed));
        if (!succeed) {
            writer.println("\tThe play either doesn't support volumne change or doesn't give volumne feedback.");
        }

        logger.exiting(className, "testVolume(summary)", succeed);
        return succeed;
    }


    /**
     * Sleep 1 seconds and get positinInfo. If pos/duration changes, the seek is
     * possible.
     */
    private boolean waitAndCheckPosition(PrintWriter out) throws Exception {
        logger.entering(className, "waitAndCheckPosition(summary)");
        boolean seekable = false;
        // Reads the position before and after a 1000 ms sleep and prints the second reading with
        // the renderer's duration; renderer exceptions propagate to testSeek's catch.
        long startPosition = player.getPosition();
        out.println("\tsleep(1000ms)...");
        Thread.sleep(1000);
        long duration = player.getDuration();
        long position = player.getPosition();
        out.print("\tpos/dura: " + TimeFormat.formatMillis(position));
        out.println(" / " + TimeFormat.formatMillis(duration));


        // Returns true only if getPosition advanced by more than 900 ms across the 1000 ms sleep,
        // which leaves 100 ms of slack.
        if (position - startPosition > 900) {
            seekable = true;
        }

        logger.exiting(className, "waitAndCheckPosition(testResultsummary)", seekable);
        return seekable;
    }

    public final TestSummary getSummary() {
        return summary;
    }
}
