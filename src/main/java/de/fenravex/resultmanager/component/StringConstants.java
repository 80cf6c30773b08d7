package de.fenravex.resultmanager.component;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.ResourceBundle;

/**
 * <code>StringConstants</code> provides string constants to centralize the constant values
 * of the text values in this application.
 */
public class StringConstants {
    
    /**
     * The ResourceBundle for the string constants.
     */
    private static final ResourceBundle stringConstants
            = ResourceBundle.getBundle(StringConstants.class.getName());
    
    /**
     * The string constants keys.
     */
    private static final Collection<String> keys = new HashSet<>(Collections.list(stringConstants.getKeys()));
    
    /**
     * Hide the constructor.
     */
    private StringConstants() {
    }

    /**
     * Returns the constant string instance for the specified key.
     * 
     * @param key the key for the string constant.
     * @return the constant string for the specified key.
     */
    public static String get(String key) {

        // getString throws MissingResourceException for an unknown key; use contains first when a
        // key is optional.
        return stringConstants.getString(key);
    }

    /**
     * Returns the constant string instance for the specified key and
     * inserts the specified string.
     * 
     * @param key the key for the string constant.
     * @param insertString the string to insert into the string constant.
     * @return the constant string for the specified key.
     */
    public static String get(String key, String insertString) {

        return get(key, new String[] { insertString });
    }
    
    /**
     * Returns the constant string instance for the specified key and
     * inserts the specified strings.
     * 
     * @param key the key for the string constant.
     * @param insertStrings the strings to insert.
     * @return the constant string for the specified key.
     */
    public static String get(String key, String[] insertStrings) {

        // MessageFormat fills {0}, {1}, … in order and treats single quotes in the bundle text as
        // quoting. The cast passes the strings as the argument array itself.
        return MessageFormat.format(get(key), (Object[]) insertStrings);
    }
    
    /**
     * Returns whether this key is contained in the constants.
     * 
     * @param key the key of the string constant.
     * @return whether this key is contained in the constants.
     */
    public static boolean contains(String key) {
        
        // The key set is read once when the class loads.
        return keys.contains(key);
    }
}
