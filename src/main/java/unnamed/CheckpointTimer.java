package unnamed;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A utility class that implements a timer and can be used as a benchmark. It provides
 * measurement for checkpoints placed between any two instructions of a process. The
 * precision of the timing feature is based on <code>System.nanoTime()</code> method.
 * The reported times are divided by 1000000 in order to give times
 * measured in milliseconds.
 */
abstract public class CheckpointTimer {
    static public boolean enabled;
    /**
     * The no-op timer holds no state, so a single shared instance serves every caller.
     */
    static public final CheckpointTimer NO_OP;

    static {
        enabled = true;
        NO_OP = new NoOpTimer();
    }

    /**
     * Start all time or profile measuring features.
     */
    abstract public CheckpointTimer start();

    /**
     * Record passing the checkpoint identified by the given key, measuring the time
     * elapsed since the previous checkpoint.
     */
    abstract public void checkpoint(Object key);

    /**
     * Stop all timer or profile measuring features.
     */
    abstract public CheckpointTimer stop();

    /**
     * Reset internal clock and all associated profile data.  In this
     * method, a profile component is in a sense re-instantiated.
     */
    abstract public CheckpointTimer reset();

    /**
     * Return a milestone report. This report may be integrated into some textual result
     * or into a HTML provider.
     */
    abstract public String report();

    /**
     * A no-op implementation for checkpoint timer. It might be used
     * inside production code without producing side effects.
     */
    static final public class NoOpTimer extends CheckpointTimer {
        @Override
        public final CheckpointTimer start() {
            // Each method returns this so calls can be chained.
            return this;
        }

        @Override
        public final CheckpointTimer stop() {
            return this;
        }

        @Override
        public final CheckpointTimer reset() {
            return this;
        }

        @Override
        public final void checkpoint(Object key) {
            // Nothing to record.
        }

        @Override
        public final String report() {
            // No report is produced.
            return null;
        }
    }

    /**
     * A Real-time implementation that might be used to timing features such
     * as: micro-benchmarking, profiling, response time testing.
     */
    static final public class RealTimer extends CheckpointTimer {
        /**
         * With 50, each of the four matrices is 50x50 longs: 10,000 longs, about 80 KB in total.
         */
        static private int defaultCapacity;
        static private int running;
        static private int stopped;

        static {
            defaultCapacity = 50;
            stopped = 0;
            running = 1;
        }

        private int nextId;
        /**
         * The four matrices are indexed [previous checkpoint id][reached checkpoint id]. Each cell
         * describes one transition.
         */
        private long[][] passCounts;
        private long[][] totalNanos;
        private long[][] minNanos;
        private long[][] maxNanos;
        private int state;
        private Object currentKey;
        private int currentIndex;
        private long lastNanos;
        /**
         * Identity map: keys match by reference, so two equal but distinct strings count as
         * separate checkpoints.
         */
        private Map<Object, Integer> ids;
        private int capacity;

        {
            // The instance initializer runs before the constructor body, so the map exists when
            // reset() clears it.
            ids = new IdentityHashMap<Object, Integer>();
        }

        /**
         * Construct a Real Time clock.
         * @param capacity Maximum number of distinct checkpoints.
         */
        private RealTimer(int capacity) {
            // Capacity must be set before reset(), because reset() sizes the matrices from it.
            this.capacity = capacity;
            // reset() leaves the timer stopped, so checkpoints are ignored until start().
            this.reset();
        }

