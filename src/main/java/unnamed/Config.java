package unnamed;

import com.dorlaro.dict.Dict;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The dictionary's config resource, written by the build beside the index files. */
public final class Config {

    private Dict dict;
    public String dictionaryId, firstLanguage, secondLanguage, editionCode, editionName;
    public boolean hasAudio;
    /** The number of translations. */
    public int version;
    /** The sum of the first 128 ints of both index files. */
    public long indexChecksum;

    public Config(Dict dict) {
        this.dict = dict;
    }

    public final void load() throws LoadException {
        InputStream stream = dict.getClass().getResourceAsStream("/config.bin");
        if (stream == null)
            throw new LoadException("Cannot open /config.bin");
        try {
            DataInputStream in = new DataInputStream(stream);
            dictionaryId = in.readUTF();
            firstLanguage = in.readUTF();
            secondLanguage = in.readUTF();
            editionCode = in.readUTF();
            editionName = in.readUTF();
            hasAudio = in.readBoolean();
            version = in.readInt();
            indexChecksum = in.readLong();
            in.close();
        } catch (IOException ex) {
            throw new LoadException("IOException: " + ex.toString());
        }
    }
}
