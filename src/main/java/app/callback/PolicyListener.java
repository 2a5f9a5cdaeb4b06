/*
 * Callback that receives a category together with its loaded urls and ids.
 */
package app.callback;

import java.util.List;

public interface PolicyListener {
    void onPoliciesLoaded(String category, List<String> urls, String[] ids);
}
