/*
 * Line reading, writing and closing, implemented by ConfigFilesIO for the symbol reader.
 */
package com.brivebex.ccmanager;

import java.io.IOException;

public interface ConfigLineIO
{
	public abstract String readLine() throws IOException;
	public abstract void writeLine(String line) throws IOException;
	public abstract void close() throws IOException;
}
