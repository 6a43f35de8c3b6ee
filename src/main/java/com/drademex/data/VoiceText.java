/*
 * Holds a single private string with no accessors, so nothing outside can read or set it.
 */
package com.drademex.data;

public class VoiceText {
	private String voiceText;
	
}
