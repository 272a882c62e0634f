/*
 * Contract for the update check, update and review store actions.
 */
package jp.co.zenledex.bisque.lib;

public interface BQUpdateDispatcher {
	void checkUpdate(boolean isAuto, int destination, String id);
	void execUpdate(String id);
	void execReview(String id);
}
