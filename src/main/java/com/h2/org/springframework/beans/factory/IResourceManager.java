/*
 * Opens resources as byte streams, from a File or by a string name, and opens files as character
 * Readers.
 */
package com.h2.org.springframework.beans.factory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public interface IResourceManager {

	/**
	 * @return InputStream which represents the given file
	 */
	InputStream getResource(File file) throws IOException;

	InputStream getResource(String name) throws IOException;

	Reader getReader(File file) throws IOException;
	
}
