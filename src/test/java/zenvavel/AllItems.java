/*
 * Builds, for the tests, one playlist item per plugin and per conversion variant, from small input
 * files generated in a temporary folder. make creates the shared inputs once and adds items
 * through add, which sets each item's plugin class name. It then gives every item its own numbered
 * output file, a common silence list and, where no pulses were set, the first pulse set of its
 * plugin, and checks validate. The loops fix the order of the returned list, and tests that pair
 * results with items by index depend on that order.
 */
package zenvavel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.Plugin;
import zenvavel.plugin.SimplePlaylistItem;
import zenvavel.plugin.cskblock.KBlockPlayListItem;
import zenvavel.plugin.csturbo.CsTurboPlaylistItem;
import zenvavel.plugin.gbrambit.GBRambitPlaylistItem;
import zenvavel.plugin.omicron.OmicronTurboPlaylistItem;
import zenvavel.plugin.plturbo.PlASTPlaylistItem;
import zenvavel.plugin.plturbo.PlHardTurboPlaylistItem;
import zenvavel.plugin.plturbo.PlLowerSilesianTurbo2000PlaylistItem;
import zenvavel.plugin.plturbo.PlTurboROMPlaylistItem;

/**
 * An item of every plugin and every conversion type, on input files made for them.
 */
public final class AllItems {

    private AllItems() {
    }

    /**
     * A CAS image of a FUJI chunk, a baud chunk and two short standard records of 5 bytes.
     */
    public static Path casImage(Path dir) throws Exception {
        // Each record is 132 bytes: three fixed leading bytes, bytes 3 to 129 holding their own
        // index, byte 130 overwritten with 5 and byte 131 left at 0.
        byte[] record = new byte[132];
        record[0] = 0x55;
        record[1] = 0x55;
        record[2] = (byte) 0xFA;
        for (int i = 3; i < 131; i++) {
            record[i] = (byte) i;
        }
        record[130] = 5;
        // Chunks start with a four-letter tag and four further bytes.
        byte[] header = {'F', 'U', 'J', 'I', 0, 0, 0, 0, 'b', 'a', 'u', 'd', 0, 0, 0x58, 0x02};
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        bos.write(header);
        for (int i = 0; i < 2; i++) {
            // The cast stores 132 as a single unsigned byte, matching record.length, so each data
            // chunk's length byte agrees with the record written after it.
            bos.write(new byte[]{'d', 'a', 't', 'a', (byte) 132, 0, (byte) 0xF4, 0x01});
            bos.write(record);
        }
        // Files.write with default options creates or overwrites image.cas in the folder and
        // returns its path.
        return Files.write(dir.resolve("image.cas"), bos.toByteArray());
    }

    private static void add(ArrayList<AbstractPlayListItem> items, String plugin, AbstractPlayListItem item) {
        // Plugin names are given relative to zenvavel.plugin, so "csturbo.Turbo2000Plugin" becomes
        // zenvavel.plugin.csturbo.Turbo2000Plugin.
        item.pluginClass = "zenvavel.plugin." + plugin;
        items.add(item);
    }

    /**
     * Makes the items; their output files are out_N.wav in the folder.
     */
    public static ArrayList<AbstractPlayListItem> make(Path dir) throws Exception {
        String mono = TestFiles.oneSegmentWithRun(dir).toString();
        String inits = TestFiles.twoInits(dir).toString();
        String cas = casImage(dir).toString();
        ArrayList<AbstractPlayListItem> items = new ArrayList<>();
        for (String cs : new String[]{"csturbo.Turbo2000Plugin", "csturbo.SuperTurboPlugin"}) {
            for (int cv = 0; cv <= 5; cv++) {
                // Conversion 0 takes the mono input, and conversions 1 to 5 take the inits input.
                add(items, cs, new CsTurboPlaylistItem(cv == 0 ? mono : inits, "", null, "4", "CS" + cv, "1024", "1024", "0", cv, null, 0));
            }
        }
        for (int loader = 0; loader <= 4; loader++) {
            add(items, "cskblock.KBlockPlugin", new KBlockPlayListItem(inits, "", null, "KB", null, loader));
        }
        for (int cv = 0; cv <= 2; cv++) {
            add(items, "omicron.OmicronTurboPlugin", new OmicronTurboPlaylistItem(inits, "", null, "OM", cv, null));
            add(items, "plturbo.PlASTPlugin", new PlASTPlaylistItem(inits, "", null, "AST", cv, null));
            add(items, "plturbo.PlTurboROMPlugin", new PlTurboROMPlaylistItem(cv == 0 ? mono : inits, "", null, "ROM", cv, null));
        }
        add(items, "gbrambit.GBRambitPlugin", new GBRambitPlaylistItem(inits, "", null, "RB", GBRambitPlaylistItem.CV_SEGMENTED, null, 0, 176, 0));
        for (int cv = 0; cv <= 1; cv++) {
            add(items, "plturbo.PlLowerSilesianTurbo2000Plugin", new PlLowerSilesianTurbo2000PlaylistItem(inits, "", null, "LST", cv, null));
            add(items, "plturbo.PlHardTurboPlugin", new PlHardTurboPlaylistItem(inits, "", null, "HT", cv, null));
        }
        add(items, "plturbo.PlTurboPlugin", new SimplePlaylistItem(inits, "", null, "TURBO", null));
        // The tape image item is the only one built here with pulses already set, to the empty
        // crate, so the fill-in below leaves it as it is.
        add(items, "TapeImagePlugin", new SimplePlaylistItem(cas, "", FullPulseCrate.getEmpty(), "", null));
        for (int i = 0; i < items.size(); i++) {
            AbstractPlayListItem item = items.get(i);
            // Output names follow list position; with the 33 items built above, out_0.wav belongs
            // to the first Turbo 2000 item and out_32.wav to the tape image.
            item.outFile = dir.resolve("out_" + i + ".wav").toString();
            item.silenceList = SilenceList.createFromString("1,2P");
            if (item.pulses == null) {
                Plugin p = Zenvavel.pluginManager.getPlugin(item.pluginClass);
                // Uses the first pulse set the pulse cache holds for the item's plugin.
                item.pulses = Zenvavel.pulseCache.getPulsesForPlugin(p)[0];
            }
            // An item that fails validation means the test data itself is wrong, so setup stops
            // with an AssertionError.
            if (!item.validate()) {
                throw new AssertionError("invalid " + item);
            }
        }
        return items;
    }
}
