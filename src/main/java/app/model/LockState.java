package app.model;

import com.jalsafen.parentalcontrol.Libraries.policy.model.PolicyRule;

/**
 * Pairs a policy rule with its locked flag.
 */
public class LockState {
    public PolicyRule policy;
    public boolean locked;
}