        /**
         * Construct a Real Time clock with the default capacity.
         */
        public RealTimer() {
            this(defaultCapacity);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final synchronized CheckpointTimer start() {
            // Collected data and the last checkpoint are kept. Only reset() clears them.
            this.state = running;
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final synchronized CheckpointTimer stop() {
            this.state = stopped;
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final synchronized CheckpointTimer reset() {
            this.nextId = 0;
            // init matrix
            this.passCounts = new long[capacity][capacity];
            this.totalNanos = new long[capacity][capacity];
            this.minNanos = new long[capacity][capacity];
            this.maxNanos = new long[capacity][capacity];
            // Initialize each array at specific values
            fillMatrix(passCounts, 0);
            fillMatrix(totalNanos, 0);
            // The minimum starts at Long.MAX_VALUE and the maximum at -1, so the first sample
            // replaces both. Untouched cells keep these values.
            fillMatrix(minNanos, Long.MAX_VALUE);
            fillMatrix(maxNanos, -1);
            this.ids.clear();
            this.currentKey = null;
            // A null key with index -1 marks that no checkpoint has been passed yet.
            this.currentIndex = -1;
            this.state = stopped;
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final synchronized void checkpoint(Object stateKey) {
            // While stopped, unseen keys are not assigned ids either.
            if (this.state == stopped) {
                return;
            }
            Integer checkpointId = this.ids.get(stateKey);
            if (checkpointId == null) {
                // Ids follow first-seen order 0, 1, 2, and so on. At most capacity distinct keys
                // fit. Any more index past the matrices and throw ArrayIndexOutOfBoundsException.
                checkpointId = this.nextId++;
                this.ids.put(stateKey, checkpointId);
            }
            long nanos = System.nanoTime();
            // The first checkpoint after reset only records a starting point. No transition is
            // counted.
            if (currentKey != null) {
                // Increment checkpoint pass count
                this.passCounts[currentIndex][checkpointId]++;
                // Example: previous at 1,000,000 ns and now 4,500,000 ns, so 3,500,000 ns are
                // added to that transition.
                long elapsedNanos = nanos - this.lastNanos;
                this.totalNanos[currentIndex][checkpointId] += elapsedNanos;
                if (elapsedNanos < this.minNanos[currentIndex][checkpointId]) {
                    this.minNanos[currentIndex][checkpointId] = elapsedNanos;
                }
                // Same action for maxNanos!
                if (elapsedNanos > this.maxNanos[currentIndex][checkpointId]) {
                    this.maxNanos[currentIndex][checkpointId] = elapsedNanos;
                }
                this.currentKey = stateKey;
                this.currentIndex = checkpointId;
                this.lastNanos = nanos;
            } else {
                // Initialize checkpoint tracking...
                this.currentKey = stateKey;
                this.currentIndex = checkpointId;
                this.lastNanos = nanos;
            }
        }

        /**
         * Initialize any matrix with a specific value.
         * @param matrix A matrix to initialize.
         * @param value Value to use for initialization.
         */
        private static void fillMatrix(long[][] matrix, long value) {
            for (int i = 0; i < matrix.length; i++) {
                long[] row = matrix[i];
                for (int j = 0; j < row.length; j++) {
                    row[j] = value;
                }
            }
        }

        /**
         * Return one row of six values for each key used as checkpoint: the key, the pass count
         * to the next checkpoint, the total time, the average, the minimum and the maximum time
         * (all times expressed in milliseconds). The last row holds the totals.
         */
        synchronized private Object[][] summarize() {
            // Equals the number of ids handed out by checkpoint().
            int count = ids.keySet().size();
            Object[][] result = new Object[count + 1][6];
            Object[] totalsEntry = result[count];
            totalsEntry[0] = "Total:     ";
            // In the totals row only the time column is summed. The other columns hold -1.
            totalsEntry[1] = -1;
            totalsEntry[2] = 0L;
            totalsEntry[3] = -1;
            totalsEntry[4] = -1;
            totalsEntry[5] = -1;
            for (Object stateKey : this.ids.keySet()) {
                int entryId = ids.get(stateKey).intValue();
                // Each id reports only its transition to the next id, and the last id reports its
                // transition back to 0. With 3 keys: 0→1, 1→2, 2→0. A single key reports 0→0.
                if (entryId < 0 || entryId >= (count - 1)) {
                    // The last checkpoint is measured against the first one
                    if (entryId == (count - 1)) {
                        result[entryId][0] = stateKey;
                        result[entryId][1] = passCounts[entryId][0];
                        // Nanoseconds become milliseconds by integer division, e.g. 3,500,000 ns
                        // gives 3 ms. The total adds these truncated values.
                        result[entryId][2] = this.totalNanos[entryId][0] / 1000000;
                        totalsEntry[2] = (Long) result[entryId][2] + (Long) totalsEntry[2];
                        // Avoid division by zero!
                        result[entryId][3] = (0 != (Long) result[entryId][1] ? ((Long) result[entryId][2] / (Long) result[entryId][1]) : (Object) (-1));
                        result[entryId][4] = (this.minNanos[entryId][0] / 1000000);
                        // For a cell never sampled, the minimum shows Long.MAX_VALUE / 1000000 and
                        // the maximum shows 0, since -1 / 1000000 truncates to 0.
                        result[entryId][5] = (this.maxNanos[entryId][0] / 1000000);
                    } else {
                        // Not reached while ids come only from checkpoint(), which numbers them 0
                        // to count - 1.
                        throw new RuntimeException("Internal error");
                    }
                } else {
                    result[entryId][0] = stateKey;
                    result[entryId][1] = passCounts[entryId][(entryId + 1)];
                    result[entryId][2] = this.totalNanos[entryId][(entryId + 1)] / 1000000;
                    totalsEntry[2] = (Long) result[entryId][2] + (Long) totalsEntry[2];
                    // Avoid division by zero!
                    result[entryId][3] = (0 != (Long) result[entryId][1] ? ((Long) result[entryId][2] / (Long) result[entryId][1]) : (Object) (-1));
                    result[entryId][4] = (this.minNanos[entryId][(entryId + 1)] / 1000000);
                    result[entryId][5] = (this.maxNanos[entryId][(entryId + 1)] / 1000000);
                }
            }
            return result;
        }

        /**
         * Produce an HTML-friendly report (rows separated by line breaks) of the
         * collected data.
         */
        @Override
        public final synchronized String report() {
            StringBuilder result = new StringBuilder();
            Object matrix[][] = summarize();
            // Rows end with <br/> instead of line separators so the text can be embedded in HTML.
            result.append("Check point                 :  passes  ,  total(ms)<br/>");
            for (int i = 0; i < matrix.length; i++) {
                Object[] row = matrix[i];
                // Only the key, passes and total columns are printed. The totals row shows -1
                // passes. With no checkpoints, only the totals row appears.
                result.append(String.format(" %s \t %d , \t %d ", row[0], row[1], row[2])).append("<br/>");
            }
            // The last row contains the totals.
            return result.toString();
        }
    }
}
