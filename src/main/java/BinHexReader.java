import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.LinkedList;

public class BinHexReader {

	/**
	 * A byte is represented by 8 bits where each bit represents an exponent of 2. 
	 * So, a byte can be represented by 2^8 but in hexadecimal it is different.
	 * The hex number system has values from 0 to F. In hex, a byte representation is composed of 
	 * two hex digits, so a byte can be one of 16^2, or 256 values. Hence each hex byte contains 2 hexadecimal symbols.
	 * 
	 * NOTE: 16 = 2^4. So 1 HEX Symbol = 4 bits. The 16 hex symbols are shown below in the hexSymbols array.
	 * 
	 */	
	private static final String[] hexSymbols= {"0", "1", "2", "3","4", "5", "6","7", "8", "9","a", "b", "c","d", "e", "f"};
	
	private static final int BITS_PER_HEX_DIGIT = 4;//Used for bitwise operations
	
	//MetaData
	private static LinkedList<FieldMetaData> metaDataList = new LinkedList<FieldMetaData>();

	/**
	 * 
	 * Returns the two hex digits representing byte b.
	 * 
	 * @param b byte to be converted to string 
	 * @return two-character lowercase hex string for byte b.
	 */
	private static String toHexFromByte(byte b) {
		// A byte is sign-extended to int before the shift, so the mask keeps the index within
		// 0..15. For example, 0xAB becomes 0xFFFFFFAB, and shifting then masking gives 0xA, so the
		// result is "ab".
		byte leftSymbol = (byte) (( b >>> BITS_PER_HEX_DIGIT) & 0xF);
		byte rightSymbol = (byte) (b & 0xF);
		return hexSymbols[leftSymbol] + hexSymbols[rightSymbol];
	}
	
	/**
	 * 
	 * Parses the whole input buffer and outputs the String for whole buffer. For each specific field in the buffer,
	 * it needs to know the field type and the number of bytes. These are retrieved from metaDataList which is
	 * read from structure.txt
	 * 
	 * @param bytes to be read from the input stream
	 * @param bytesRead number of bytes read into the buffer
	 * @return String value for the buffer read from input stream
	 */
	private static String parseData(byte[] bytes, int bytesRead) {
		// An empty buffer yields an empty string with no packet element.
		if(bytes == null || bytes.length == 0) {
			return "";
		}
		StringBuilder hexBuffer = new StringBuilder(bytes.length * 2);
		hexBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><packet>");
		for(int i = 0 ,fieldNumber = 0;i < bytesRead ;fieldNumber++) {
			// Fields are taken by position, so a buffer longer than the listed fields throws
			// IndexOutOfBoundsException.
			FieldMetaData metadata = metaDataList.get(fieldNumber);
			int bytesToRead = metadata.getBytes();
			StringBuffer sb = new StringBuffer();
			//index of the last byte consumed by this field (starts at the byte before the field's first)
			int totalBytesRead = i - 1;
			// A byte count of -1 lets the field take bytes until the end of the buffer is reached.
			for(int k = 0;(k < bytesToRead || bytesToRead==-1) && (totalBytesRead + 1) < bytesRead ;totalBytesRead = i + k, k = k + 1){
				if("A".equals(metadata.getType())){
					// Each byte becomes the character with that code, from 0 to 255.
					sb.append((char)Integer.parseInt((toHexFromByte(bytes[i + k])),16));
				}else if("D".equals(metadata.getType())){
					sb.append(toHexFromByte(bytes[i + k]));
				}else{
					sb.append(toHexFromByte(bytes[i + k]));
				}
			}
			hexBuffer.append("<"+metadata.getName()+">");
			if("A".equals(metadata.getType())){
				// Markup characters are escaped so the text stays the element's content.
				hexBuffer.append(sb.toString().replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"));
			}else if("D".equals(metadata.getType())){
				// The field's bytes are joined as hex and read as one unsigned base 16 number, so
				// 0x01 0x2C becomes "012c", which is 300. An empty field throws NumberFormatException.
				hexBuffer.append(new BigInteger(sb.toString(),16));
			}else{
				hexBuffer.append(sb.toString());
			}
			hexBuffer.append("</"+metadata.getName()+">");
			// The next field starts at the byte after the last one this field consumed.
			i = totalBytesRead + 1;
		}
		hexBuffer.append("</packet>");
		System.out.println(hexBuffer.toString());
		return hexBuffer.toString();
	}

	/**
	 * Reads the metadata from the file structure.txt
	 * @throws IOException
	 */
	private static void readStructure() throws IOException{
		BufferedReader br = null;
		metaDataList.clear();
		try{
			br = new BufferedReader(new  InputStreamReader(BinHexReader.class.getResourceAsStream("structure.txt")));
			String line=null;
			while((line = br.readLine())!=null){
				if(line.trim().equals("") || line.startsWith("##") || line.startsWith("#")) {
					continue;
				}
				// Each line holds the name, byte count and type, separated by tabs. A line with
				// fewer than three columns throws ArrayIndexOutOfBoundsException.
				String[] s = line.split("\t");
				metaDataList.add(new FieldMetaData(s[0],Integer.parseInt(s[1]),s[2]));
			}
		}catch(IOException ioe){
			throw ioe;
		}finally{
			try{if (br != null) br.close();} catch (Exception e) {}
		}
	}
	
	/**
	 * Parses the input stream at is and outputs XML to os output stream.
	 * @param is input stream to be used for parsing.
	 * @param os XML output with field name and field value.
	 * @throws IOException
	 */
	public static void parse(InputStream is, OutputStream os) throws IOException{
		readStructure();
		// The stream is read to its end, as available() may count only part of it.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		is.transferTo(content);
		byte[] bytes = content.toByteArray();
		os.write(parseData(bytes,bytes.length).getBytes("UTF-8"));
		os.flush();
	}

	public static void main(String[] args) throws IOException{
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			fis = new FileInputStream(new File(args.length > 0 ? args[0] : "/users/jdoe/desktop/source.txt"));
			fos = new FileOutputStream(new File(args.length > 1 ? args[1] : "/users/jdoe/desktop/output.xml"));
			long start = System.currentTimeMillis();
			parse(fis,fos);
			long end = System.currentTimeMillis();
			System.out.println("Total Time Taken :: " + (end-start) + " ms");
		}catch(IOException ioe){
			throw ioe;
		}finally{
			try{if (fis != null) fis.close();} catch (Exception e) {}
			try{if (fos != null) fos.close();} catch (Exception e) {}
		}
	}

}
