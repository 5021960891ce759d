package zenvavel.plugin.gbrambit;

import java.io.ByteArrayOutputStream;

import zenvavel.dtb.DOS2Binary;
import zenvavel.generator.PulseEncoder;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.ChoicePluginPanel;

/**
 * Rambit Turbo Tape: the binary is recorded in parts that end after each INIT segment, each part
 * one block of the identification byte and its segments (start, end, bytes); the first block
 * carries the loader in front of its segments.
 */
public class GBRambitPlugin extends AbstractPlugin<GBRambitPlaylistItem> {

    /**
     * Creates the plugin.
     */
    public GBRambitPlugin() {
        super("Rambit Turbo Tape", "GB", 10);
        // The choice is ignored: every new item is segmented, with loader 0, identification byte
        // 176 and no special flags.
        panel = new ChoicePluginPanel<>(this, "Conversion:", new String[]{"Segmented binary"},
                (in, out, speed, name, choice, silences) -> new GBRambitPlaylistItem(in, out, speed, name, GBRambitPlaylistItem.CV_SEGMENTED, silences, 0, 176, 0),
                i -> i.fname, i -> 0);
        binaryConvertors = new BinaryConvertor[]{new GBRambitSegmentedBinaryConvertor(this)};
    }

    @Override
    protected void convert(GBRambitPlaylistItem item, PulseEncoder enc) throws Exception {
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        part.write(item.idByte);
        // Only the first part carries the loader.
        part.write(getLoader("rambit"));
        int init = 0;
        for (DOS2Binary.Segment s : analyze(item.inFile).getSegments()) {
            // Only four header bytes, from index 1, are written: the segment's start and end, as
            // the class description gives them.
            part.write(getHeader(0, "", 0, s.start, s.end), 1, 4);
            part.write(s.data);
            // An INIT segment closes the part. The n-th closed part is followed by the n-th
            // silence of the list.
            if (s.initAddress >= 0) {
                enc.addBlock(part.toByteArray());
                enc.addSilence(item.silenceList.getSeconds(init++));
                part.reset();
                // Later parts start with the identification byte but no loader.
                part.write(item.idByte);
            }
        }
        // The last part is always recorded. If the last segment has an INIT address, this block
        // holds only the identification byte.
        enc.addBlock(part.toByteArray());
    }
}
