/**
 * One field of the packet, as listed in structure.txt: its name, byte count and type.
 */
public class FieldMetaData {

	/**
	 * All three are final and set only by the constructor, so a FieldMetaData never changes once
	 * built.
	 */
	private final String name;
	private final int bytes;
	private final String type;

	/**
	 * @param name name of the field, used as its XML element
	 * @param bytes number of bytes in the field, -1 for the rest of the buffer
	 * @param type A for characters, D for a decimal number, any other for hex
	 */
	public FieldMetaData(String name, int bytes, String type) {
		// Nothing is checked here: a null name or type, or a byte count below -1, is stored as
		// given.
		this.name = name;
		this.bytes = bytes;
		this.type = type;
	}

	/**
	 * @return name of the field
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return number of bytes in the field, -1 for the rest of the buffer
	 */
	public int getBytes() {
		return bytes;
	}

	/**
	 * @return type of the field
	 */
	public String getType() {
		return type;
	}
}
