/*
 * Keeps selection groups, each tied to a toa, a variable ID and a default group value, in two
 * forms: a map keyed by toa for iteration and a TOAMatcherGen for lookups by component.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.TOAMatcherGen;
import com.milaren.core.api.BaseComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectionGroupsData implements Iterable<SelectionGroupsData.GroupData> {
    private Map<String, GroupData> groups = new HashMap<String, GroupData>();
    private TOAMatcherGen<GroupData> m = new TOAMatcherGen<GroupData>();

    void addGroup(GroupData group) {
        // A second group with the same toa replaces the first in the map, so iteration yields one
        // group per toa.
        groups.put(group.toa, group);
        m.addMatch(group.toa, group);
    }

    public GroupData getGroup(final BaseComponent toa) {
        // The lookup goes through the matcher alone and does not use the map, so the matcher
        // decides which registered toa fits the component.
        return m.tryMatch(toa);
    }

    @Override
    public Iterator<GroupData> iterator() {
        return this.groups.values().iterator();
    }

    public static class GroupData {
        private String toa;
        private String varId;
        private String defaultGroupValue;

        public String getToa() {
            return this.toa;
        }

        public String getVarId() {
            return this.varId;
        }

        public String getDefaultGroupValue() {
            return this.defaultGroupValue;
        }

        void setToa(String toa) {
            this.toa = toa;
        }

        void setVarId(String varId) {
            this.varId = varId;
        }

        void setDefaultGroupValue(String groupValue) {
            this.defaultGroupValue = groupValue;
        }

        @Override
        public String toString() {
            return GroupData.class.getSimpleName() + "[toa=" + this.toa + ",varId=" + this.varId + "]";
        }
    }
}
