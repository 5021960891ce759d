package zenvavel.plugin.gbrambit;

import java.io.ByteArrayOutputStream;

import javax.swing.JPanel;

import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2Binary;
import zenvavel.generator.PulseEncoder;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.InOutProvider;
import zenvavel.plugin.SimplePlaylistItem;
import zenvavel.plugin.plturbo.PlTurboPluginPanel;

/**
 * Rambit Turbo Tape: the binary is recorded in parts that end after each INIT segment, each part
 * one block of the identification byte and its segments (start, end, bytes); the first block
 * carries the loader in front of its segments.
 */
public class GBRambitPlugin extends AbstractPlugin {

    private final PlTurboPluginPanel panel;

    /**
     * Creates the plugin.
     */
    public GBRambitPlugin() {
        super("Rambit Turbo Tape", "GB", 10);
        panel = new PlTurboPluginPanel(this);
        binaryConvertors = new BinaryConvertor[]{new GBRambitSegmentedBinaryConvertor(this)};
    }

    @Override
    public JPanel getItemPanel() {
        return panel;
    }

    @Override
    public void setIOProvider(InOutProvider provider) {
        panel.setIOProvider(provider);
    }

    @Override
    public void fillPanel(AbstractPlayListItem item) {
        panel.fill((SimplePlaylistItem) item);
    }

    @Override
    public void resetPanel() {
        panel.clear();
    }

    @Override
    public String validateItemOnPanel() {
        return panel.verify();
    }

    @Override
    public AbstractPlayListItem getItemFromPanel() {
        SimplePlaylistItem r = panel.getRecord();
        GBRambitPlaylistItem item = new GBRambitPlaylistItem(r.inFile, r.outFile, r.pulses, r.fname, GBRambitPlaylistItem.CV_SEGMENTED, r.silenceList, 0, 176, 0);
        item.pluginClass = Zenvavel.pluginManager.getPluginClassName(this);
        return item;
    }

    @Override
    public int[] convertItem(AbstractPlayListItem api, int sampleRate) throws Exception {
        GBRambitPlaylistItem item = (GBRambitPlaylistItem) api;
        PulseEncoder enc = new PulseEncoder(item.pulses, sampleRate);
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        part.write(item.idByte);
        part.write(getLoader("rambit"));
        int init = 0;
        for (DOS2Binary.Segment s : analyze(item.inFile).getSegments()) {
            part.write(getHeader(0, "", 0, s.start, s.end), 1, 4);
            part.write(s.data);
            if (s.initAddress >= 0) {
                enc.addBlock(part.toByteArray());
                enc.addSilence(item.silenceList.getSeconds(init++));
                part.reset();
                part.write(item.idByte);
            }
        }
        enc.addBlock(part.toByteArray());
        return enc.getInstructions();
    }
}
