package com.syratec.rr.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

/**
 * Collects a stream into consecutive lists of at most the given size, in stream order; e.g. 5
 * elements by 2 give [[1, 2], [3, 4], [5]].
 */
public class PartitionCollector<T> implements Collector<T, List<List<T>>, List<List<T>>> {

    private final int size;

    public PartitionCollector(int size) {
        this.size = size;
    }

    @Override
    public Supplier<List<List<T>>> supplier() {
        return ArrayList::new;
    }

    @Override
    public BiConsumer<List<List<T>>, T> accumulator() {
        return (partitions, element) -> {
            // Start a new partition before the first element and whenever the last one is full.
            if (partitions.isEmpty() || partitions.get(partitions.size() - 1).size() == size) {
                // Presized to the size a full partition reaches.
                partitions.add(new ArrayList<>(size));
            }
            partitions.get(partitions.size() - 1).add(element);
        };
    }

    /**
     * Joins the partitions of two parts of a parallel stream, refilling the last partition of the
     * first part so that only the final partition may be short.
     */
    @Override
    public BinaryOperator<List<List<T>>> combiner() {
        return (left, right) -> {
            BiConsumer<List<List<T>>, T> accumulator = accumulator();
            // Re-adding the right part element by element keeps the partitions full: by 2, [[1,
            // 2], [3]] and [[4, 5]] give [[1, 2], [3, 4], [5]].
            right.forEach(partition -> partition.forEach(element -> accumulator.accept(left, element)));
            return left;
        };
    }

    @Override
    public Function<List<List<T>>, List<List<T>>> finisher() {
        return Function.identity();
    }

    @Override
    public Set<Characteristics> characteristics() {
        // Neither CONCURRENT nor UNORDERED, so parallel streams keep encounter order and go
        // through the combiner.
        return Collections.unmodifiableSet(EnumSet.of(Characteristics.IDENTITY_FINISH));
    }
}
