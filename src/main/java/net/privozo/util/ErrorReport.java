/*
 * Gathers throwables keyed by the object they came from and prints them as a count line, then for
 * each entry a separator line naming the source, followed by its stack trace. An optional title
 * can replace the caller's default.
 */
package net.privozo.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class ErrorReport
{
	/**
	 * The map constructor keeps the caller's map itself, so entries added to it later appear in
	 * the report.
	 */
	public final Map<Object, Throwable> errorsBySource;
	private String errorTitle;

	public ErrorReport(Map<Object, Throwable> errorsBySource)
	{
		this.errorsBySource = errorsBySource;
	}

	public ErrorReport(Object errorSource, Throwable error)
	{
		this.errorsBySource = new HashMap<Object, Throwable>(1);
		this.errorsBySource.put(errorSource, error);
	}

	public void printOn(PrintStream out)
	{
		out.println(new StringBuilder("Total of ").append(errorsBySource.size()).append(" errors encountered:"));
		// Entries print in the map's iteration order, which for the HashMap built here is
		// unordered.
		for(Map.Entry<Object, Throwable> entry: errorsBySource.entrySet())
		{
			out.println(new StringBuilder("========== ").append(entry.getKey()));
			entry.getValue().printStackTrace(out);
		}
	}

	public void printOn(PrintWriter out)
	{
		out.println(new StringBuilder("Total of ").append(errorsBySource.size()).append(" errors encountered:"));
		for(Map.Entry<Object, Throwable> entry: errorsBySource.entrySet())
		{
			out.println(new StringBuilder("========== ").append(entry.getKey()));
			entry.getValue().printStackTrace(out);
		}
	}

	public void printOn(MessagePrinter printer)
	{
		// Renders the whole report into a string first, so the printer receives it in a single
		// call.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		printOn(pw);
		pw.close();
		printer.print(sw.toString());
	}

	public String getErrorTitle(String defaultTitle)
	{
		// An empty title counts as unset, so the caller's default is returned.
		if(errorTitle != null && ! errorTitle.isEmpty())
			return errorTitle;
		return defaultTitle;
	}

	public void setErrorTitle(String errorTitle)
	{
		this.errorTitle = errorTitle;
	}
}
