/*
 * Defines three gender values and a case-insensitive lookup from text.
 */
package selmeren.models;

public enum Gender {
	MALE,FEMALE,DONT_CARE;

	/**
	 * Compares lower-cased names, so "female" gives FEMALE and "Dont_Care" gives DONT_CARE, while
	 * "dont care" gives null. A null input throws NullPointerException.
	 */
	public static Gender getGender(String input) {
		for(Gender gender : Gender.values())
			if(gender.toString().toLowerCase().equals(input.toLowerCase()))
				return gender;
		return null;
	}
}
