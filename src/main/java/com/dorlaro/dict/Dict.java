/*
 * A MIDlet that builds the dictionary application on its first startApp call and then shows the
 * dictionary canvas. initialize reads system properties into device flags, gets the Display, loads
 * Config, and compares the index resources against a stored checksum. It then loads and applies
 * Settings, creates the canvas, starts the Controller thread and initializes the InternetSearcher.
 * Other objects receive this instance and read its public fields, such as display, config, canvas
 * and the device flags. UI text comes from the static strings table, which loadStrings fills by
 * index for one language. Alerts for errors and info go through showError, showInfo and
 * showMessage.
 */
package com.dorlaro.dict;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.InternetSearcher;
import unnamed.TextLine;
import unnamed.Settings;
import unnamed.Config;
import unnamed.LoadException;
import unnamed.TrialCheck;
import unnamed.DictionaryCanvas;
import unnamed.Controller;

/**
 * Main Dict class, it handles midlet operations.
 */
public class Dict extends MIDlet {
	/**
	 * Set only after initialize finishes without a LoadException, so a later startApp call skips
	 * initialization and only shows the canvas again.
	 */
	private boolean started = false;
	public int mode = 1;
	public Controller searcher;
	public InternetSearcher internetSearcher;
	public DictionaryCanvas canvas;
	public Settings settings;
	public Display display;
	public Config config;
	public TrialCheck teacher;
	/**
	 * Device flags derived once in initialize from system properties and the platform string; each
	 * stays false when its property or substring is absent.
	 */
	public boolean siemensImei = false, sk65 = false, nokia = false, sonyEricssonImei = false, nokia9300Series = false, nokiaE61 = false, rimWireless = false;
	/**
	 * Keyboard flags with no assignment in this class; they keep their false defaults unless other
	 * code sets them.
	 */
	public boolean fixedKeyCodes = false, czechKeyboard = false, qwertyKeyboard = false, extendedKeyCodes = false, endAndClearKeys = false;
	/**
	 * Shared UI text table indexed by message number; it is null until loadStrings runs, so any
	 * read before that throws NullPointerException.
	 */
	public static String[] strings;
	
