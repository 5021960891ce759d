/*
 * Checked exception whose getMessage returns the message held in its own field.
 */
package zenvavel;

public class ConfigurationException extends Exception {
    String msg = null;
    public ConfigurationException(String msg) {
        this.msg = msg;
    }
    @Override
    public String getMessage() {
        return msg;
    }
}
