package zenvavel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zenvavel.dtb.DOS2Binary;
import zenvavel.dtb.DOS2BinaryException;

/**
 * Message and file name helpers shared by the windows and the plugins.
 */
public class Utils {

    /**
     * This class has only static methods, so it has no instances.
     */
    private Utils() {
    }

    /**
     * Returns the message of an exception, or its class name when it has none.
     *
     * @param e exception
     * @return message text
     */
    public static String getExceptionMessage(Exception e) {
        String m = e.getMessage();
        // A blank message is treated like a missing one and gives the class name instead.
        if (m == null || m.trim().isEmpty()) {
            return e.getClass().getName();
        }
        return m;
    }

    /**
     * Returns an HTML message: the title in bold, the exception's message below it.
     *
     * @param title title
     * @param e exception
     * @return HTML text
     */
    public static String getTitledExceptionMessage(String title, Exception e) {
        return "<HTML><B>" + title + "</B><BR>" + getExceptionMessage(e) + "</HTML>";
    }

    /**
     * Returns a plain text message: the title, a colon and the exception's message.
     *
     * @param title title
     * @param e exception
     * @return plain text
     */
    public static String getTitledExceptionTextMessage(String title, Exception e) {
        return title + ": " + getExceptionMessage(e);
    }

    /**
     * Returns the messages as HTML, one a line.
     *
     * @param messages messages
     * @return HTML text
     */
    public static String getHtmlFormatedMessageList(List<String> messages) {
        return "<HTML>" + String.join("<BR>", messages) + "</HTML>";
    }

    /**
     * Replaces the extension of the file name, or appends it when the name has none.
     * For example "/tmp/game.tap" with ".wav" gives "/tmp/game.wav".
     *
     * @param fileName file name, with or without a folder
     * @param extension new extension with its dot
     * @return the new file name
     */
    public static String changeFileExtension(String fileName, String extension) {
        int dot = fileName.lastIndexOf('.');
        // A dot before or at the start of the name part counts as no extension. "/tmp/game" and
        // "/tmp/.profile" with ".wav" give "/tmp/game.wav" and "/tmp/.profile.wav", as does a dot
        // in a folder name. Only File.separatorChar is taken as a separator.
        if (dot <= fileName.lastIndexOf(File.separatorChar) + 1) {
            return fileName + extension;
        }
        return fileName.substring(0, dot) + extension;
    }

    /**
     * Puts a three-digit number in front of the file name, e.g. "/tmp/game.wav" and 3 give
     * "/tmp/003_game.wav".
     *
     * @param fileName file name, with or without a folder
     * @param number number to put
     * @return the numbered file name
     */
    public static String numberFile(String fileName, int number) {
        // With no separator, lastIndexOf gives -1, so nameStart is 0 and the number goes in front,
        // e.g. "game.wav" and 3 give "003_game.wav". %03d pads to at least three digits, so 1234
        // gives "1234_".
        int nameStart = fileName.lastIndexOf(File.separatorChar) + 1;
        return fileName.substring(0, nameStart) + String.format("%03d_", number) + fileName.substring(nameStart);
    }

    /**
     * Checks whether a header name can be derived from the file.
     *
     * @param f input file
     * @return null when it can, otherwise the reason
     */
    public static String checkIfHeaderCanBeSet(File f) {
        if (!f.exists()) {
            return "Input file does not exist";
        }
        if (!f.isFile()) {
            return "Input file is not a regular file";
        }
        return null;
    }

    /**
     * Checks a binary file against a binary loader, as {@link #checkForBinaryLoader(String, int,
     * int, int, int, int, boolean)} with INIT segments allowed.
     *
     * @param fileName binary file
     * @param loaderStart first address of the loader
     * @param loaderEnd last address of the loader
     * @param bufferStart first address of the loader's buffer
     * @param bufferEnd last address of the loader's buffer
     * @param maxSegments largest number of segments the loader takes
     * @return the findings as HTML
     */
    public static String checkForBinaryLoader(String fileName, int loaderStart, int loaderEnd, int bufferStart, int bufferEnd, int maxSegments) {
        // Passing false means INIT segments are not reported.
        return checkForBinaryLoader(fileName, loaderStart, loaderEnd, bufferStart, bufferEnd, maxSegments, false);
    }

    /**
     * Analyses a binary file and reports whether it overwrites the loader or its buffer, whether
     * it has more segments than the loader takes and, when asked, whether it has INIT segments,
     * which the loader cannot run.
     *
     * @param fileName binary file
     * @param loaderStart first address of the loader
     * @param loaderEnd last address of the loader
     * @param bufferStart first address of the loader's buffer
     * @param bufferEnd last address of the loader's buffer
     * @param maxSegments largest number of segments the loader takes
     * @param noInitSegments true when the loader cannot run INIT segments
     * @return the findings as HTML
     */
    public static String checkForBinaryLoader(String fileName, int loaderStart, int loaderEnd, int bufferStart, int bufferEnd, int maxSegments, boolean noInitSegments) {
        DOS2Binary dtb = new DOS2Binary(fileName);
        try {
            // Analysis errors are returned as the report text, not thrown.
            dtb.analyzeFromFile();
        } catch (IOException e) {
            return getTitledExceptionMessage("Unable to check the loader", e);
        } catch (DOS2BinaryException e) {
            return e.getFormattedMessage(true, "Unable to check the loader");
        }
        ArrayList<String> findings = new ArrayList<>();
        if (dtb.coversMemory(loaderStart, loaderEnd)) {
            // %04X prints four hex digits, e.g. 1792 as $0700.
            findings.add(String.format("The binary file overwrites the loader ($%04X-$%04X).", loaderStart, loaderEnd));
        }
        // The buffer is checked only when its range differs from the loader's, so the same overlap
        // is not reported twice.
        if ((bufferStart != loaderStart || bufferEnd != loaderEnd) && dtb.coversMemory(bufferStart, bufferEnd)) {
            findings.add(String.format("The binary file overwrites the loader's buffer ($%04X-$%04X).", bufferStart, bufferEnd));
        }
        if (dtb.getTotalSegmentCount() > maxSegments) {
            findings.add("The binary file has " + dtb.getTotalSegmentCount() + " segments, the loader takes at most " + maxSegments + ".");
        }
        // INIT segments are reported only when the caller says the loader cannot run them.
        if (noInitSegments && dtb.hasInitVector()) {
            findings.add("The binary file has " + dtb.getInitLocations().length + " INIT segment(s), which the loader cannot run.");
        }
        // With no findings, one line says that the file can be loaded.
        if (findings.isEmpty()) {
            findings.add("The binary file can be loaded by the loader.");
        }
        return getHtmlFormatedMessageList(findings);
    }
}
