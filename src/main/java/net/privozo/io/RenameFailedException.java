package net.privozo.io;

import java.io.File;

@SuppressWarnings("serial")
public class RenameFailedException extends Exception {
	private final File source;
	private final File dest;

	public RenameFailedException(File source, File dest) {
		this(null, null, source, dest);
	}

	/**
	 * @param message	first part of the message which will be followed by ": " and the source and destination
	 * file names
	 * @param source
	 * @param dest
	 */
	public RenameFailedException(String message, File source, File dest) {
		this(message, null, source, dest);
	}

	public RenameFailedException(Throwable cause, File source, File dest) {
		this(null, cause, source, dest);
	}

	/**
	 * All constructors delegate here. Message and cause may be null.
	 */
	public RenameFailedException(String message, Throwable cause, File source, File dest) {
		super(message, cause);
		this.source = source;
		this.dest = dest;
	}

	@Override
	public String getMessage() {
		final StringBuilder sb = new StringBuilder();
		final String msg = super.getMessage();
		if(msg != null) {
			sb.append(msg);
		} else {
			sb.append("Failed to rename");
		}

		sb.append(": ");
		sb.append(source.getPath());
		sb.append(" to ");
		sb.append(dest.getPath());
		return sb.toString();
	}

}
