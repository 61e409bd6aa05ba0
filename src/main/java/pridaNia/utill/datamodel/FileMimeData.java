package pridaNia.utill.datamodel;

/**
 * The "message_meta" text of a file message: the original name, its type and its size in bytes.
 */
public class FileMimeData {

	private String filename;
	private String filetype;
	/**
	 * A long, so sizes over 2 GB fit. A missing size reads 0.
	 */
	private long filesize;

	public String getFilename() {
		return filename;
	}

	public long getFilesize() {
		return filesize;
	}
}
