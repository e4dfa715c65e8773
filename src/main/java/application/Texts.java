package application;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Texts of the program in two languages, 0 English and 1 Swedish, read from texts0/1.properties.
 */
public class Texts {

	Properties[] p = {new Properties(), new Properties()};
	int lang;

	public Texts() {
		for (int l = 0; l < 2; l++) {
			try (InputStreamReader r = new InputStreamReader(getClass().getResourceAsStream("texts" + l + ".properties"), StandardCharsets.UTF_8)) {
				p[l].load(r);
			}
			catch (Exception e) { e.printStackTrace(); }
		}
	}

	public String get(int nr) {
		return p[lang].getProperty("" + nr);
	}

	public void setLang(int l) {
		lang = l;
	}
}
