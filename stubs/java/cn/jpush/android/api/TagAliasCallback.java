/* Stand-in for the JPush SDK, which can't be had here: told the outcome of setAlias. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