	/**
	 * Replaces the whole table with a fresh 66-slot array, then fills it for language 0, 1 or 2
	 * (the English, Czech and German texts below). Any other id leaves every slot null. Each index
	 * means the same message in every language, so a new message needs an entry in all three cases
	 * and a larger array.
	 */
	public static void loadStrings(byte languageId) {
		// The size must stay above the highest index used (65); assigning index 66 would throw
		// ArrayIndexOutOfBoundsException.
		strings = new String[66];
		switch(languageId) {
		case 0:
			strings[0] = "Trial mode";
			strings[1] = "Registered to:";
			strings[2] = "Reverse";
			strings[3] = "Exit";
			strings[4] = "Settings";
			strings[5] = "Register";
			strings[6] = "About";
			strings[7] = "OK";
			strings[8] = "Back";
			strings[9] = "translations in database";
			strings[10] = "LIVE Dictionary is a COMMERCIAL APPLICATION - NO FREEWARE!\nFull version of this application can be obtained only on www.vendor.example\n";
			strings[16] = "Registration";
			strings[17] = "Please obtain your registration number from www.vendor.example\nIf you already have the number, choose \"Register\" from the menu and then enter the number.";
			
			// Indices 11 to 15 are set after 16 and 17; only the index matters, not the order of
			// assignment.
			strings[11] = "Enter reg. number:";
			strings[12] = "Registered";
			strings[13] = "Dictionary has been successfully registered. Thank you.";
			strings[14] = "Not registered";
			strings[15] = "Bad registration number. You can buy this dictionary on www.vendor.example";
			strings[18] = "Not found";
			strings[19] = "In trial mode you can search only for words beginning with 'A' to 'E'";
			strings[20] = "Please restart the dictionary to apply the changes.";
			strings[21] = "Settings";
			strings[22] = "Language";
			strings[23] = "Font size";
			strings[24] = "Small";
			strings[25] = "Medium";
			strings[26] = "Large";
			strings[27] = "German article";
			strings[28] = "None";
			strings[29] = "Short (r,e,s)";
			strings[30] = "Full (der,die,das)";
			strings[33] = "Immediate search";
			strings[34] = "Yes";
			strings[35] = "No";
			strings[36] = "Input mode";
			strings[37] = "Direct";
			strings[38] = "Text box";
			strings[31] = "Help";
			strings[32] = "This dictionary is easy to use. The words are being searched as you type.\nYou can delete letters using the 'c' key, if your mobile has one, or using left arrow on joystick.\nTip 1: If you hold the key for deleting, the whole word will be erased.\nTip 2: If the searching is slow, disable the \"Immediate search\" mode in settings. Then you have to press joystick to start searching.\nTip 3: You can scroll the results using arrows up and down.\nTip 4: To add a word to LIVE Teacher, long press star (*)Tip 5: For older mobiles, which have a non-standard keypad, you can use star (*) for deleting and pound (#) for scrolling.";
			strings[39] = "Press joystick to search";
			strings[40] = "Search";
			strings[41] = "Searched phrase";
			strings[42] = "Keypad layout";
			strings[43] = "Standard";
			strings[44] = "Switch Y and Z";
			strings[45] = "BlackBerry keypad";
			strings[46] = "Wide (Handheld)";
			strings[47] = "Narrow (Phone)";
			strings[48] = "You can customize the keypad of your BlackBerry device in dictionary Menu->Settings";
			strings[49] = "Internet search";
			strings[50] = "Internet connection error: ";
			strings[51] = "You have forbidden the internet connection. Please allow it next time to enable dictionary search over the internet. You may need to restart the dictionary to do this.";
			strings[52] = "Firstly enter a word, which you want to find, to the search box. Only after that choose the \"Internet search\".";
			strings[53] = "Result of internet search";
			strings[54] = "To LIVE Teacher";
			strings[55] = "Run LIVE Teacher";
			strings[56] = "Adding to LIVE Teacher";
			strings[57] = " as first";
			strings[58] = "Don't change";
			strings[59] = "You haven't purchased internet searching yet, so you can search over the internet only for words beginning with 'A' to 'E'";
			strings[60] = "Version: ";
			strings[61] = "Add-ons: ";
			strings[62] = "Pronunciation";
			strings[63] = "none";
			strings[64] = "First find a word in the dictionary. When a word is on the display, you can add it to LIVE Teacher.";
			strings[65] = "LIVE Teacher is not compiled in this .jar file.";
			break;
			
		// Same index layout as case 0, so code reading strings[n] gets the matching message
		// whichever language was loaded.
		case 1:
			strings[0] = "Zkušební režim";
			strings[1] = "Uživatel:";
			strings[2] = "Otočit";
			strings[3] = "Konec";
			strings[4] = "Nastavení";
			strings[5] = "Registrovat";
			strings[6] = "O aplikaci";
			strings[7] = "OK";
			strings[8] = "Zpět";
			strings[9] = "překladů v databázi";
			strings[10] = "LIVE Dictionary je KOMERČNÍ APLIKACE - ŽÁDNÝ FREEWARE!\nPlnou verzi této aplikace lze zakoupit na www.vendor.example\n";
			strings[16] = "Registrace";
			strings[17] = "Kupte si tento slovník na www.vendor.example\nPokud již máte registrační číslo, zvolte nyní v menu položku \"Registrovat\" a poté číslo zadejte.";
			
			strings[11] = "Vložte reg. číslo:";
			strings[12] = "Registrováno";
			strings[13] = "Slovník byl úspěšně zaregistrován. Děkujeme Vám.";
			strings[14] = "Nezaregistrováno";
			strings[15] = "Špatné registrační číslo. Tento slovník můžete zakoupit na www.vendor.example";
			strings[18] = "Nenalezeno";
			strings[19] = "Ve zkušebním režimu lze vyhledávat pouze slova začínající na 'A' až 'E'";
			strings[20] = "Pro použití změn restartujte prosím slovník.";
			strings[21] = "Nastavení";
			strings[22] = "Jazyk";
			strings[23] = "Velikost písma";
			strings[24] = "Malé";
			strings[25] = "Střední";
			strings[26] = "Velké";
			strings[27] = "Německý člen";
			strings[28] = "Žádný";
			strings[29] = "Krátký (r,e,s)";
			strings[30] = "Plný (der,die,das)";
			strings[33] = "Okamžité hledání";
			strings[34] = "Ano";
			strings[35] = "Ne";
			strings[36] = "Typ vstupu";
			strings[37] = "Přímý";
			strings[38] = "Text box";
			strings[31] = "Nápověda";
			strings[32] = "Ovládání slovníku je snadné. Slova jsou vyhledávána během psaní.\nMazat písmena lze pomocí klávesy 'c', pokud ji váš telefon má, nebo pomocí šipky doleva.\nTip 1: Pokud klávesu pro mazání podržíte, smaže se celé slovo.\nTip 2: Pokud je vyhledávání pomalé, zakažte v nastavení volbu \"Okamžité hledání\". Potom budete muset každé hledání zahájit stiskem joysticku.\nTip 3: Šipkami nahoru a dolů můžete listovat ve výsledcích hledání.\nTip 4: Pro přidání slova do LIVE Teacher podržte hvězdičku (*).\nTip 5: U starších telefonů, které mají nestandardní klávesnici, lze použít hvězdičku (*) pro mazání a mřížku (#) pro listování ve výsledcích.\n";
			strings[39] = "Pro hledání stiskněte joystick";
			strings[40] = "Hledat";
			strings[41] = "Hledaná fráze";
			strings[42] = "Rozložení kláves";
			strings[43] = "Standardní";
			strings[44] = "Zaměnit Y za Z";
			strings[45] = "Klávesnice BlackBerry";
			strings[46] = "Široká (Handheld)";
			strings[47] = "Úzká (Telefon)";
			strings[48] = "Klávesnici Vašeho BlackBerry můžete nastavit v menu slovníku, položka nastavení.";
			strings[49] = "Hledat přes internet";
			strings[50] = "Chyba připojení k internetu: ";
			strings[51] = "Zakázali jste připojení k internetu. Abyste mohli dohledávat slovíčka přes internet, musíte jej povolit. K tomu možná budete muset slovník spustit znovu.";
			strings[52] = "Nejdříve vepište do vyhledávacího políčka text, který chcete vyhledat. Až potom vyberte tuto položku.";
			strings[53] = "Výsledek hledání přes internet";
			strings[54] = "Do LIVE Teacher";
			strings[55] = "Spustit LIVE Teacher";
			strings[56] = "Přidávání do LIVE Teacher";
			strings[57] = " jako první";
			strings[58] = "Neměnit";
			strings[59] = "Zatím jste nezakoupili registrační číslo pro internetové vyhledávání, takže přes internet můžete vyhledávat jen slova začínající písmeny 'A' až 'E'";
			strings[60] = "Verze: ";
			strings[61] = "Doplňky: ";
			strings[62] = "Výslovnost";
			strings[63] = "žádné";
			strings[64] = "Nejdříve vyhledejte ve slovníku nějaké slovo. Jakmile bude zobrazeno, můžete jej přidat do LIVE Teacheru.";
			strings[65] = "LIVE Teacher není v tomto .jar souboru přibalen.";
			break;
			
		case 2:
			strings[0] = "Probemodus";
			strings[1] = "Benutzer:";
			strings[2] = "Wenden";
			strings[3] = "Beenden";
			strings[4] = "Einstellungen";
			strings[5] = "Registrieren";
			strings[6] = "Informationen";
			strings[7] = "OK";
			strings[8] = "Zurück";
			strings[9] = "Übersetzungen in der Datenbank";
			strings[10] = "LIVE Dictionary ist KOMMERZIELLE SOFTWARE - KEINE FREEWARE!\n Die Vollversion können unter www.vendor.example kaufen.\n";
			strings[16] = "Registrierung";
			strings[17] = "Kaufen Sie dieses Wörterbuch unter www.vendor.example\nFalls Sie die Registrierungsnummer bereits haben, wählen Sie jetzt \"Registrieren\" im Menu und geben Sie die Nummer ein.";
			
			strings[11] = "Reg. Nummer eingeben:";
			strings[12] = "Registriert";
			strings[13] = "Wörterbuch wurde registriert. Danke schön.";
			strings[14] = "Nicht registriert";
			strings[15] = "Falsche Registrierungsnummer. Dieses Wörterbuch können Sie unter www.vendor.example kaufen.";
			strings[18] = "Nicht gefunden";
			strings[19] = "Im Probemodus können Sie nur solche Wörter suchen, die mit 'A' bis 'E' beginnen.";
			strings[20] = "Um die Änderungen zu verwenden starten Sie das Wörterbuch bitte neu.";
			strings[21] = "Einstellungen";
			strings[22] = "Sprache";
			strings[23] = "Font Größe";
			strings[24] = "Klein";
			strings[25] = "Mittel";
			strings[26] = "Groß";
			strings[27] = "Deutscher Artikel";
			strings[28] = "Kein";
			strings[29] = "Kurz (r,e,s)";
			strings[30] = "Voll (der,die,das)";
			strings[33] = "Sofortige Suche";
			strings[34] = "Ja";
			strings[35] = "Nein";
			strings[36] = "Input Methode";
			strings[37] = "Direkt";
			strings[38] = "Text box";
			strings[31] = "Hilfe";
			strings[32] = "Das Wörterbuch ist einfach zu verwenden. Die Wörter werden während des Schreibens aufgesucht.\nDie Buchstaben können Sie mit der Taste 'c' löschen. Falls Ihr Handy keine 'c' Taste hat, können Sie zum Löschen auch die den Pfeil links verwenden.\nTip 1: Wenn Sie die Taste fürs Löschen länger halten, wird das ganze Wort gelöscht.\nTip 2: Falls das Suchen zu langsam ist, verbieten Sie die Wahl \"Sofortige Suche\" in den Einstellungen. Dann müssen Sie jede Suche mit dem Joystick bestätigen.\nTip 3: Mit den Pfeilen oben und unten können Sie weitere Übersetzungen sehen.\nTip 4: Um ein wort ins LIVE Teacher zu kopieren, drücken Sie länger den Stern (*).\nTip 5: Bei den älteren Handys, die keine Standardtastatur haben, verwenden sie den Stern (*) für Löschen, und die Rautetaste (#) für das Blättern in den Resultaten.";
			strings[39] = "Joystick für Suche drücken";
			strings[40] = "Suchen";
			strings[41] = "Gesuchte Phrase";
			strings[42] = "Tastenbelegung";
			strings[43] = "Standard";
			strings[44] = "Wechseln Y und Z";
			strings[45] = "BlackBerry Tastatur";
			strings[46] = "Breite (Handheld)";
			strings[47] = "Enge (Handy)";
			strings[48] = "Die Tastatur Ihres BlackBerry können Sie im Menu unter Einstellungen anpassen.";
			strings[49] = "Suchen im Internet";
			strings[50] = "Internetverbindung Fehler: ";
			strings[51] = "Sie haben die Internetverbindung verboten. Um die Wörter im Internet zu suchen, müssen Sie die Verbindung erlauben.";
			strings[52] = "Zuerst schreiben Sie das Wort, welches Sie nachschlagen wollen. Erst danach verwenden Sie das \"Suchen im Internet\".";
			strings[53] = "Resultat der Internet-Suche";
			strings[54] = "Ins LIVE Teacher";
			strings[55] = "LIVE Teacher starten";
			strings[56] = "Ins LIVE Teacher";
			strings[57] = " als Erste";
			strings[58] = "Nicht ändern";
			strings[59] = "Sie haben die Registrierungsnummer fürs Internet-Suchen noch nicht gekauft, Sie können also im Internet nur die Wörter vom 'A' bis 'E' nachschlagen.";
			strings[60] = "Version: ";
			strings[61] = "Zusätze: ";
			strings[62] = "Aussprache";
			strings[63] = "keine";
			strings[64] = "Zuerst suchen Sie im Wörterbuch ein Wort aus. Wenn das Wort gezeigt wird, können Sie es ins LIVE Teacher zugeben.";
			strings[65] = "LIVE Teacher ist in dieser .jar Datei nicht gepackt.";
			break;
		}
	}
	
