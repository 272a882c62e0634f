/*
 * Contract for opening a URL or this app's settings page.
 */
package jp.co.zenledex.bisque.lib;

public interface BQUrlSchemeDispatcher {
	void execUrlScheme(String url);
	void execOpenApplicationDetailsSettings();
}
