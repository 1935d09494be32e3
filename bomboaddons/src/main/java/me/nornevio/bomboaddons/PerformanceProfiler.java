package me.nornevio.bomboaddons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Times named pieces of work (count, total and longest run) for the performance screen. */
public class PerformanceProfiler {
    private static final Map<String, Stats> STATS = new ConcurrentHashMap<>();

    /** What one scope name has cost so far. */
    public static class Stats {
        public final String name;
        public long count;
        public long totalNanos;
        public long maxNanos;

        Stats(String name) {
            this.name = name;
        }

        synchronized void add(long nanos) {
            count++;
            totalNanos += nanos;
            maxNanos = Math.max(maxNanos, nanos);
        }

        public double averageMicros() {
            return count == 0 ? 0 : totalNanos / 1000.0 / count;
        }
    }

    /** A running timing; closing it records the time under its name. */
    public static final class Scope implements AutoCloseable {
        private final Stats stats;
        private final long start = System.nanoTime();

        private Scope(Stats stats) {
            this.stats = stats;
        }

        @Override
        public void close() {
            stats.add(System.nanoTime() - start);
        }
    }

    public static Scope scope(String name) {
        return new Scope(STATS.computeIfAbsent(name, Stats::new));
    }

    /** Every scope timed so far, costliest first. */
    public static List<Stats> snapshot() {
        List<Stats> list = new ArrayList<>(STATS.values());
        list.sort((a, b) -> Long.compare(b.totalNanos, a.totalNanos));
        return list;
    }

    public static void reset() {
        STATS.clear();
    }
}