	/** 
     * Initializes the application. 
     */
	public final void initialize() throws LoadException {
		// detect phone brands
		siemensImei = System.getProperty("com.siemens.IMEI") != null;
		sonyEricssonImei = System.getProperty("com.sonyericsson.imei") != null;
		String platform;
		// A missing platform property becomes an empty string, so the indexOf checks below return
		// false instead of throwing NullPointerException.
		if((platform = System.getProperty("microedition.platform")) == null)
			platform = "";
		// Either of two model substrings sets this flag; the broader vendor check on the next line
		// is also true for these models.
		nokia9300Series = platform.indexOf("Nokia9300") > -1 ||
						platform.indexOf("Nokia9500") > -1;
		nokia = platform.indexOf("Nokia") > -1;
		nokiaE61 = platform.indexOf("NokiaE61") > -1;
		rimWireless = platform.indexOf("RIM Wireless") > -1;
		// The model check runs only when the IMEI property of that vendor exists; otherwise sk65
		// keeps its false default.
		if(siemensImei) {
			sk65 = platform.indexOf("SK65") > -1;
		}
		// set highest priority for main UI thread
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		// initialize display
		if((display = Display.getDisplay(this)) == null)
			throw new LoadException("Cannot init display");
		// initialize config
		if((config = new Config(this)) == null)
			throw new LoadException("Cannot load config");
		// Must run before the checksum comparison below, which reads config.indexChecksum.
		config.load();
		// the index files must match the checksum stored in the config
		if(config.indexChecksum != checksumResource("/index1.bin") + checksumResource("/index2.bin")) {
			// A mismatch does not stop loading. It only sets a flag on DictionaryCanvas, and
			// startup continues. Setting the flag loads DictionaryCanvas, whose static commands
			// read strings, so the English strings are loaded first.
			loadStrings((byte) 0);
			DictionaryCanvas.antiPiracyNotice = true;
		}
        // initialize settings
        if((settings = new Settings(this)) == null)
			throw new LoadException("Cannot instantiate settings");
		// Settings are loaded first and then applied; the canvas is created after this step, so it
		// is built with the applied settings.
		settings.loadSettings();
		settings.applySettings();
		// initialize dictionary canvas
		if((canvas = new DictionaryCanvas(this)) == null)
			throw new LoadException("Cannot create canvas");
		// Reads strings[12] ("Registered" in English), so the strings table must already be filled
		// at this point.
		if(isValidRegistration(settings.registrationCode))
			canvas.addLine(new TextLine(strings[12]));
		// pre-paint dictionary
		canvas.repaint();
		// initialize searcher
		if((searcher = new Controller(canvas, this)) == null)
			throw new LoadException("Cannot load searcher");
		// The Controller is a thread started only after the canvas exists, because it receives the
		// canvas in its constructor. Its priority is lowered after start, while the UI thread was
		// raised to MAX_PRIORITY above, so UI work runs ahead of the searcher.
		searcher.start();
		searcher.setPriority(Thread.MIN_PRIORITY);
		// initialize internet searcher
		if((internetSearcher = new InternetSearcher(this)) == null)
			throw new LoadException("Cannot load InternetSearcher");
		// Last step. If an earlier step throws LoadException, internetSearcher stays null, which
		// destroyApp checks for.
		internetSearcher.init();
	}
	
