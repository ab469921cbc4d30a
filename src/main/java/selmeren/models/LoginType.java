/*
 * Five fixed login kinds: four named providers plus CUSTOM.
 */
package selmeren.models;

public enum LoginType {
	FACEBOOK, GOOGLE, TWITTER, LINKEDIN, CUSTOM
}
