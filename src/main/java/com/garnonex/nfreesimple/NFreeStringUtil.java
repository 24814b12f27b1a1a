/*
 * Appends values to a StringBuilder as "$"-terminated text fields and returns the same builder for
 * chaining. Strings are written as two fields: their escaped length, then the escaped text. For
 * example, addIntValue(b, 5) followed by addStringValue(b, "a$b") produces "5$5$a#@#b$".
 */
package com.garnonex.nfreesimple;

public class NFreeStringUtil {
	public static StringBuilder addByteValue(StringBuilder builder, byte value) {
		// A byte is written as signed decimal, so (byte)0xFF becomes "-1$".
		builder.append(value);
		builder.append("$");		
		return builder;
	}

	public static StringBuilder addIntValue(StringBuilder builder, int value) {
		builder.append(value);
		builder.append("$");		
		return builder;
	}

	public static StringBuilder addLongValue(StringBuilder builder, long value) {
		builder.append(value);
		builder.append("$");		
		return builder;
	}

	public static StringBuilder addFloatVallue(StringBuilder builder, float value) {
		builder.append(value);
		builder.append("$");		
		return builder;
	}

	public static StringBuilder addDoubleValue(StringBuilder builder, double value) {		
		builder.append(value);
		builder.append("$");		
		return builder;
	}

	public static StringBuilder addStringValue(StringBuilder builder, String value) {
		// A null string is written as "0$$".
		if( value == null ) {
			value = "";
		}

		// escape the "$" field separator, then write length and text
		String newStr = value.replaceAll("[$]", "#@#");		
		// The length counts the escaped text in UTF-16 chars, so each "$" adds three.
		builder.append(newStr.length());
		builder.append("$");		
		builder.append(newStr);
		builder.append("$");		
		return builder;
	}

	public static StringBuilder addBooleanValue(StringBuilder builder, boolean value) {
		String v = value ? "true" : "false";
		builder.append(v);
		builder.append("$");
		return builder;
	}	
}
