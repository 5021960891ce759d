package zenvavel.plugin;

/**
 * Creates the name written in a tape header from a file name.
 */
public interface NameCreationProvider {

    /**
     * Creates a tape name of the plugin's usual length.
     *
     * @param fileName file name without a folder
     * @return tape name
     */
    String createFileName(String fileName);

    /**
     * Creates a tape name: the file name without its extension, in upper case, cut to the length.
     * For example "game.xex" gives "GAME".
     *
     * @param fileName file name without a folder
     * @param maxLength greatest length of the name
     * @return tape name
     */
    default String createFileName(String fileName, int maxLength) {
        // With dot > 0 a name that starts with its only dot keeps it: ".cas" gives ".CAS", while
        // "a.b.xex" gives "A.B".
        int dot = fileName.lastIndexOf('.');
        String name = (dot > 0 ? fileName.substring(0, dot) : fileName).toUpperCase();
        // Cut only when longer: "LONGNAME" with a length of 4 gives "LONG".
        return name.length() > maxLength ? name.substring(0, maxLength) : name;
    }
}
