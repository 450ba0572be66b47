/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.lastchange;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

/**
 * The value of a LastChange state variable, parsed: the changed variables of each instance.
 */
public class LastChange {

    private final String xml;
    private final Map<UnsignedIntegerFourBytes, List<EventedValue>> instances;

    public LastChange(LastChangeParser parser, String xml) throws Exception {
        this.xml = xml;
        this.instances = parser.parse(xml);
    }

    public Set<UnsignedIntegerFourBytes> getInstanceIDs() {
        return Collections.unmodifiableSet(instances.keySet());
    }

    /**
     * The value of this variable class in this instance, or null when the event didn't carry it.
     */
    public <EV extends EventedValue> EV getEventedValue(UnsignedIntegerFourBytes instanceID, Class<EV> type) {
        List<EventedValue> values = instances.get(instanceID);
        if (values != null) {
            for (EventedValue value : values) {
                if (type.isInstance(value)) {
                    return type.cast(value);
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return xml;
    }
}
