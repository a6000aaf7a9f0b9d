/*
 * Builds one MBean over a list of Monitorables, such as one per peer. AggregateMonitorable is
 * built once in the constructor: it groups each LongMonitorableAttribute by name into an
 * AggregatingLongMonitorableAttribute, which sums its parts on every read, and it collects the
 * operations by name. MonitorableWrappingMBean then exposes it. The set of attributes and
 * operations is fixed at construction, while invoke walks the stored list itself each time.
 */
package com.nornemex.legacydatasrc.monitoring.jmx.mbeans;

import com.nornemex.legacydatasrc.monitoring.AggregatingLongMonitorableAttribute;
import com.nornemex.legacydatasrc.monitoring.Invokable;
import com.nornemex.legacydatasrc.monitoring.InvokableOperation;
import com.nornemex.legacydatasrc.monitoring.LongMonitorableAttribute;
import com.nornemex.legacydatasrc.monitoring.Monitorable;
import com.nornemex.legacydatasrc.monitoring.MonitorableAttribute;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * Sums the counters of the same name over a list of Monitorables, e.g. over the peer statistics of all
 * peers, and passes each operation on to every one of them.
 *
 * @deprecated Not intended for public usage.
 */
@Deprecated
public class AggregatingMBean extends MonitorableWrappingMBean {

    /**
     * @param monitorables the Monitorables to sum, possibly none
     * @param timer the shared timer for the attribute-change notifications
     */
    public AggregatingMBean(List<Monitorable> monitorables, Timer timer) {
        // The aggregate is complete before the superclass constructor reads its attributes and
        // operations into the MBeanInfo.
        super(new AggregateMonitorable(monitorables), timer);
    }

    private static class AggregateMonitorable implements Monitorable, Invokable {
        private final List<Monitorable> monitorables;
        /**
         * One entry per distinct attribute name among the long counters; fixed after the
         * constructor.
         */
        private final Map<String, MonitorableAttribute> attributes = new HashMap<String, MonitorableAttribute>();
        /**
         * Keyed by operation name; when several Monitorables declare the same name, the one met
         * last in list order is kept.
         */
        private final Map<String, InvokableOperation> operations = new HashMap<String, InvokableOperation>();

        AggregateMonitorable(List<Monitorable> monitorables) {
            this.monitorables = monitorables;
            // Attributes that are not LongMonitorableAttribute are skipped, since only long
            // counters can be summed.
            Map<String, Set<LongMonitorableAttribute>> parts = new HashMap<String, Set<LongMonitorableAttribute>>();
            for (Monitorable monitorable : monitorables) {
                for (MonitorableAttribute attribute : monitorable.getMonitorableAttributes()) {
                    if (attribute instanceof LongMonitorableAttribute) {
                        // Peers A and B each with "bytesIn" at 10 and 5 give one set of two
                        // members, read as 15. LongMonitorableAttribute does not override equals,
                        // so the same counter object seen in two Monitorables is counted once.
                        parts.computeIfAbsent(attribute.getName(), name -> new HashSet<LongMonitorableAttribute>())
                             .add((LongMonitorableAttribute) attribute);
                    }
                }
                for (InvokableOperation operation : monitorable.getOperations()) {
                    operations.put(operation.getName(), operation);
                }
            }
            for (Set<LongMonitorableAttribute> sameName : parts.values()) {
                // Each set has at least one member, because a set is only created to receive one.
                // The name and description come from whichever member the HashSet yields first.
                MonitorableAttribute first = sameName.iterator().next();
                attributes.put(first.getName(), new AggregatingLongMonitorableAttribute(first.getName(), first.getDescription(), sameName));
            }
        }

        @Override
        public String getMonitorableName() {
            // The name is fixed; it does not depend on the list.
            return "server.peerstats:identifier=global";
        }

        @Override
        public Collection<MonitorableAttribute> getMonitorableAttributes() {
            return attributes.values();
        }

        @Override
        public MonitorableAttribute getMonitorableAttribute(String name) {
            return attributes.get(name);
        }

        @Override
        public Collection<InvokableOperation> getOperations() {
            return operations.values();
        }

        @Override
        public Invokable getInvokable() {
            return this;
        }

        @Override
        public Object invoke(String actionName, Object[] params, String[] signature) throws NoSuchMethodException {
            // Only the name is checked, not the signature; an unknown name fails before any
            // Monitorable runs.
            if (!operations.containsKey(actionName)) {
                throw new NoSuchMethodException(actionName);
            }
            Object result = null;
            // Every Monitorable with an Invokable runs the operation in list order, and the last
            // result is returned, or null if none has an Invokable. If one throws, the later ones
            // are not called.
            for (Monitorable monitorable : monitorables) {
                Invokable invokable = monitorable.getInvokable();
                if (invokable != null) {
                    result = invokable.invoke(actionName, params, signature);
                }
            }
            return result;
        }
    }
}
