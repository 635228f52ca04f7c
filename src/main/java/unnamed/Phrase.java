package unnamed;

/** Marker after an entry's fragments: the headword (PRIMARY) or a translation (SECONDARY). */
public final class Phrase {

    public static final int PRIMARY = 0, SECONDARY = 1;

    public int kind;
    public String text;

    public Phrase(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }
}
