/*
 * Guesses the character encoding of a file by handing its URL to a shared cpdetector proxy loaded
 * with four detectors, and returns the charset name, or null when detection fails.
 */
package com.telvavo.anywherecode.core.utils;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * 获取文件编码类型
 *
 */
public class CPDetector {

	// The detectors are added once; the proxy is a singleton.
	private static final CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
	static {
		// The proxy consults detectors in the order they are added, so the parsing detector
		// answers first, followed by the jchardet, ASCII and Unicode detectors.
		detector.add(new ParsingDetector(false));
		detector.add(JChardetFacade.getInstance());
		detector.add(ASCIIDetector.getInstance());
		detector.add(UnicodeDetector.getInstance());
	}

	/**
	 * 获取文件编码
	 * 
	 * @param pathName
	 * @return
	 */
	public static String getFileEncode(String pathName) {
		try {
			// The path is turned into a file URL; a MalformedURLException yields null.
			return getFileEncode(new File(pathName).toURI().toURL());
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * 获取文件编码
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileEncode(URL url) {
		Charset charset = null;
		try {
			// Any detection error, such as an unreadable file, is printed and leaves charset null,
			// which the method then returns as null.
			charset = detector.detectCodepage(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (charset != null)
			return charset.name();
		else
			return null;
	}
}
