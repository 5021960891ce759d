package zenvavel.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.swing.JPanel;

import zenvavel.SilenceList;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2Binary;
import zenvavel.dtb.DOS2BinaryException;
import zenvavel.generator.PulseEncoder;
import zenvavel.playlist.AbstractPlayListItem;

/**
 * What the plugins share: name, country, tape name length, options panel, convertors, and the
 * making of the blocks they record.
 *
 * @param <T> the plugin's item type
 */
public abstract class AbstractPlugin<T extends AbstractPlayListItem> implements Plugin, NameCreationProvider {

    private final String name;
    private final String country;
    private final int nameLength;
    /**
     * Options panel.
     */
    protected ItemPanel<T> panel;
    /**
     * Convertors of DOS 2 binaries.
     */
    protected BinaryConvertor[] binaryConvertors = new BinaryConvertor[0];
    /**
     * Convertors of tape images.
     */
    protected TapeImageConvertor[] tapeImageConvertors = new TapeImageConvertor[0];

    /**
     * Creates the plugin.
     *
     * @param name name shown in the plugin list
     * @param country country code
     * @param nameLength length of the names in its tape headers
     */
    protected AbstractPlugin(String name, String country, int nameLength) {
        this.name = name;
        this.country = country;
        this.nameLength = nameLength;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public String createFileName(String fileName) {
        return createFileName(fileName, nameLength);
    }

    @Override
    public JPanel getItemPanel() {
        // The panel must be a JPanel subclass, or this cast throws.
        return (JPanel) panel;
    }

    @Override
    public void setIOProvider(InOutProvider provider) {
        panel.setIOProvider(provider);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void fillPanel(AbstractPlayListItem item) {
        panel.fill((T) item);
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
        T item = panel.getRecord();
        // Stamps the item with this plugin's class name, the same key PulseCache looks speeds up
        // by.
        item.pluginClass = Zenvavel.pluginManager.getPluginClassName(this);
        return item;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int[] convertItem(AbstractPlayListItem item, int sampleRate) throws Exception {
        // Unchecked cast: erasure defers a wrong item type to a ClassCastException once convert
        // receives it.
        T it = (T) item;
        // A new encoder per item, so carried fractions and sample counts start at zero; it encodes
        // with the item's own pulses.
        PulseEncoder enc = new PulseEncoder(item.pulses, sampleRate);
        convert(it, enc);
        return enc.getInstructions();
    }

    /**
     * Records an item.
     *
     * @param item the item
     * @param enc encoder at the item's pulses
     * @throws Exception when the item cannot be converted
     */
    protected abstract void convert(T item, PulseEncoder enc) throws Exception;

    @Override
    public boolean isUsingAlternateFileChooser() {
        return false;
    }

    @Override
    public BinaryConvertor[] getBinaryConvertors() {
        return binaryConvertors;
    }

    @Override
    public TapeImageConvertor[] getTapeImageConvertors() {
        return tapeImageConvertors;
    }

    /**
     * Reads and analyses a binary file.
     *
     * @param file binary file
     * @return analysed binary
     * @throws IOException when the file cannot be read
     * @throws DOS2BinaryException when it is not a binary file
     */
    protected static DOS2Binary analyze(String file) throws IOException, DOS2BinaryException {
        DOS2Binary bin = new DOS2Binary(file);
        bin.analyzeFromFile();
        return bin;
    }

    /**
     * Reads a binary loader from the resources.
     *
     * @param loaderName name of the loader file without its extension
     * @return the loader's bytes
     * @throws IOException when it cannot be read
     */
    protected static byte[] getLoader(String loaderName) throws IOException {
        try (InputStream is = AbstractPlugin.class.getResourceAsStream("/zenvavel/resources/loaders/" + loaderName + ".bin")) {
            // getResourceAsStream returns null for a missing resource; try-with-resources skips
            // closing a null.
            if (is == null) {
                throw new IOException("Missing binary loader " + loaderName);
            }
            return is.readAllBytes();
        }
    }

    /**
     * Makes a header: an identification byte, the name padded with spaces to the given length,
     * then 16-bit little endian words.
     *
     * @param id identification byte
     * @param fileName name
     * @param length length of the name field
     * @param words words after the name
     * @return header bytes
     */
    protected static byte[] getHeader(int id, String fileName, int length, int... words) {
        byte[] h = new byte[1 + length + 2 * words.length];
        h[0] = (byte) id;
        for (int i = 0; i < length; i++) {
            // Longer names are cut to length; each char keeps only its low 8 bits.
            h[1 + i] = (byte) (i < fileName.length() ? fileName.charAt(i) : ' ');
        }
        for (int i = 0; i < words.length; i++) {
            // Each word keeps its low 16 bits. Example: getHeader(0, "AB", 4, 0x1234) gives 00 41
            // 42 20 20 34 12.
            h[1 + length + 2 * i] = (byte) words[i];
            h[2 + length + 2 * i] = (byte) (words[i] >> 8);
        }
        return h;
    }

    /**
     * Returns bytes with an identification byte in front.
     *
     * @param id identification byte
     * @param data the bytes
     * @return id and bytes
     */
    protected static byte[] prefix(int id, byte[] data) {
        byte[] b = new byte[data.length + 1];
        b[0] = (byte) id;
        System.arraycopy(data, 0, b, 1, data.length);
        return b;
    }

    /**
     * Records each segment as a block of its start, end and bytes, with the silence list's
     * silences after the INIT segments. With a header name, each segment's block is preceded by a
     * header block of that name, the start and the length.
     *
     * @param enc encoder
     * @param bin analysed binary
     * @param silences silences after INIT segments, may be null
     * @param headerName name of the segment headers, or null for none
     * @param nameLength length of the header's name field
     */
    protected static void addSegments(PulseEncoder enc, DOS2Binary bin, SilenceList silences, String headerName, int nameLength) {
        int init = 0;
        for (DOS2Binary.Segment s : bin.getSegments()) {
            if (headerName != null) {
                // Header block: id 0, the name, the start and the data length.
                enc.addBlock(getHeader(0, headerName, nameLength, s.start, s.data.length));
            }
            // Id 0xFF, an empty name field and the start and end words make 5 bytes, so the data
            // is copied to offset 5.
            byte[] block = getHeader(0xFF, "", 0, s.start, s.end);
            block = Arrays.copyOf(block, block.length + s.data.length);
            System.arraycopy(s.data, 0, block, 5, s.data.length);
            enc.addBlock(block);
            // The counter rises only for segments with a non-negative initAddress, so silence i
            // follows the i-th such segment; with no list they get no silence.
            if (s.initAddress >= 0 && silences != null) {
                enc.addSilence(silences.getSeconds(init++));
            }
        }
    }
}
