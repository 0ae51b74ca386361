/*
 * Tells whether a dialog's content is plain text or HTML.
 */
package com.admixer.core;

enum ContentFormat
{
	Text,
	Html,
}
