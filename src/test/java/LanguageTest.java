import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Test;

/** getText reads entry 0 of a table in each of its encodings. */
public class LanguageTest {

	private final byte[] loaded = VenusFlyTrap.langData;

	@After
	public void restore() {
		VenusFlyTrap.langData = loaded;
	}

	/** A table of one entry: the encoding, a count, the entry's start and end, then its bytes. */
	static byte[] table(int encoding, byte[] text) {
		byte[] table = new byte[7 + text.length];
		table[0] = (byte) encoding;
		table[1] = 1;
		table[3] = 7;
		table[5] = (byte) table.length;
		System.arraycopy(text, 0, table, 7, text.length);
		return table;
	}

	@Test
	public void eachEncodingTurnsCarriageReturnsIntoLineBreaks() throws Exception {
		VenusFlyTrap.langData = table(0, "Hi\r".getBytes("ISO-8859-1"));
		assertEquals("Hi\n", VenusFlyTrap.getText(0));
		VenusFlyTrap.langData = table(1, "\u00e9t\u00e9\r".getBytes("UTF-16LE"));
		assertEquals("\u00e9t\u00e9\n", VenusFlyTrap.getText(0));
		ByteArrayOutputStream utf = new ByteArrayOutputStream();
		new DataOutputStream(utf).writeUTF("\u00e9t\u00e9\r");
		byte[] modified = utf.toByteArray();
		VenusFlyTrap.langData = table(2, java.util.Arrays.copyOfRange(modified, 2, modified.length));
		assertEquals("\u00e9t\u00e9\n", VenusFlyTrap.getText(0));
		VenusFlyTrap.langData = table(3, new byte[] {'H'});
		assertNull(VenusFlyTrap.getText(0));
	}
}
