import java.applet.Applet;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads the applet's messages (MessagesBundle) for the language and country the applet's
 * parameters lang and country name.
 */
public class I18n {

  public static ResourceBundle getBundle(Applet applet) {
    String lang = applet.getParameter("lang");
    String country = applet.getParameter("country");
    Locale locale = (lang == null) ? Locale.getDefault()
        : new Locale(lang, (country == null) ? "" : country);
    return ResourceBundle.getBundle("MessagesBundle", locale,
        I18n.class.getClassLoader());
  }
}