	/** 
     * Called after the midlet is initialized, but before any commands could start.
     */
    public void startApp() {
		// The guard stops a second initialization when the MIDlet resumes after pauseApp.
		if(! started) {
			try {
				initialize();
				started = true;
			} catch(LoadException ex) {
				// On failure started stays false, so the canvas is not shown and the next startApp
				// call tries initialize again.
				showError(ex.toString());
			}
		}
		if(started) {
			display.setCurrent(canvas);
		}
	}

	/** 
     * A mandatory midlet method.
     */
    public void destroyApp(boolean unconditional){
		// internetSearcher is null when initialize failed before creating it, so shutdown is
		// called only on an existing instance.
		if(internetSearcher != null)
			internetSearcher.shutdown();
    }
    
    /** 
     * A midlet method that does nothing.
     */
    public void pauseApp(){}

	/** Convenience method */
	public final void showError(String text) {
		Alert alert;
		alert = new Alert("Error", text, null, AlertType.ERROR);
		// With FOREVER the alert stays on screen until the user dismisses it.
		alert.setTimeout(Alert.FOREVER);
		// display is null only if initialize failed before Display.getDisplay. In that case the
		// message goes only to the console line below.
		if(display != null) {
			display.setCurrent(alert);
		}
		System.out.println("LIVE Error: " + text);
	}
	
