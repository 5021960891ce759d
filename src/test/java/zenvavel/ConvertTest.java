/*
 * Exercises Convert, Preview and the WAVE output settings, either by clicking the running main
 * window or by calling WaveOutput.processPlaylistItems directly. Tests change settings through
 * set. After each test, defaults empties the playlist table and sets every output entry to null,
 * so settings don't carry over from one test to the next. Results are checked in the written WAVE
 * bytes: header fields at fixed offsets, sample levels per channel, sign changes and, for 8-bit
 * mono, pilot tones counted in the pulse stream rebuilt from the samples.
 */
package zenvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenvavel.config.AbstractConfigEntry;
import zenvavel.generator.PulseEncoder;
import zenvavel.generator.PulseEncoderTest;
import zenvavel.output.WaveOutput;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.SimplePlaylistItem;
import zenvavel.plugin.csturbo.CsTurboPlaylistItem;

/**
 * Convert and Preview, and the WAVE output settings.
 */
class ConvertTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // The main window has to exist before any test looks up its buttons, table or status bar.
        Gui.start();
    }

    @AfterEach
    void defaults() throws Exception {
        // Runs on the event thread because it changes the playlist table's model.
        Gui.edt(() -> { ((javax.swing.table.DefaultTableModel) Gui.find(Zenvavel.dlm.frmZenvavel.getContentPane(), javax.swing.JTable.class, t -> true).getModel()).setRowCount(0); return null; });
        for (AbstractConfigEntry e : WaveOutput.cfcWaveOutput.getEntries()) {
            e.setEntryValue(null);
        }
    }

    /**
     * Every entry with the matching key is set; an unknown key changes nothing and raises no
     * error.
     */
    private static void set(String key, String value) {
        for (AbstractConfigEntry e : WaveOutput.cfcWaveOutput.getEntries()) {
            if (key.equals(e.getEntryKey())) {
                e.setEntryValue(value);
            }
        }
    }

    /**
     * The input is a binary with one 64-byte segment at 0x2000 and a run address of 0x2000. The
     * item writes name.wav in the temporary folder with the Turbo 2000 plugin's first pulse set
     * and an empty silence list.
     */
    private AbstractPlayListItem monolithic(String name) throws Exception {
        Path in = TestFiles.binary(dir.resolve(name + ".xex"), TestFiles.segment(0x2000, TestFiles.bytes(64)), TestFiles.run(0x2000));
        CsTurboPlaylistItem item = new CsTurboPlaylistItem(in.toString(), dir.resolve(name + ".wav").toString(),
                Zenvavel.pulseCache.getPulsesForPlugin("zenvavel.plugin.csturbo.Turbo2000Plugin")[0], "", name, "", "", "", 0, new SilenceList(), 0);
        item.pluginClass = "zenvavel.plugin.csturbo.Turbo2000Plugin";
        return item;
    }

    private static String status() throws Exception {
        return Gui.edt(() -> {
            // Joins the texts of the status bar's children; the cast requires every child to be a
            // JLabel.
            ZenvavelStatus st = Gui.find(Zenvavel.dlm.frmZenvavel.getContentPane(), ZenvavelStatus.class, s -> true);
            StringBuilder sb = new StringBuilder();
            for (java.awt.Component c : st.getComponents()) {
                sb.append(((JLabel) c).getText());
            }
            return sb.toString();
        });
    }

    /**
     * Clicks a main window button and waits until the controls are enabled again.
     */
    private static void run(String button) throws Exception {
        Container c = Zenvavel.dlm.frmZenvavel.getContentPane();
        // The button is looked up before the click so that its enabled state can be polled
        // afterwards.
        JButton b = Gui.edt(() -> Gui.find(c, JButton.class, x -> button.equals(x.getText())));
        Gui.click(c, button);
        // Waits up to 400 × 50 ms, about 20 seconds, for status text to appear, then up to as long
        // again for the button to be enabled. Neither loop fails when time runs out; the test's
        // own assertions have to catch that.
        for (int i = 0; i < 400 && status().isBlank(); i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 400 && !Gui.edt(b::isEnabled); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Converts the items as Convert does, synchronously, and returns the written files' bytes.
     */
    private static List<byte[]> convert(AbstractPlayListItem... items) throws Exception {
        ArrayList<AbstractPlayListItem> list = new ArrayList<>(List.of(items));
        WaveOutput.processPlaylistItems(list.iterator(), new javax.swing.JComponent[0], new ZenvavelStatus(), true, false);
        ArrayList<byte[]> out = new ArrayList<>();
        for (AbstractPlayListItem item : items) {
            out.add(Files.readAllBytes(Path.of(item.outFile)));
            // Each output is deleted once read, so a later conversion to the same name is measured
            // from a fresh file.
            Files.delete(Path.of(item.outFile));
        }
        return out;
    }

    /**
     * WAVE header fields and 16-bit samples are little-endian.
     */
    private static ByteBuffer le(byte[] wav) {
        return ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    void convertWritesWaveAndPreviewWritesNothing() throws Exception {
        AbstractPlayListItem item = monolithic("game");
        Gui.edt(() -> { Zenvavel.dlm.frmZenvavel.addItem(item); return null; });
        run("Convert");
        byte[] wav = Files.readAllBytes(Path.of(item.outFile));
        ByteBuffer h = le(wav);
        // Expected header for the default settings: RIFF size equal to file length minus 8, a
        // 16-byte fmt chunk with format 1, 2 channels, 44100 Hz, 44100 × 4 bytes per second, and a
        // data length equal to file length minus 44.
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(wav.length - 8, h.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20));
        assertEquals(2, h.getShort(22));
        assertEquals(44100, h.getInt(24));
        assertEquals(44100 * 4, h.getInt(28));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(wav.length - 44, h.getInt(40));
        String converted = status();
        assertTrue(converted.startsWith("Duration: 00:"), converted);

        Files.delete(Path.of(item.outFile));
        Gui.edt(() -> { Gui.find(Zenvavel.dlm.frmZenvavel.getContentPane(), ZenvavelStatus.class, s -> true).clearWaves(); return null; });
        Gui.edt(() -> null);
        run("Preview");
        // After clearWaves, Preview has to report exactly the text Convert reported while leaving
        // no output file.
        assertEquals(converted, status());
        assertFalse(Files.exists(Path.of(item.outFile)));
    }

    @Test
    void missingInputStopsTheBatch() throws Exception {
        AbstractPlayListItem good = monolithic("good");
        AbstractPlayListItem missing = monolithic("missing");
        Files.delete(Path.of(missing.inFile));
        Gui.edt(() -> { Zenvavel.dlm.frmZenvavel.addItem(good); Zenvavel.dlm.frmZenvavel.addItem(missing); return null; });
        Gui.click(Zenvavel.dlm.frmZenvavel.getContentPane(), "Convert");
        // Expected outcome: an error naming the missing input, no output even for the good item
        // listed first, and "Failed: 1" in the status.
        assertTrue(Gui.message("Messages").contains("Conversion failed - " + missing.inFile));
        assertFalse(Files.exists(Path.of(good.outFile)));
        assertTrue(status().contains("Failed: 1"), status());
    }

    @Test
    void longerInputAndSilenceMakeLongerFiles() throws Exception {
        AbstractPlayListItem small = monolithic("small");
        Path bigIn = TestFiles.binary(dir.resolve("bigger.xex"), TestFiles.segment(0x2000, TestFiles.bytes(640)), TestFiles.run(0x2000));
        AbstractPlayListItem big = monolithic("big");
        big.inFile = bigIn.toString();
        List<byte[]> w = convert(small, big);
        // The bigger input carries 576 more data bytes (640 against 64); its file must exceed the
        // small one by more than 576 × 8 × 2 × 4 × 8 bytes.
        assertTrue(w.get(1).length > w.get(0).length + 576 * 8 * 2 * 4 * 8);

        SimplePlaylistItem oneSecond = new SimplePlaylistItem(TestFiles.twoInits(dir).toString(), dir.resolve("s1.wav").toString(),
                Zenvavel.pulseCache.getPulsesForPlugin("zenvavel.plugin.plturbo.PlTurboPlugin")[0], "T", SilenceList.createFromString("1,1"));
        oneSecond.pluginClass = "zenvavel.plugin.plturbo.PlTurboPlugin";
        SimplePlaylistItem threeSeconds = (SimplePlaylistItem) oneSecond.getClonedCopy();
        // The copy gets its own silence list and output name, so the two files differ only in
        // silence.
        threeSeconds.silenceList = SilenceList.createFromString("3P,1");
        threeSeconds.outFile = dir.resolve("s3.wav").toString();
        w = convert(oneSecond, threeSeconds);
        // At 16-bit stereo and 44100 Hz one second is 44100 × 4 bytes, so the expected gap of 2 ×
        // 44100 × 4 means "3P,1" gives exactly two seconds more than "1,1".
        assertEquals(2 * 44100 * 4, w.get(1).length - w.get(0).length);
    }

    @Test
    void formatSettingsChangeTheFile() throws Exception {
        AbstractPlayListItem item = monolithic("fmt");
        set("samplerate", "22050");
        set("bitsPerSample", "8");
        set("channels", "1");
        set("initialSilence", "0");
        set("terminalSilence", "0");
        byte[] small = convert(item).get(0);
        ByteBuffer h = le(small);
        // At 22050 Hz, 8 bits and 1 channel the byte rate equals the sample rate; the bits field
        // sits at offset 34.
        assertEquals(22050, h.getInt(24));
        assertEquals(22050, h.getInt(28));
        assertEquals(1, h.getShort(22));
        assertEquals(8, h.getShort(34));
        set("initialSilence", "20");
        set("terminalSilence", "1");
        // With one byte per sample, the two changed silence settings together must add 3 × 22050
        // bytes, three seconds of samples.
        assertEquals(small.length + 3 * 22050, convert(item).get(0).length);
    }

    private static TreeSet<Integer> levels(byte[] wav, int channel) {
        TreeSet<Integer> s = new TreeSet<>();
        ByteBuffer b = le(wav);
        // Starts at the first frame's sample for the channel (offset 44, plus 2 for channel 1) and
        // steps by one 4-byte frame, so it assumes 16-bit stereo.
        for (int i = 44 + 2 * channel; i + 1 < wav.length; i += 4) {
            s.add((int) b.getShort(i));
        }
        return s;
    }

    private static int signChanges(byte[] wav) {
        int changes = 0;
        int last = 0;
        ByteBuffer b = le(wav);
        // Reads channel 1 only. Zero samples are skipped, so only a positive run followed by a
        // negative one counts: 1, 0, -1 is one change.
        for (int i = 46; i + 1 < wav.length; i += 4) {
            int v = Integer.signum(b.getShort(i));
            changes += v != 0 && v == -last ? 1 : 0;
            last = v != 0 ? v : last;
        }
        return changes;
    }

    @Test
    void signalSettingsChangeTheSamples() throws Exception {
        AbstractPlayListItem item = monolithic("sig");
        set("pulsesAmplitude2", "100");
        set("waveform", "Square");
        byte[] square = convert(item).get(0);
        // By default the signal is only in channel 1 and channel 0 stays silent; a square wave at
        // 100 percent uses only 0 and ±32767.
        assertEquals(new HashSet<>(List.of(0, 32767, -32767)), levels(square, 1));
        assertEquals(new HashSet<>(List.of(0)), levels(square, 0));
        set("signalInTheRightChannelOnly", "false");
        // Turning off right-channel-only puts the same levels into channel 0.
        assertEquals(levels(square, 1), levels(convert(item).get(0), 0));
        set("pulsesAmplitude2", "50");
        assertEquals(new HashSet<>(List.of(0, 16384, -16384)), levels(convert(item).get(0), 1));
        for (String waveform : List.of("Pure Sine Wave", "3rd Harmonic", "5th Harmonic", "7th Harmonic")) {
            set("waveform", waveform);
            for (int amplitude : new int[] {75, 100}) {
                set("pulsesAmplitude2", "" + amplitude);
                byte[] wav = convert(item).get(0);
                TreeSet<Integer> s = levels(wav, 1);
                // Shaped waveforms must use many levels, stay within amplitude × 327.67 (32767 at
                // 100 percent) and keep the square wave's count of sign changes, so the waveform
                // alters levels but not timing.
                assertTrue(s.size() > 20 && s.last() <= amplitude * 327.67 && s.first() >= -amplitude * 327.67, waveform + " " + s.first() + ".." + s.last());
                assertEquals(signChanges(square), signChanges(wav), waveform);
            }
        }

        AbstractPlayListItem image = new SimplePlaylistItem(AllItems.casImage(dir).toString(), dir.resolve("cas.wav").toString(),
                zenvavel.generator.FullPulseCrate.getEmpty(), "", null);
        image.pluginClass = "zenvavel.plugin.TapeImagePlugin";
        set("waveform", "Auto");
        set("pulsesAmplitude2", "50");
        assertTrue(levels(convert(image).get(0), 1).size() > 20);
        set("doNotModulateStandardRecords", "true");
        // For the tape image, Auto gives many levels until doNotModulateStandardRecords is set;
        // after that only the 50 percent square levels 0 and ±16384 remain.
        assertEquals(new HashSet<>(List.of(0, 16384, -16384)), levels(convert(image).get(0), 1));
    }

    @Test
    void namingSidesTasksAndPostprocessing() throws Exception {
        set("samplerate", "22050");
        set("bitsPerSample", "8");
        set("channels", "1");
        set("initialSilence", "2000");
        set("prefixFileNamesWithSideNumber", "true");
        set("sideLength", "10");
        set("sideReserveSeconds", "300");
        set("numberOutputFiles", "true");
        set("maxTasks", "1");
        set("postProcessingCommand", "gzip -k");
        AbstractPlayListItem a = monolithic("a");
        AbstractPlayListItem b = monolithic("b");
        a.outFile = dir.resolve("a.snd").toString();
        b.outFile = dir.resolve("b.snd").toString();
        WaveOutput.processPlaylistItems(new ArrayList<>(List.of(a, b)).iterator(), new javax.swing.JComponent[0], new ZenvavelStatus(), true, false);
        // The expected names combine a side prefix, a running number and the output base name,
        // with .wav in place of .snd. The second item is expected on side 01, and gzip -k is
        // expected to leave 000_a.wav.gz.
        assertTrue(Files.exists(dir.resolve("s00_000_a.wav")));
        assertTrue(Files.exists(dir.resolve("s01_001_b.wav")));
        assertTrue(Files.exists(dir.resolve("000_a.wav.gz")));
        assertFalse(Files.exists(dir.resolve("a.snd")));

        set("autoRenameToWAV", "false");
        set("prefixFileNamesWithSideNumber", "false");
        set("numberOutputFiles", "false");
        // This run passes false where the first passed true; the test expects the .snd name to be
        // kept and no compressed copy.
        WaveOutput.processPlaylistItems(new ArrayList<>(List.of(a)).iterator(), new javax.swing.JComponent[0], new ZenvavelStatus(), false, false);
        assertTrue(Files.exists(dir.resolve("a.snd")));
        assertFalse(Files.exists(dir.resolve("a.snd.gz")));
    }

    /**
     * Reads an 8-bit mono WAVE back into pulse and silence instructions, one a half-wave.
     */
    private static int[] halfWaves(byte[] wav) {
        ArrayList<Integer> ins = new ArrayList<>();
        int sign = 0;
        int length = 0;
        for (int i = 44; i <= wav.length; i++) {
            // 8-bit samples are unsigned around 128, so the sign of value − 128 splits the stream.
            // The position just past the end gets 2, a value no sample can produce, which flushes
            // the last run.
            int v = i < wav.length ? Integer.signum((wav[i] & 0xFF) - 128) : 2;
            if (v != sign && length > 0) {
                // Each run of one sign becomes one instruction: silent runs carry OP_SILENCE in
                // the top bits and other runs are plain lengths. Five samples above 128 followed
                // by three at 128 give 5, then OP_SILENCE << 28 | 3.
                ins.add(sign == 0 ? PulseEncoder.OP_SILENCE << 28 | length : length);
                length = 0;
            }
            sign = v;
            length++;
        }
        return ins.stream().mapToInt(Integer::intValue).toArray();
    }

    @Test
    void everyPluginConvertsEachConversionType() throws Exception {
        set("samplerate", "22050");
        set("bitsPerSample", "8");
        set("channels", "1");
        // 8-bit mono at 22050 Hz is the only format halfWaves can read back.
        ArrayList<AbstractPlayListItem> items = AllItems.make(dir);
        WaveOutput.processPlaylistItems(items.iterator(), new javax.swing.JComponent[0], new ZenvavelStatus(), false, false);
        // The blocks each conversion records, in the order of AllItems.make
        int[] blocks = {2, 12, 7, 2, 2, 4, 2, 12, 7, 2, 2, 4, 6, 7, 7, 7, 7, 6, 6, 2, 2, 7, 7, 2, 7, 2, 3, 6, 12, 7, 12, 6, 0};
        // The counts match AllItems.make one to one, so an item added there needs an entry here,
        // or this check fails.
        assertEquals(blocks.length, items.size());
        for (int i = 0; i < blocks.length; i++) {
            AbstractPlayListItem item = items.get(i);
            int[] ins = halfWaves(Files.readAllBytes(Path.of(item.outFile)));
            // Pilot tones are counted with the pulses each item was converted with; the tape image
            // item, converted with the empty crate, expects 0.
            assertEquals(blocks[i], PulseEncoderTest.countPilotTones(ins, item.pulses, 22050), item.toString());
        }
    }
}
