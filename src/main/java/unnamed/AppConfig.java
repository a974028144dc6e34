/*
 * Creates one shared AppConfig on the first getInstance call, and its constructor fills three
 * static keys from a ContactCodeBuilder. The static getters return null until getInstance has run
 * at least once.
 */
package unnamed;

public class AppConfig {

    private static AppConfig instance;
    private static String firstKey;
    private static String secondKey;
    private static String thirdKey;

    private AppConfig() {
        ContactCodeBuilder codeBuilder = new ContactCodeBuilder();
        firstKey = codeBuilder.getIdCode();
        secondKey = codeBuilder.getCheckCode();
        thirdKey = codeBuilder.getAccountKey();
    }

    // single instance
    public static AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }

    public static String getFirstKey() {
        return firstKey;
    }
    public static String getSecondKey() { return secondKey; }
    public static String getThirdKey() { return thirdKey; }

}
