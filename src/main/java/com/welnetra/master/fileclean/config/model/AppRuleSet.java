/*
 * Set of AppRules backed by a HashMap keyed on each rule's pkg, so at most one rule per package is
 * kept and adding a rule for a known package replaces the older one.
 */
package com.welnetra.master.fileclean.config.model;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;

public class AppRuleSet extends AbstractSet<AppRule> {
    /**
     * Being transient, the map is skipped by field-based serialization.
     */
    transient HashMap<String, AppRule> map;

    @Override
    public boolean add(AppRule object) {
        return putRule(object);
    }

    public AppRuleSet() {
        this(new HashMap<>());
    }

    AppRuleSet(HashMap<String, AppRule> map) {
        this.map = map;
    }

    @Override
    public Iterator<AppRule> iterator() {
        return map.values().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }

    public boolean putRule(AppRule rule) {
        // Returns true only when nothing was stored under this pkg before, so a replacement
        // reports false even though the stored rule changed.
        return map.put(rule.getPkg(), rule) == null;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean contains(Object o) {
        // Checks the stored values with equals, scanning every entry.
        return map.containsValue(o);
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean remove(Object o) {
        // Removal goes by pkg, so any AppRule with the same pkg removes the stored one, even a
        // different object.
        boolean res = false;
        if (o instanceof AppRule) {
            AppRule rule = (AppRule) o;
            if (map.remove(rule.getPkg()) != null) {
                res = true;
            }
        }
        return res;
    }
}