	/** Convenience method */
	public final void showInfo(String text, Displayable next) {
		Alert alert;
		alert = new Alert("Info", text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		if(display != null) {
			// With a next screen, MIDP switches to it after the alert is dismissed. Without one,
			// the display returns to the screen shown before the alert.
			if(next == null) display.setCurrent(alert);
			else display.setCurrent(alert, next);
		}
	}
	
	/**
	 * Shows an info alert with no follow-up screen, so the current screen comes back after
	 * dismissal.
	 */
	public final void showMessage(String text) {
		showInfo(text, null);
	}
	
	/** Sums the first 128 ints of a resource file. */
	private long checksumResource(String s) throws LoadException {
        try {
			DataInputStream is;
			long value = 0;
			InputStream inputStream = null;
			if((inputStream = (getClass()).getResourceAsStream(s)) == null)
				throw new LoadException("Cannot open InputStream" + s);
			is = new DataInputStream(inputStream);
			// Reads 128 big-endian ints, which is 512 bytes. A resource shorter than that makes
			// readInt throw EOFException, an IOException, which becomes a LoadException below and
			// aborts initialize.
			for(int i = 0; i < 128; i++) {
				value += is.readInt();
			}
			is.close();
			return value;
		} catch(IOException ex) {
			// Wrapping the IOException lets startApp handle read failures through its single
			// LoadException catch.
			throw new LoadException("IOException: " + ex.toString());
		}
    }

    /**
     * Checks a registration string by fixed character positions and a derived code. A null
     * argument throws NullPointerException at the first toLowerCase call, and any length other
     * than 15 returns false at once.
     */
    public static boolean isValidRegistration(String regNumber) {
		int i, sum;
		StringBuffer sb;
		regNumber = regNumber.toLowerCase();
		if(regNumber.length() != 15) return false;
		regNumber = regNumber.toLowerCase();
		// Two pairs of positions must hold equal characters (3 with 7, and 9 with 4). The next
		// check also requires character 9 to be no lower than character 6.
		if(regNumber.charAt(3) != regNumber.charAt(7) || regNumber.charAt(9) != regNumber.charAt(4)) return false;
		if(regNumber.charAt(9) < regNumber.charAt(6)) return false;
		sum = 0;
		// Each of the first six characters adds its offset from '0' plus one. For example, digits
		// 1 to 6 give 2+3+4+5+6+7 = 27.
		for(i = 0; i < 6; i++) {
			sum += (regNumber.charAt(i) - (int)'0') + 1;
		}
		// Sums below 1000 are raised by 4096, so 27 becomes 4123 and sumStr has at least four
		// characters for the loop below to index.
		if(sum < 1000) sum += 4096;
		String sumStr = Integer.toString(sum);
		sb = new StringBuffer();
		// Each of the first four characters of sumStr is offset from 'a'. The characters at
		// positions 10, 11 and 12, weighted 1, 2 and 4, are added to it, and the total is reduced
		// mod 64 and shifted up from '0'.
		for(i = 0; i < 4; i++) {
			sb.append((char)((((sumStr.charAt(i) - 'a') + (regNumber.charAt(10) * 1) + regNumber.charAt(11) * 2 + regNumber.charAt(12) * 4) % 64
				   + '0')));
		}
		// The derived characters are compared with the text that starts at position 5 of the
		// lowercased input.
		if(! sb.toString().equals(regNumber.substring(5, 5 + 5))) return false;
		return true;
	}
	
	/** Convenience method - starts LIVE Teacher once, initializing it in a background thread.
	 */
	public final void startTeacher(final CommandListener listener, final Command command) {
		// Runs only while no teacher exists. Once one is created, later calls do nothing, even if
		// its background init has not finished yet.
		if(teacher == null) {
			// When the teacher is unavailable, the error is shown and teacher stays null, so every
			// later call checks again and shows the same message.
			if(TrialCheck.isNotCompiled()) {
				showError(strings[65]);
				return;
			}
			teacher = new TrialCheck();
			// The display is handed over statically before the init thread starts, so it is in
			// place when init runs.
			TrialCheck.setDisplay(display);
			// Init runs off the calling thread so the UI stays responsive while it works.
			Thread t = new Thread() {
				public void run() {
					try {
						// The teacher instance is keyed by "dict-" plus the dictionary id from
						// config, for example "dict-7" for id 7.
						teacher.init(display, null, canvas, "dict-" + config.dictionaryId);
						// Replays the original command with a null displayable once init succeeds.
						// If the listener calls startTeacher again, teacher is no longer null, so
						// this does not loop.
						listener.commandAction(command, null);
					} catch(Exception ex) {
						// Any init failure, including one thrown by the replayed command, is shown
						// as an error alert from this background thread.
						showError("Teacher init exception: " + ex.toString());
					}
				}
			};
			t.start();
		}
	}
}
