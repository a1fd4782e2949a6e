/*
 * Checks BinHexReader against the shipped structure.txt, whose layout the expected strings bear
 * out: a 4-byte decimal id, an 8-byte text name, a 1-byte hex flags field and a data field taking
 * the rest. Most tests run bytes through parse and compare the UTF-8 text with whole expected XML;
 * one test goes through main with temporary files.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class BinHexReaderTest {

	/**
	 * Every non-empty result starts with this, and no whitespace is written between elements.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><packet>";

	/** the XML of PACKET */
	private static final String PACKET_XML = HEAD + "<id>300</id><name>abcdefgh</name><flags>ff</flags><data>0102</data></packet>";

	/** id 300, name "abcdefgh", flags ff, data 01 02 */
	private static final byte[] PACKET = {0, 0, 1, 0x2c, 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', (byte) 0xff, 1, 2};

	/**
	 * Parses the bytes with the shipped structure.txt.
	 * @param bytes input of the packet
	 * @return the XML written
	 */
	private static String parse(byte[] bytes) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		BinHexReader.parse(new ByteArrayInputStream(bytes), os);
		return os.toString("UTF-8");
	}

	@Test
	public void mainWritesTheXmlOfTheInputFile() throws IOException {
		File in = File.createTempFile("source", ".bin");
		File out = File.createTempFile("output", ".xml");
		in.deleteOnExit();
		out.deleteOnExit();
		Files.write(in.toPath(), PACKET);
		BinHexReader.main(new String[] {in.getPath(), out.getPath()});
		assertEquals(PACKET_XML, new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	@Test
	public void parseGivesEveryField() throws IOException {
		assertEquals(PACKET_XML, parse(PACKET));
	}

	@Test
	public void parseReadsPastWhatIsAvailable() throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The first stream yields only the 4 id bytes, so parse must keep reading into the next 11
		// rather than stop at a short read.
		BinHexReader.parse(new SequenceInputStream(new ByteArrayInputStream(PACKET, 0, 4), new ByteArrayInputStream(PACKET, 4, 11)), os);
		assertEquals(PACKET_XML, os.toString("UTF-8"));
	}

	@Test
	public void textFieldMarkupIsEscaped() throws IOException {
		// Only 4 name bytes follow the id, so name takes what is left and the later fields are
		// left out.
		assertEquals(HEAD + "<id>1</id><name>&lt;b&gt;&amp;</name></packet>", parse(new byte[] {0, 0, 0, 1, '<', 'b', '>', '&'}));
	}

	@Test
	public void emptyInputGivesEmptyOutput() throws IOException {
		assertEquals("", parse(new byte[0]));
	}

	@Test
	public void fieldStartingOnTheLastByteTakesIt() throws IOException {
		// 14 bytes leave just 0x01 for data, which then ends the output.
		assertEquals(HEAD + "<id>300</id><name>abcdefgh</name><flags>ff</flags><data>01</data></packet>", parse(Arrays.copyOf(PACKET, 14)));
	}

	@Test
	public void decimalFieldIsUnsigned() throws IOException {
		// 0x80000000 gives 2147483648, not -2147483648.
		assertEquals(HEAD + "<id>2147483648</id></packet>", parse(new byte[] {(byte) 0x80, 0, 0, 0}));
	}
}
